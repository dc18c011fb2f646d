/*
 * Builds a loading dialog in code, without a layout file: a horizontal row that holds a spinner
 * and the message text.
 */
package evratix.um.com.main;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MainProessDialog {

	/**
	 * A dialog with a spinner and the message.
	 */
	public static Dialog createLoadingDialog(Context context, String message, boolean cancelable,
			boolean cancelOnTouchOutside) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp turned into pixels; at density 2.0 this is 32 px on every side and between the
		// spinner and the text.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setPadding(padding, 0, 0, 0);
		layout.addView(text);

		Dialog dialog = new Dialog(context);
		dialog.setContentView(layout);
		// cancelable governs the back key; cancelOnTouchOutside governs taps outside the dialog.
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		return dialog;
	}
}
