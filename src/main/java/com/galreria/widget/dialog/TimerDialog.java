/*
 * Assembles a vertical layout lazily: the setters only store the title, content, button texts and
 * listener, and build turns them into views. Changes made after the first show therefore do not
 * appear unless build runs again. Both buttons share one click path, which passes the button's id
 * and the content view to the listener. The dialog is dismissed unless the listener returns true,
 * and with no listener set every button dismisses.
 */
package com.galreria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galreria.photoshow.R;
import com.galreria.util.ResourceUtil;

/**
 * A dialog of an optional title, a content view and two buttons, confirm and cancel. Built on
 * build or on the first show.
 */
public class TimerDialog extends Dialog {

	/**
	 * What the confirm button reports.
	 */
	protected int requestCode = 144470;
	private CharSequence title;
	private View content;
	private LinearLayout.LayoutParams contentParams;
	private String positiveText = ResourceUtil.getString(R.string.ok);
	private String negativeText = ResourceUtil.getString(R.string.cancel);
	private TimerDialogListener listener;
	/**
	 * Set by build. show reads it, so a build the caller ran explicitly is not repeated and the
	 * stored views are not replaced.
	 */
	private boolean built = false;

	public TimerDialog(Context context) {
		super(context);
		// Turns off the platform title bar because build draws its own title row. Android requires
		// requestWindowFeature before any content view is set, which is why it sits in the
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static LinearLayout.LayoutParams createDefaultParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Only stores the text and never passes it to the platform dialog. The title row exists
		// only if this is called before build.
		this.title = title;
	}

	public void setContent(View content, LinearLayout.LayoutParams params) {
		this.content = content;
		this.contentParams = params;
	}

	public void setButtons(String positive, String negative) {
		positiveText = positive;
		negativeText = negative;
	}

	public void setButtonListener(TimerDialogListener listener) {
		this.listener = listener;
	}

	public void build() {
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(ResourceUtil.getColor(R.color.dialog_bg_color));
		int padding = ResourceUtil.getDimen(R.dimen.dialog_padding);
		// Without a title the layout starts with the content. The title row gets no bottom
		// padding, so it sits directly above the content.
		if (title != null) {
			TextView titleView = createText(title, R.color.dialog_text_color);
			titleView.setPadding(padding, padding, padding, 0);
			root.addView(titleView, createDefaultParams());
		}
		if (content != null) {
			root.addView(content, contentParams);
		}
		// The negative button is added first, so it sits on the left. Zero width with weight 1 on
		// both buttons splits the row into equal halves.
		LinearLayout buttons = new LinearLayout(getContext());
		buttons.addView(createButton(negativeText, DialogInterface.BUTTON_NEGATIVE),
				new LinearLayout.LayoutParams(0, ResourceUtil.getDimen(R.dimen.dialog_button_height), 1));
		// The confirm button's id is captured from requestCode when build runs, so calling
		// setRequestCode after build does not change what it reports.
		buttons.addView(createButton(positiveText, requestCode),
				new LinearLayout.LayoutParams(0, ResourceUtil.getDimen(R.dimen.dialog_button_height), 1));
		root.addView(buttons, createDefaultParams());
		setContentView(root);
		built = true;
	}

	private TextView createText(CharSequence text, int colorId) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(ResourceUtil.getColor(colorId));
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.dialog_text_size));
		return view;
	}

	private TextView createButton(String text, final int buttonId) {
		TextView button = createText(text, R.color.dialog_button_text_color);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// buttonId is the value captured when the button was built. A listener that
				// returns false, or no listener at all, dismisses the dialog; true leaves it
				// showing.
				if (listener == null || !listener.onDialogButtonClick(TimerDialog.this, buttonId, content)) {
					dismiss();
				}
			}
		});
		return button;
	}

	/**
	 * Package-private so subclasses such as ConfirmDialog can build message content. Unlike the
	 * title row, it is padded on all four sides.
	 */
	TextView createMessageView(CharSequence text) {
		TextView view = createText(text, R.color.dialog_text_color);
		int padding = ResourceUtil.getDimen(R.dimen.dialog_padding);
		view.setPadding(padding, padding, padding, padding);
		return view;
	}

	@Override
	public void show() {
		if (!built) {
			build();
		}
		super.show();
	}
}
