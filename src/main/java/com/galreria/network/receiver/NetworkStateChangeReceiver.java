/*
 * Listens for connectivity-change broadcasts and gathers the current network details into a
 * snapshot through TaskRunner. It then publishes a NETWORK_STATE_CHANGED event on the shared
 * EventBus, carrying the connection flag and the network type.
 */
package com.galreria.network.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galreria.framework.EventBus;
import com.galreria.framework.EventMessage;
import com.galreria.framework.adapter.EventTypes;
import com.galreria.util.NetworkInfo;
import com.galreria.util.TaskRunner;

public class NetworkStateChangeReceiver extends BroadcastReceiver  {
  
  @Override
  public void onReceive(final Context receivedContext, final Intent intent) {
    // A null context or intent, or any other broadcast action, is ignored.
    if (receivedContext != null && intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
      // Final so that both runnables share it: the first fills its fields and the second hands it
      // to NetworkInfo.
      final NetworkInfo.Snapshot info = new NetworkInfo.Snapshot();
      TaskRunner.execute(1, new Runnable() {
        @Override
        public void run() {
          info.accessPoint = NetworkInfo.getAccessPoint();
          info.connected = NetworkInfo.isConnected();
          info.networkType = NetworkInfo.getNetworkType();
          info.proxyHost = NetworkInfo.getProxyHost();
          info.networkName = NetworkInfo.getNetworkName();
          info.subtypeName = NetworkInfo.getSubtypeName();
        }
      }, new Runnable() {
        @Override
        public void run() {
          // The snapshot is installed only while postNetworkState reads NetworkInfo, and is reset
          // to null right after.
          NetworkInfo.setSnapshot(info);
          postNetworkState();
          NetworkInfo.setSnapshot(null);
        }
      });
    }
  }

  /**
   * Reads the connection flag and the network type from NetworkInfo, wraps them in a
   * NetworkStateInfo and sends it as one event.
   */
  private static void postNetworkState() {
    boolean isConnected = NetworkInfo.isConnected();
    int networkType = NetworkInfo.getNetworkType();
    NetworkStateInfo info = new NetworkStateInfo(networkType, isConnected);
    EventMessage e = new EventMessage(EventTypes.NETWORK_STATE_CHANGED, info);
    EventBus.getInstance().send(e);
  }



}
