package com.ixsavio.lib.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.ixsavio.lib.i18n.I18n;

/**
 * Message, confirm and input dialogs. Each method returns at once; the answer comes later through
 * the listener, on the UI thread.
 */
public final class OptionPane {

	private OptionPane() {
	}

	public static void showMessageDialog(Context context, String message) {
		showMessageDialog(context, message, null);
	}

	public static void showMessageDialog(Context context, String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(context.getString(android.R.string.ok), null);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.show();
	}

	/**
	 * Shows the translation of key.
	 */
	public static void showMessageDialog18n(Context context, String key) {
		showMessageDialog(context, I18n.get(key));
	}

	public static void showConfirmDialog(Context context, ConfirmListener listener, String message) {
		showConfirmDialog(context, listener, message, null);
	}

	/**
	 * Yes gives confirm(true); No, back and a touch outside give confirm(false).
	 */
	public static void showConfirmDialog(Context context, final ConfirmListener listener, String message, String title) {
		final boolean[] answered = { false };
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				answered[0] = true;
				listener.confirm(which == DialogInterface.BUTTON_POSITIVE);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(context.getString(android.R.string.yes), onClick)
				.setNegativeButton(context.getString(android.R.string.no), onClick)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (!answered[0]) {
							answered[0] = true;
							listener.confirm(false);
						}
					}
				});
		if (title != null) {
			builder.setTitle(title);
		}
		builder.show();
	}

	/**
	 * A one-line text field, filled with initialValue and selected. OK gives the text typed; Cancel,
	 * back and a touch outside give null.
	 *
	 * @param lines the number of lines of the field
	 */
	public static void showInputDialog(Context context, final InputListener listener, String message, String title,
			int lines, String initialValue) {
		final EditText editText = new EditText(context);
		if (lines > 1) {
			editText.setLines(lines);
		} else {
			editText.setSingleLine();
		}
		editText.setText(initialValue);
		editText.selectAll();
		final boolean[] answered = { false };
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(editText)
				.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						answered[0] = true;
						listener.set(editText.getText().toString());
					}
				})
				.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (!answered[0]) {
							answered[0] = true;
							listener.set(null);
						}
					}
				}).show();
	}

	/**
	 * Lets the dialog show itself.
	 */
	public static void showDialog(Context context, DialogListener dialogListener) {
		dialogListener.show();
	}
}
