/*
 * Worker thread that makes one HTTP request to a fixed address and reports reachability to the
 * service notification. getResponseCode collapses the outcome into 1 for an OK or redirect status
 * and 0 for anything else, including any thrown exception; run then posts it through
 * NotificationService.onUpdate unless the thread was interrupted.
 */
package guru.justdev.networkmonitorlooped;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

public class Ping extends Thread {
    final String MALFORMEDURLEXCEPTION = "MALFORMEDURLEXCEPTION";
    final String IOEXCEPTION = "IOEXCEPTION";
    final String URL = "http://google.com/";
    int new_rc = -1;

    HttpURLConnection urlConnection;

    boolean isConnected;

    Ping(ThreadGroup group) {
        super(group, "Ping");
    }

    @Override
    public void run() {
        int rc = getResponseCode();
        // Every tick creates a new Ping, so new_rc starts at -1. Since rc is always 0 or 1, the
        // update is posted on every run that the stopped service has not interrupted.
        if (new_rc != rc && !isInterrupted()) {
            if (rc == 1){
                isConnected = true;
            }else{
                isConnected = false;
            }
            NotificationService.onUpdate(isConnected);
            new_rc = rc;
        }

    }

    /*
    get Response Code from URL
     */
    public int getResponseCode() {
        try {
            java.net.URL url = new java.net.URL(URL);
            urlConnection = (HttpURLConnection) url.openConnection();
            int rc = urlConnection.getResponseCode();
            // A redirect counts as reachable, so a 301 or 302 from the address gives 1 just like a
            // 200.
            if (rc == HttpURLConnection.HTTP_OK
                    || rc == HttpURLConnection.HTTP_MOVED_PERM
                    || rc == HttpURLConnection.HTTP_MOVED_TEMP
                   ) {
                return 1;
            }
        } catch (MalformedURLException e) {
            Log.d(MALFORMEDURLEXCEPTION, e.toString());
        } catch (IOException e) {
            Log.d(IOEXCEPTION, e.toString());

        } finally {
            // Disconnect runs on success and failure alike, releasing the connection before the 0
            // or 1 is returned.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return 0;
    }
}
