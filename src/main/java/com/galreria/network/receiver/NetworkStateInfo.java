/*
 * Plain mutable pair carried by a network-state event; both fields are set by the constructor.
 */
package com.galreria.network.receiver;

/**
 * Payload of NETWORK_STATE_CHANGED: the network type (a ConnectivityManager.TYPE_* value, -1 for
 * none) and whether it is connected.
 */
public class NetworkStateInfo {
	public int type;
	public boolean connected;

	public NetworkStateInfo(int type, boolean connected) {
		this.type = type;
		this.connected = connected;
	}
}
