/*
 * Checks NotificationService end to end as MainActivity starts and stops it, reading results from
 * the shadowed NotificationManager. setUp makes LocalServer answer 200 so Ping succeeds and
 * reports a connected Wi-Fi network; a test may re-point the server to change what the service
 * sees. showStatus and hideStatus stand in for Android, building and destroying the service from
 * the intents the activity issued, and the service field records whether one is alive so tearDown
 * can destroy it before stopping the server. Because checks finish asynchronously, assertions go
 * through waitFor, which polls rather than expecting an immediate result.
 */
package guru.justdev.networkmonitorlooped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Spinner;

import java.util.List;
import java.util.Timer;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private MainActivity activity;
    private NotificationManager notificationManager;
    private ServiceController<NotificationService> service;

    @Before
    public void setUp() throws Exception {
        LocalServer.answer(200);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(RulesTest.network(ConnectivityManager.TYPE_WIFI,
                NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        LocalServer.stop();
    }

    /** Taps Show status; Android creates the service that the app started. */
    private void showStatus() {
        activity.findViewById(R.id.showStatus).performClick();
        // Only create() is called on the built service, not onStartCommand, using the intent the
        // activity passed to startService.
        service = Robolectric.buildService(NotificationService.class,
                shadowOf(activity).getNextStartedService()).create();
    }

    /** Taps Hide status; Android destroys the service that the app stopped. */
    private void hideStatus() {
        activity.findViewById(R.id.hideStatus).performClick();
        // Confirms the activity asked Android to stop the service before the test destroys it
        // itself.
        assertEquals(NotificationService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        service = null;
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 50 ms up to 200 times, about 10 seconds, and accepts only when exactly one
     * notification is posted and it matches; none, or more than one, keeps it waiting. fail
     * throws, so the null return is never reached.
     */
    private Notification waitFor(Predicate<Notification> wanted) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
            if (posted.size() == 1 && wanted.test(posted.get(0))) {
                return posted.get(0);
            }
            Thread.sleep(50);
        }
        fail("no such notification: " + shadowOf(notificationManager).getAllNotifications());
        return null;
    }

    private Notification waitFor(final int title) throws InterruptedException {
        // Matches on the title by comparing the given string resource with the notification's
        // EXTRA_TITLE.
        return waitFor(n -> activity.getString(title).equals(n.extras.getString(Notification.EXTRA_TITLE)));
    }

    private static boolean ongoing(Notification notification) {
        return (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0;
    }

    @Test
    public void postsAvailableOrUnavailableAndOpensMainActivity() throws Exception {
        showStatus();
        Notification notification = waitFor(R.string.network_is_available);
        assertEquals(activity.getResources().getColor(R.color.notificationColorGreen), notification.color);
        assertEquals(R.drawable.ic_notification_plus, notification.icon);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        hideStatus();
        // Restarts the server on a new port answering 500, which Ping treats as unreachable, so
        // the next service reports no network.
        LocalServer.answer(500);
        showStatus();
        notification = waitFor(R.string.network_is_unavailable);
        assertEquals("Check your connection", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(activity.getResources().getColor(R.color.notificationColorRed), notification.color);
        assertEquals(R.drawable.ic_notification_minus, notification.icon);
    }

    @Test
    public void hideStatusRemovesTheNotificationAndTheReceiver() throws Exception {
        showStatus();
        waitFor(R.string.network_is_available);
        // The receiver is read while the service is alive so the test can afterwards prove it is
        // no longer registered with the application.
        BroadcastReceiver receiver = service.get().mReceiver;
        hideStatus();
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            assertNotSame(receiver, wrapper.broadcastReceiver);
        }
    }

    @Test
    public void hideRightAfterShowEndsCleanly() throws Exception {
        // Clears the static manager as a new process would, and makes the server wait 1000 ms: the
        // service is hidden about 300 ms into the first check, the answer comes near 1000 ms, and
        // the 1500 ms wait ends near 1800 ms, after that check; no notification may remain.
        NotificationService.mNotificationManager = null; // as in a new process
        LocalServer.delay = 1000;
        showStatus();
        Thread.sleep(300); // the first check is waiting for its answer
        hideStatus();
        Thread.sleep(1500); // lets that check end
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void ongoingSettingDecidesWhetherTheNextNotificationStays() throws Exception {
        showStatus();
        assertTrue(ongoing(waitFor(R.string.network_is_available)));
        // Turning ongoing off (it starts checked) must make the next posted notification drop
        // FLAG_ONGOING_EVENT and carry FLAG_AUTO_CANCEL instead.
        tap(R.id.ongoing_notification);
        Notification notification = waitFor(n -> !ongoing(n));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void typeSettingPutsTheConnectionTypeInTheText() throws Exception {
        showStatus();
        waitFor(R.string.network_is_available);
        // Checking the type option (unchecked by default) must put the Wi-Fi type set in setUp
        // into the text.
        tap(R.id.showWhatTypeOfConnection);
        waitFor(n -> "Type of connection: Wi-Fi".equals(n.extras.getString(Notification.EXTRA_TEXT)));
    }

    @Test
    public void newIntervalIsSavedAndRestartsTheTimer() {
        showStatus();
        // The timer is captured before the change; choosing position 3 and idling the looper runs
        // the selection callback, which must save 60 seconds and the position and install a new
        // Timer.
        Timer first = service.get().timer;
        ((Spinner) activity.findViewById(R.id.timeSpinner)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences preferences =
                activity.getSharedPreferences(MainActivity.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        assertEquals(60, preferences.getInt(MainActivity.UPDATE_TIME, 0));
        assertEquals(3, preferences.getInt(MainActivity.TIMEPOSITION, 0));
        assertNotSame(first, service.get().timer);
    }
}
