/*
 * Carries the three arguments of an activity result unchanged, with data possibly null, as the
 * payload of an EventBus message.
 */
package com.galreria.framework;

import android.content.Intent;

/**
 * Payload of ACTIVITY_RESULT: what Activity.onActivityResult received.
 */
public class ActivityResultEvent {
	public int requestCode;
	public int resultCode;
	public Intent data;

	public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}
}
