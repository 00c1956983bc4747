/*
 * Background service that polls connectivity on a timer and keeps one status notification up to
 * date. onCreate loads the preferences and notification manager into static fields, registers for
 * the settings broadcast and starts the timer. On each tick an offline result is posted at once,
 * while an online one starts a Ping thread that probes a web address and posts through the static
 * onUpdate. The settings broadcast replaces the timer, and onDestroy tears everything down.
 */
package guru.justdev.networkmonitorlooped;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {

    /**
     * Fixed id, so each post replaces the previous notification and onDestroy can cancel it.
     */
    private static final int NOTIFY_ID = 110010;
    static SharedPreferences sharedPreferences;
    static  NotificationManager mNotificationManager;

    static Context context;
    Timer timer;
    /**
     * Holds every Ping thread so onDestroy can interrupt all of them with one call.
     */
    static final ThreadGroup pings = new ThreadGroup("Ping");

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        sharedPreferences = context.getSharedPreferences(MainActivity.SHARED_PREFERENCES, MODE_PRIVATE);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        registerReceiver(mReceiver, new IntentFilter(MainActivity.UPDATE_SETTINGS_ACTION));


        // Set before showStatus; the receiver restarts the timer only while this is true.
        notificationAvailable = true;
        showStatus();
    }

    private void showStatus() {

        int time = sharedPreferences.getInt(MainActivity.UPDATE_TIME, 10);
        timer = new Timer();

        // The first run has zero delay, so status is posted as soon as the timer starts; later
        // runs repeat every time seconds, so 30 gives a 30000 ms period.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (InternetStatus.getInstance(context).isOnline()) {
                    new Ping(pings).start();
                } else {
                    onUpdate(false);

                }
            }
        }, 0, time * 1000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        mNotificationManager.cancel(NOTIFY_ID);
        // A Ping still waiting on the network checks this flag and skips posting after the
        // notification is removed.
        pings.interrupt();
        unregisterReceiver(mReceiver);
    }

    boolean notificationAvailable = false;

    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (notificationAvailable) {
                // The old timer is cancelled before showStatus replaces the field, so only one
                // timer keeps firing.
                timer.cancel();
                showStatus();
            }
        }
    };

    /**
     * Called from the timer thread and from Ping threads, relying on the static context and
     * preferences set in onCreate.
     */
    protected static void onUpdate(boolean connected) {

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        String contentTitle = null;
        String contentText = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);


        if (connected) {
            contentTitle = context.getString(R.string.network_is_available);

            // Type text is added only when connected and the option is on; otherwise contentText
            // stays null and only the title shows.
            if (sharedPreferences.getBoolean(MainActivity.SHOW_WHAT_TYPE_OF_CONNECTION, false)) {
                InternetStatus internetStatus = InternetStatus.getInstance(context);
                String typeOfConnection = internetStatus.getType();
                contentText = context.getString(R.string.type_of_connection) + " " + typeOfConnection;
            }
            builder.setSmallIcon(R.drawable.ic_notification_plus);
            builder.setColor(context.getResources().getColor(R.color.notificationColorGreen));
        } else {
            contentTitle = context.getString(R.string.network_is_unavailable);
            contentText = context.getString(R.string.check_your_connection);
            builder.setSmallIcon(R.drawable.ic_notification_minus);
            builder.setColor(context.getResources().getColor(R.color.notificationColorRed));
        }

        builder.setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(contentTitle)
                .setContentText(contentText);
        Notification notification = builder.build();

        if (sharedPreferences.getBoolean(MainActivity.ONGOING_NOTIFICATION, true)) {
            // This assignment replaces all flags the builder set, including auto-cancel, so an
            // ongoing notification stays until the service cancels it.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        }


        mNotificationManager.notify(NOTIFY_ID, notification);
    }
}
