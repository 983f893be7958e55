/*
 * Sends real connectivity broadcasts to the receiver and collects the NetworkStateInfo it
 * publishes on the shared EventBus under NETWORK_STATE_CHANGED. The listener is registered before
 * each test and removed after it, so events from one test do not reach the next. Every check first
 * polls with awaitEvents, because events do not arrive before sendBroadcast returns.
 */
package com.galreria.network.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galreria.framework.EventBus;
import com.galreria.framework.EventMessage;
import com.galreria.framework.MessageListener;
import com.galreria.framework.adapter.EventTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateChangeReceiverTest {

	private final ArrayList<NetworkStateInfo> events = new ArrayList<NetworkStateInfo>();
	private final MessageListener listener = new MessageListener() {
		@Override
		public void onEvent(EventMessage message) {
			events.add((NetworkStateInfo) message.data);
		}
	};
	private Context app;

	@Before
	public void listen() {
		app = RuntimeEnvironment.getApplication();
		EventBus.getInstance().register(listener, EventTypes.NETWORK_STATE_CHANGED);
	}

	@After
	public void stop() {
		EventBus.getInstance().unregister(listener, EventTypes.NETWORK_STATE_CHANGED);
	}

	@Test
	public void connectivityBroadcastBecomesNetworkStateEvent() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network a connected Wi-Fi network, so the first event should carry
		// TYPE_WIFI and connected true.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		awaitEvents(1);
		assertEquals(ConnectivityManager.TYPE_WIFI, events.get(0).type);
		assertTrue(events.get(0).connected);

		// With no active network, the receiver is expected to report type -1 and connected false.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		awaitEvents(2);
		assertEquals(-1, events.get(1).type);
		assertFalse(events.get(1).connected);
	}

	@Test
	public void otherIntentsAreIgnored() {
		new NetworkStateChangeReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		// Spends the whole two-second wait on an event that should never arrive, then checks that
		// none did.
		awaitEvents(1);
		assertTrue(events.isEmpty());
	}

	/**
	 * The receiver gathers on the background worker and sends on the main thread.
	 */
	private void awaitEvents(int count) {
		// Gives up after two seconds without failing, so the assertions that follow report any
		// missing event. An interrupt ends the wait early.
		long end = System.currentTimeMillis() + 2000;
		while (events.size() < count && System.currentTimeMillis() < end) {
			// Idling the main looper on each round runs whatever the background work has posted
			// back, and the 20 ms sleep gives that work time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
