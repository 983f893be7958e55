/*
 * Stand-in for the ad and statistics SDK, which cannot be had here (see README): the fields the
 * app sets on an ad event.
 */
package com.galreria.stats;

public class StatsEvent {
	public int category;
	public boolean enabled;
	public boolean persistent;
}
