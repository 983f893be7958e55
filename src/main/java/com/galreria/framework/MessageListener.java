/*
 * The single callback EventBus calls, on whichever thread delivers the event.
 */
package com.galreria.framework;

/**
 * Receives the events of the types it registered for with EventBus.
 */
public interface MessageListener {
	void onEvent(EventMessage message);
}
