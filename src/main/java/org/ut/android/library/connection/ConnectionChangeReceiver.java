/*
 * Forwards network connection changes to registered listeners. onReceive checks connectivity on a
 * new thread, reads the two-element connection info and notifies listeners only when either
 * element differs from the last recorded pair, which it then records. notifyListeners reads and
 * notifies synchronously without a connectivity check, and it also overwrites lastConnectionInfo,
 * the shared state onReceive compares against.
 */
package org.ut.android.library.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Vector;

import unnamed.ConnectionListener;
import unnamed.ConnectionUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver{
    
    /**
     * Vector's methods are synchronized, so adds from callers and toArray snapshots on the worker
     * thread do not interleave.
     */
    private Vector<ConnectionListener> listeners;
    
    private String[] lastConnectionInfo = null;

    public ConnectionChangeReceiver() {
        this.listeners = new Vector<ConnectionListener>();
    }
    
    /**
     * 设置一个监听器到广播接收器。
     */
    public ConnectionChangeReceiver addListener(ConnectionListener listener) {
        // Null and already-registered listeners are ignored; returning this allows chained
        // addListener calls.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }
    

    /**
     * 直接通知监听器当前的连接信息，不检查 ConnectionUtils.isConnected(context)。
     */
    public void notifyListeners(Context context) {
        if (context == null) {
            return;
        }
        
        // Stored before the null check, so a null result clears the history and the next onReceive
        // treats any info as changed.
        lastConnectionInfo = ConnectionUtils.getConnectionInfo(context);
        if (lastConnectionInfo == null) {
            return;
        }
        
        for (ConnectionListener listener : listeners.toArray(new ConnectionListener[0])) {
            listener.onConnectionChanged(context, lastConnectionInfo[0], 
                    lastConnectionInfo[1]);
        }
    }
    
    /**
     * 处理广播事件。
     * 
     * 如果当前网络是可用的
     * 同时和上次请求的时候的网络状态不同
     * 则
     * 通知监听器 网络状态已经改变
     * 通知监听器 （可用）网络类型已经改变
     * 
     */
    @Override
    public synchronized void onReceive(final Context context, Intent intent) {
        if (context == null) {
            return;
        }
        
        // The work runs on a new thread, so the synchronized modifier covers only starting it, not
        // the comparison and update inside run.
        new Thread(new Runnable() {
                    @Override
                    public void run() {
                        
                        if (!ConnectionUtils.isConnected(context)) {
                            return;
                        }
                        
                        String[] connectionInfo = ConnectionUtils
                                .getConnectionInfo(context);
                        if (connectionInfo == null) {
                            return;
                        }
                        
                        // A null history always notifies; for example, last {"a","b"} and new
                        // {"a","c"} differ in the second element, so listeners are called.
                        if (lastConnectionInfo == null ||
                                !(lastConnectionInfo[0]).equals(connectionInfo[0]) ||
                                !(lastConnectionInfo[1]).equals(connectionInfo[1])) {
                            
                            for (ConnectionListener listener : listeners.toArray(new ConnectionListener[0])) {
                                // An exception from one listener is swallowed so later listeners
                                // still run and the history is still updated.
                                try {
                                    listener.onConnectionChanged(context,
                                            connectionInfo[0], connectionInfo[1]);
                                } catch (Exception e) {
                                }
                            }
                            
                            lastConnectionInfo = connectionInfo;
                        }
                    }
                }).start();
    }

}
