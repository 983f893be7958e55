/*
 * Keeps a map from event type to listener list behind the bus's lock. Registration, removal and
 * the snapshot taken by send all synchronise on it, while delivery runs outside the lock. send
 * calls onEvent on the caller's thread before returning. post queues a send on the main looper, so
 * the listener set is read at delivery, not at posting.
 */
package com.galreria.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Delivers events to the listeners registered for their type, until they unregister. send
 * delivers at once on the calling thread; post delivers later on the main thread.
 */
public class EventBus {

	private static EventBus instance;

	private final HashMap<Integer, ArrayList<MessageListener>> listeners = new HashMap<Integer, ArrayList<MessageListener>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized EventBus getInstance() {
		if (instance == null) {
			instance = new EventBus();
		}
		return instance;
	}

	/**
	 * Registering the same listener twice for a type keeps one entry.
	 */
	public synchronized void register(MessageListener listener, int type) {
		// A list is created on the first registration for a type and stays in the map even after
		// it empties.
		ArrayList<MessageListener> list = listeners.get(type);
		if (list == null) {
			list = new ArrayList<MessageListener>();
			listeners.put(type, list);
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public synchronized void unregister(MessageListener listener, int type) {
		ArrayList<MessageListener> list = listeners.get(type);
		if (list != null) {
			list.remove(listener);
		}
	}

	/**
	 * Removes the listener from every type it registered for.
	 */
	public synchronized void unregisterAll(MessageListener listener) {
		Iterator<ArrayList<MessageListener>> iter = listeners.values().iterator();
		while (iter.hasNext()) {
			iter.next().remove(listener);
		}
	}

	/**
	 * The listeners are copied first, so a listener may unregister while the event is delivered.
	 */
	public void send(EventMessage message) {
		ArrayList<MessageListener> copy;
		synchronized (this) {
			ArrayList<MessageListener> list = listeners.get(message.type);
			// An event of a type that nobody has ever registered for is dropped.
			if (list == null) {
				return;
			}
			// Listeners added during delivery miss this event, and listeners removed during
			// delivery still receive it.
			copy = new ArrayList<MessageListener>(list);
		}
		for (MessageListener listener : copy) {
			listener.onEvent(message);
		}
	}

	public void post(final EventMessage message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				send(message);
			}
		});
	}
}
