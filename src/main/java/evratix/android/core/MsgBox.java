package evratix.android.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Message boxes and long toasts.
 */
public class MsgBox {

	/**
	 * A message dialog with one OK button.
	 */
	public static void show(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
	}

	public static void makeTextLONG(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * A dialog that asks the question, with yes and no buttons.
	 */
	public static void askYesNo(Context context, String message, DialogInterface.OnClickListener yes,
			DialogInterface.OnClickListener no) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("是", yes).setNegativeButton("否", no)
				.show();
	}
}
