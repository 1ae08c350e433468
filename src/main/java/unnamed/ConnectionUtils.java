/*
 * Reads the active network from ConnectivityManager. Both public methods go through activeNetwork,
 * which gives null when the service or an active network is missing.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络连接的信息
 */
public class ConnectionUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active network that is still connecting counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * @return 当前网络的 {类型名, 子类型名}，没有网络时为 null
     */
    public static String[] getConnectionInfo(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return null;
        }
        // The pair is returned in the order type name, then subtype name.
        return new String[]{info.getTypeName(), info.getSubtypeName()};
    }
}
