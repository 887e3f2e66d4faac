/*
 * The Builder collects a title, a message, and button texts with their listeners. createDialog
 * then builds a RemindDialog with the remindDialog style, sets the reminddialog_main layout, fills
 * its views and wires the buttons. Every setter returns the builder, so calls can be chained, and
 * createDialog can be called again to build another dialog with the same settings.
 */
package com.belrovia.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tv.danmaku.ijk.media.vr.R;

/**
 * A reminder dialog with a title, a message, a positive button and an optional negative button.
 * A button click calls its listener, which dismisses the dialog itself.
 */
public class RemindDialog extends Dialog {

	public RemindDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		/**
		 * Leaving negtiveText null hides the negative button and its divider; a listener alone
		 * does not show it.
		 */
		private String negtiveText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negtiveListener;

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

		public Builder setPositive(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegtive(String text, DialogInterface.OnClickListener listener) {
			this.negtiveText = text;
			this.negtiveListener = listener;
			return this;
		}

		public Dialog createDialog() {
			// The fields are read during this call, so setters called afterwards do not change the
			// dialog it returns.
			final RemindDialog dialog = new RemindDialog(context, R.style.remindDialog);
			dialog.setContentView(R.layout.reminddialog_main);
			((TextView) dialog.findViewById(R.id.reminddialog_title)).setText(title);
			((TextView) dialog.findViewById(R.id.reminddialog_message_tv)).setText(message);

			Button sure = (Button) dialog.findViewById(R.id.dialog_btn_sure);
			sure.setText(positiveText);
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The which values are the platform's button constants, so one listener can
					// serve both buttons.
					positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});

			Button cancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
			if (negtiveText == null) {
				// Without a negative button only the positive one shows.
				cancel.setVisibility(View.GONE);
				dialog.findViewById(R.id.reminddialog_main_btndivider).setVisibility(View.GONE);
			} else {
				cancel.setText(negtiveText);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						negtiveListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			// Returned without being shown; the caller calls show().
			return dialog;
		}
	}
}
