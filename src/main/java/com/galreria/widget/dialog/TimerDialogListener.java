/*
 * Declares the single callback through which TimerDialog's buttons report clicks and decide
 * whether the dialog stays open.
 */
package com.galreria.widget.dialog;

public interface TimerDialogListener {
	/**
	 * buttonId is the dialog's request code for the confirm button and
	 * DialogInterface.BUTTON_NEGATIVE for the other; data is the dialog's content view. Returning
	 * true keeps the dialog open.
	 */
	boolean onDialogButtonClick(TimerDialog dialog, int buttonId, Object data);
}
