/*
 * Main screen that starts and stops the monitoring service and edits the settings it reads. Every
 * setting is written to one private preferences file under the key constants declared here, and
 * each change the service should pick up is followed by an UPDATE_SETTINGS_ACTION broadcast, which
 * makes a running service restart its timer. Options the free build lacks appear as check boxes
 * that explain this in a snackbar and uncheck themselves, so they are never stored. Starting the
 * service also offers a rating dialog until the user answers it once.
 */
package guru.justdev.networkmonitorlooped;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {

    /**
     * Name of the preferences file shared with NotificationService; the key names below must match
     * the ones that service reads.
     */
    final static String SHARED_PREFERENCES = "SHARED_PREFERENCES";
    final static String TIMEPOSITION = "TIMEPOSITION";
    final static String UPDATE_TIME = "UPDATE_TIME";
    final static String ONGOING_NOTIFICATION = "ONGOING_NOTIFICATION";
    final static String SHOW_WHAT_TYPE_OF_CONNECTION = "SHOW_WHAT_TYPE_OF_CONNECTION";
    /**
     * Key for the rating flag: 0 or absent means the dialog is still offered, 1 means the user has
     * answered it.
     */
    final String RATE = "RATE";
    final static String URL_RATE = "https://play.google.com/store/apps/details?id=guru.justdev.networkmonitorlooped";
    final static String URL_FULL_VERSION = "https://play.google.com/store/apps/details?id=guru.justdev.networkmonitor";
    /**
     * Custom action that NotificationService registers for; sending it restarts the service timer
     * with the stored interval.
     */
    final static String UPDATE_SETTINGS_ACTION = "guru.justdev.networkmonitorlooped.intent.action.UPDATE_SETTINGS";

    /**
     * Update intervals in seconds offered by the spinner; the chosen value is stored under
     * UPDATE_TIME and the service multiplies it by 1000 for its timer period, so 60 polls once a
     * minute.
     */
    Integer[] timeData = new Integer[]{
            10,
            20,
            30,
            60,
            120,
    };


    /**
     * Static and reassigned by several handlers, but every assignment loads the same preferences
     * file.
     */
    static SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Runs after setContentView, since it looks up the check boxes and spinner in the inflated
        // layout.
        initPreferences();

        /*
        Make buttons smaller on devices with lower height
         */
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // Height is in pixels of the default display; at 800 or less both buttons drop to a 12 sp
        // text size.
        if (height <= 800) {
            Button showStatus = (Button) findViewById(R.id.showStatus);
            Button hideStatus = (Button) findViewById(R.id.hideStatus);

            showStatus.setTextSize(12);
            hideStatus.setTextSize(12);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id is tested on its own and every path still reaches the superclass handler, whose
        // result is returned.
        int id = item.getItemId();

        if (id == R.id.action_about_app) {
            Intent intent = new Intent(getApplicationContext(), AboutAppActivity.class);
            startActivity(intent);
        }

        if (id == R.id.action_rate_it) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_RATE));
            startActivity(i);
        }

        if (id == R.id.action_report_about_error) {
            // ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the subject is
            // prefixed with the app name.
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bug@developer.example"));
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Bug report");
            startActivity(Intent.createChooser(i,getString(R.string.action_report_about_bug)));
        }

        if (id == R.id.action_unlock_full_version) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_FULL_VERSION));
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Button ShowStatus onClick
     */
    public void onShowStatusButtonClick(View view) {
        // Starting a service that is already running does not create a second one, so the timer is
        // only set up by the first start.
        startService(new Intent(this, NotificationService.class));
        sharedPreferences = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
        // The rating dialog appears on every start click while RATE is still 0; only its two
        // buttons store 1, so closing it any other way keeps it coming back.
        int rate = sharedPreferences.getInt(RATE,0);

        switch (rate) {
            case 0:
                showRatingDialog();
                break;
        }
    }


    /*
     * Button HideStatus onClick
     */

    public void onHideStatusButtonClick(View view) {
        // Stopping the service triggers its onDestroy, which cancels the timer, removes the
        // notification and interrupts pending pings.
        stopService(new Intent(MainActivity.this, NotificationService.class));
    }

    /*
     * 
     *  PREFERENCES
     *  
     */

    /*
     *  ONGOING NOTIFICATION
     */

    public void onOngoingNotificationCheckBoxClick(View view) {
        sharedPreferences = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Reads the box state after the click has toggled it and stores it; the broadcast restarts
        // the service timer, whose first tick runs at once and reposts the notification with the
        // new flag.
        CheckBox checkBox = (CheckBox) findViewById(R.id.ongoing_notification);
        if (checkBox.isChecked()) {
            editor.putBoolean(ONGOING_NOTIFICATION, true);
            editor.apply();
        } else {
            editor.putBoolean(ONGOING_NOTIFICATION, false);
            editor.apply();
        }
        sendBroadcast(new Intent(UPDATE_SETTINGS_ACTION));
    }

    /*
     * NOTIFY ONLY WHEN THERE ISN'T CONNECTION == FALSE in FreeVersion
     * available only in FullVersion
     */
    public void onNotifyOnlyWhenThereNoConnectionCheckBoxClick(View view) {
        // The snackbar action opens the full version's store page; the box is unchecked right
        // after showing it, so this option never takes effect or gets saved.
        Snackbar.make(view, getString(R.string.this_feature_available_only_in_the_full_version), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.get), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_FULL_VERSION));
                        startActivity(i);
                    }
                })
                .show();
        CheckBox checkBox = (CheckBox) findViewById(R.id.notifyOnlyWhenThereNoConnection);
        checkBox.setChecked(false);
    }

    /*
     * USE LED ON DEVICES WHICH HAVE LED == FALSE in FreeVersion
     * available only in FullVersion
     */
    public void onUseLEDNotificationCheckBoxClick(View view) {
        // Same pattern as the other full-version-only boxes: explain, offer the store page, then
        // uncheck.
        Snackbar.make(view, getString(R.string.this_feature_available_only_in_the_full_version), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.get), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_FULL_VERSION));
                        startActivity(i);
                    }
                })
                .show();
        CheckBox checkBox = (CheckBox) findViewById(R.id.useLEDNotification);
        checkBox.setChecked(false);
    }

    /*
     * AUTOSTART == FALSE in FreeVersion
     * available only in FullVersion
     */
    public void onAutoStartCheckBoxClick(View view) {
        // Autostart likewise cannot be enabled here; the box is reset to unchecked on every click.
        Snackbar.make(view, getString(R.string.this_feature_available_only_in_the_full_version), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.get), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_FULL_VERSION));
                        startActivity(i);
                    }
                })
                .show();
        CheckBox checkBox = (CheckBox) findViewById(R.id.autostart);
        checkBox.setChecked(false);
    }


    /*
     * SHOW WHAT TYPE OF CONNECTION in FreeVersion
     */
    public void onShowWhatTypeOfConnectionCheckBoxClick(View view) {
        sharedPreferences = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // When set, the connected notification adds the connection type text; the broadcast makes
        // a running service repost at once.
        CheckBox checkBox = (CheckBox) findViewById(R.id.showWhatTypeOfConnection);
        if (checkBox.isChecked()) {
            editor.putBoolean(SHOW_WHAT_TYPE_OF_CONNECTION, true);
            editor.apply();
        } else {
            editor.putBoolean(SHOW_WHAT_TYPE_OF_CONNECTION, false);
            editor.apply();
        }
        sendBroadcast(new Intent(UPDATE_SETTINGS_ACTION));
    }

    /*
     * RATING DIALOG
     */
    public void showRatingDialog() {
        // Builds a dialog from the ratingdialog layout with two buttons, each of which sets RATE
        // to 1 so onShowStatusButtonClick stops offering it.
        AlertDialog.Builder ratingdialog = new AlertDialog.Builder(this);
        ratingdialog.setIcon(getResources().getDrawable(R.drawable.ic_menu_star_half));
        ratingdialog.setTitle(getResources().getString(R.string.help_this_app_rate_it));

        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.ratingdialog, null);
        ratingdialog.setView(view);

        ratingdialog.setPositiveButton(getResources().getString(R.string.action_rate_it),
                new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog
                            , int which
                            ) {
                        // Dismisses before launching the store page, then shows a toast and
                        // records the answer.
                        dialog.dismiss();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_RATE));
                        startActivity(i);
                        Toast.makeText(getApplicationContext(), getString(R.string.and_on_google_play_too_please), Toast.LENGTH_LONG).show();
                        sharedPreferences = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        editor.putInt(RATE, 1);
                        editor.apply();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.do_not_ask_again),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining also stores 1, so the dialog is never offered again.
                        dialog.cancel();
                        sharedPreferences = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        editor.putInt(RATE, 1);
                        editor.apply();
                    }
                });
        ratingdialog.create();
        ratingdialog.show();
    }

    private void initPreferences() {
        sharedPreferences = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);  //SharedPreferences

        CheckBox checkBox = (CheckBox) findViewById(R.id.ongoing_notification);
        // Defaults here match NotificationService: ongoing is on and the connection type is off
        // until the user changes them.
        checkBox.setChecked(sharedPreferences.getBoolean(ONGOING_NOTIFICATION, true));


        CheckBox freeVersionCheckBox = (CheckBox) findViewById(R.id.showWhatTypeOfConnection);
        freeVersionCheckBox.setChecked(sharedPreferences.getBoolean(SHOW_WHAT_TYPE_OF_CONNECTION, false));

        /*
         * Time Spinner
         */
        final Spinner spinner = (Spinner) findViewById(R.id.timeSpinner);

        /*
         * Set set of intervals(time) to spinner from integer array
         */
        ArrayAdapter<Integer> arrayAdapter = new ArrayAdapter<>(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item,
                timeData
        );
        spinner.setAdapter(arrayAdapter);
        // TIMEPOSITION holds the spinner index rather than the seconds, so a fresh install selects
        // index 0, which is 10 seconds, matching the service's default interval.
        spinner.setSelection(sharedPreferences.getInt(TIMEPOSITION, 0));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent
                    , View view
                    , int position
                    , long id
            ) {

                /*
                * Save chosen by user interval(time)
                 */
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // Both the seconds and the index are saved: the service needs the seconds, while
                // the index restores the selection; picking the fourth entry stores 60 and 3.
                editor.putInt(UPDATE_TIME, timeData[position]);
                editor.putInt(TIMEPOSITION, position);
                editor.apply();
                // Tells a running service to restart its timer with the new interval; the receiver
                // exists only inside the service, so when it is stopped nothing receives this.
                sendBroadcast(new Intent(UPDATE_SETTINGS_ACTION));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

}
