/*
 * Drives MainActivity under Robolectric and checks what a user sees and what the activity hands to
 * Android: its default and restored settings, the rating dialog and its answers, the snackbar on
 * full-version options, and the intents behind each menu item. Each test builds fresh activities
 * with launch(), taps views or menu items, runs queued main-thread work with idle(), then reads
 * results from Robolectric shadows and from the same shared preferences file the activity uses.
 * Shadow queues of started activities and services are consumed in order, so each getNext call
 * takes the oldest intent not yet read.
 */
package guru.justdev.networkmonitorlooped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Opens the file the activity reads and writes, so a test can seed settings before a launch
     * and read back the RATE answer afterwards.
     */
    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences(MainActivity.SHARED_PREFERENCES, Context.MODE_PRIVATE);

    /**
     * setup() runs the full start-up sequence through resume; each call makes a new instance,
     * which is how a test imitates a relaunch.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs everything queued on the main looper, so posted work such as showing a dialog or a
     * snackbar has finished before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(MainActivity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    @Test
    public void launchShowsDefaultsThenRestoresSavedSettings() {
        MainActivity activity = launch();
        assertNotNull(activity.getSupportActionBar());
        assertTrue(checked(activity, R.id.ongoing_notification));
        assertFalse(checked(activity, R.id.showWhatTypeOfConnection));
        assertEquals(10, ((Spinner) activity.findViewById(R.id.timeSpinner)).getSelectedItem());

        // Saved values are written before the second launch; spinner position 2 must then show the
        // 30-second entry, where the default showed 10.
        preferences.edit().putBoolean(MainActivity.ONGOING_NOTIFICATION, false)
                .putBoolean(MainActivity.SHOW_WHAT_TYPE_OF_CONNECTION, true)
                .putInt(MainActivity.TIMEPOSITION, 2).apply();
        activity = launch();
        assertFalse(checked(activity, R.id.ongoing_notification));
        assertTrue(checked(activity, R.id.showWhatTypeOfConnection));
        assertEquals(30, ((Spinner) activity.findViewById(R.id.timeSpinner)).getSelectedItem());
    }

    /**
     * getLatestDialog returns the last dialog shown, so if a tap shows no new dialog this hands
     * back an earlier one.
     */
    private AlertDialog showStatus(MainActivity activity) {
        activity.findViewById(R.id.showStatus).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showStatusStartsTheServiceAndAsksForARating() {
        MainActivity activity = launch();
        AlertDialog dialog = showStatus(activity);
        assertEquals(NotificationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void rateItOpensTheStoreAndIsNotAskedAgain() {
        MainActivity activity = launch();
        AlertDialog dialog = showStatus(activity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.URL_RATE, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("And on Google Play too, please", ShadowToast.getTextOfLatestToast());
        assertEquals(1, preferences.getInt("RATE", 0));
        assertFalse(dialog.isShowing());
        // A second tap yields the same dialog object, meaning no new prompt was shown once RATE
        // holds 1.
        assertSame(dialog, showStatus(activity));
    }

    @Test
    public void doNotAskAgainStoresTheAnswer() {
        showStatus(launch()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, preferences.getInt("RATE", 0));
    }

    @Test
    public void fullVersionOptionsOfferTheFullVersionAndStayUnchecked() {
        // Each option gets a fresh activity so a snackbar or intent left by the previous option
        // cannot satisfy the checks for the next.
        int[] ids = {R.id.notifyOnlyWhenThereNoConnection, R.id.useLEDNotification, R.id.autostart};
        for (int id : ids) {
            MainActivity activity = launch();
            activity.findViewById(id).performClick();
            idle();
            assertFalse(checked(activity, id));
            assertEquals("This feature is available only in the full version", ((TextView)
                    activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
            activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
            assertEquals(MainActivity.URL_FULL_VERSION,
                    shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    /**
     * The activity's menu lives on its Toolbar; performIdentifierAction then triggers an item as a
     * tap would.
     */
    private static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void aboutAppOpensTheAboutScreen() {
        MainActivity activity = launch();
        menu(activity).performIdentifierAction(R.id.action_about_app, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutAppActivity.class.getName(), intent.getComponent().getClassName());
        // The about screen is built from the very intent the menu sent, then searched for views
        // whose text contains the about_app string, ignoring case; exactly one must match.
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, intent).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        about.getWindow().getDecorView().findViewsWithText(shown, about.getString(R.string.about_app),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void menuOpensStorePagesAndBugReportMail() {
        MainActivity activity = launch();
        menu(activity).performIdentifierAction(R.id.action_rate_it, 0);
        assertEquals(MainActivity.URL_RATE, shadowOf(activity).getNextStartedActivity().getDataString());

        menu(activity).performIdentifierAction(R.id.action_report_about_error, 0);
        // The bug-report action wraps its mail intent in a chooser, so the mailto details are read
        // from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Network Monitor Bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        menu(activity).performIdentifierAction(R.id.action_unlock_full_version, 0);
        assertEquals(MainActivity.URL_FULL_VERSION,
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
