/*
 * Registers a ConnectionChangeReceiver with one listener under Robolectric, then sends it a series
 * of connectivity broadcasts and counts the listener's calls. Before each broadcast, the shadow
 * ConnectivityManager's active network is set. After each one, the main looper is drained and any
 * threads that started during delivery are joined.
 */
package org.ut.android.library.connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ConnectionListener;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each listener call adds one "type/subtype" entry, such as "WIFI/" or "MOBILE/LTE"; the test
     * checks only the count.
     */
    private final List<String> told = new ArrayList<>();

    @Test
    public void tellsListenerOncePerNetworkAndNothingWhileDisconnected() throws Exception {
        context.registerReceiver(new ConnectionChangeReceiver().addListener(new ConnectionListener() {
            @Override
            public void onConnectionChanged(Context c, String type, String subtype) {
                told.add(type + "/" + subtype);
            }
        }), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        broadcast(network(ConnectivityManager.TYPE_WIFI, "WIFI", "", true));
        assertEquals(1, told.size());
        // The same connected Wi-Fi network a second time adds no entry.
        broadcast(network(ConnectivityManager.TYPE_WIFI, "WIFI", "", true));
        assertEquals(1, told.size());
        // With no active network and then a disconnected mobile network, the count stays at 1.
        broadcast(null);
        broadcast(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "LTE", false));
        assertEquals(1, told.size());
        // Once the mobile network connects, it is a new network, so the count reaches 2.
        broadcast(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "LTE", true));
        assertEquals(2, told.size());
    }

    /** A network as the system reports it: with its type and subtype names (the shadow leaves them null). */
    private static NetworkInfo network(int type, String typeName, String subtypeName, boolean connected) {
        // Only the state changes between calls; the subtype number 0 and "available" stay fixed.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // These private fields are what getTypeName and getSubtypeName return.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        return info;
    }

    /** Sets the active network, sends the change and waits for the receiver's thread. */
    private void broadcast(NetworkInfo info) throws InterruptedException {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
        // This snapshot means only threads started by this delivery are joined afterwards.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so onReceive runs only when it idles.
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) {
                // The 5-second cap keeps a stuck thread from hanging the test. The join also makes
                // that thread's writes to told visible here.
                t.join(5000);
            }
        }
    }
}
