/*
 * Volatile field lets a value written on one thread be read on another.
 */
package com.galreria.util;

/**
 * Carries a value from a background runnable to the one that runs after it.
 */
public class ValueHolder {
	public volatile Object value;
}
