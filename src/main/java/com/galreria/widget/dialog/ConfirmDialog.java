/*
 * Specializes TimerDialog for a plain text message. setMessage wraps a string resource in a padded
 * message view, and setRequestCode sets the id the confirm button reports; both only take effect
 * if called before the dialog is built.
 */
package com.galreria.widget.dialog;

import android.content.Context;

import com.galreria.util.ResourceUtil;

/**
 * A TimerDialog whose content is a message; its confirm button reports the request code.
 */
public class ConfirmDialog extends TimerDialog {

	public ConfirmDialog(Context context) {
		super(context);
	}

	public void setMessage(int stringId) {
		setContent(createMessageView(ResourceUtil.getString(stringId)), createDefaultParams());
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}
}
