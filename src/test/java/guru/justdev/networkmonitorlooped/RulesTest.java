/*
 * Checks the two rules that decide connectivity: Ping's response code from a local server reached
 * through the proxy settings, and InternetStatus's reading of the active network. Ping yields 1
 * for 200 and redirects and 0 otherwise; InternetStatus is online only for a connected network.
 */
package guru.justdev.networkmonitorlooped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void pingCountsOkAndRedirectsAsReachable() throws Exception {
        int[][] answers = {{200, 1}, {301, 1}, {302, 1}, {404, 0}, {500, 0}};
        for (int[] answer : answers) {
            LocalServer.answer(answer[0]);
            // A new Ping per status, with the status in the message so a failure shows which
            // answer broke.
            assertEquals("status " + answer[0], answer[1], new Ping(null).getResponseCode());
        }
        LocalServer.stop();
        // After stop the proxy properties still name the closed port, so the connection fails and
        // Ping must give 0.
        assertEquals("no answer", 0, new Ping(null).getResponseCode());
    }

    @Test
    public void internetStatusNeedsAConnectedNetworkAndNamesItsType() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // One instance serves every case, so isOnline and getType must read the current active
        // network on each call.
        InternetStatus status = InternetStatus.getInstance(context);

        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        assertFalse(status.isOnline());
        shadowOf(connectivityManager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI,
                NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED));
        assertFalse(status.isOnline());

        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE,
                ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_BLUETOOTH};
        // Bluetooth is connected and online yet has no name, so getType returns null for it.
        String[] names = {"Wi-Fi", "Mobile", "Ethernet", null};
        for (int i = 0; i < types.length; i++) {
            shadowOf(connectivityManager).setActiveNetworkInfo(network(types[i],
                    NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED));
            assertTrue(status.isOnline());
            assertEquals(names[i], status.getType());
        }
    }

    /**
     * Shared with NotificationServiceTest; builds an available network of the given type with
     * subtype 0.
     */
    static NetworkInfo network(int type, NetworkInfo.DetailedState detailedState, NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(detailedState, type, 0, true, state);
    }
}
