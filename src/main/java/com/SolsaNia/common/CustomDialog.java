/*
 * A two-button dialog assembled by its Builder. The setters record the title, message, button
 * texts and listeners; create inflates dialog_normal_layout under the DialogTheme style, fills in
 * the texts and wires each button to call its listener with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE.
 */
package com.SolsaNia.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.SolsaNia.R;

/**
 * A dialog with a title, a message and two buttons (layout dialog_normal_layout).
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters return the builder for chaining; create reads the fields when it is called, so it
	 * must come after them.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			// Each create builds a new dialog and layout, so one builder can make several dialogs.
			CustomDialog dialog = new CustomDialog(context, R.style.DialogTheme);
			// Inflated with no parent; the dialog becomes its container through setContentView.
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			// Both buttons are always bound, and a click calls the listener directly, so a
			// listener must be set for each button before create.
			bind(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void bind(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is not dismissed here; a listener that wants it closed has to
					// dismiss it.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
