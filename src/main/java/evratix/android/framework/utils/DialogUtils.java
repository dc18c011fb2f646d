package evratix.android.framework.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

	/**
	 * A progress dialog for work in progress; the caller sets its title, message and style.
	 */
	public static ProgressDialog getDialogWorking(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		return dialog;
	}
}
