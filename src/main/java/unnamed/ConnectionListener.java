/*
 * A single-method callback that receives the new network's type and subtype names.
 */
package unnamed;

import android.content.Context;

/**
 * 网络连接变化的监听器
 */
public interface ConnectionListener {
    void onConnectionChanged(Context context, String typeName, String subtypeName);
}
