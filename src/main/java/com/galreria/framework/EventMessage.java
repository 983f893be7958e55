/*
 * Holds an event type and a payload; obtain makes a fresh message with a null payload, and nothing
 * is pooled.
 */
package com.galreria.framework;

/**
 * An event sent through EventBus: its type and an optional payload.
 */
public class EventMessage {
	public int type;
	public Object data;

	public EventMessage(int type, Object data) {
		this.type = type;
		this.data = data;
	}

	public static EventMessage obtain(int type) {
		return new EventMessage(type, null);
	}
}
