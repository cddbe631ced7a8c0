/*
 * Shows a dialog with no title bar whose Yes and No buttons both report to the DialogEvent the
 * caller sets.
 */
package com.teltarix.instavideo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.teltarix.instaflim.R;

/** Asks a yes or no question under a title. */
public class RemoveAllDialog extends Dialog implements View.OnClickListener {

	public interface DialogEvent {
		void yes();

		void no();
	}

	private DialogEvent dialogEvent;
	private TextView titleText;

	public RemoveAllDialog(Context context) {
		super(context);
		// Has to come before setContentView, because window features can't be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_remove_all);
		titleText = findViewById(R.id.dialogTitleText);
		findViewById(R.id.dialogYesButton).setOnClickListener(this);
		findViewById(R.id.dialogNoButton).setOnClickListener(this);
	}

	/**
	 * Overloads Dialog's setTitle for a String and fills the layout's own text, since the window
	 * has no title bar.
	 */
	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setDialogEvent(DialogEvent dialogEvent) {
		this.dialogEvent = dialogEvent;
	}

	@Override
	public void onClick(View v) {
		// Any click other than Yes counts as No.
		if (v.getId() == R.id.dialogYesButton) {
			dialogEvent.yes();
		} else {
			dialogEvent.no();
		}
	}
}
