/*
 * Wraps one non-cancelable Dialog holding a ProgressBar, so only dismiss() closes it; show and
 * dismiss do nothing when the dialog is already in that state.
 */
package GARRORIA.XyZ;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** A modal loading dialog with a spinner; the same context gets the same loader back. */
public class CustomLoader {
	
	private static CustomLoader instance;
	private final Context context;
	private final Dialog dialog;
	
	private CustomLoader(Context _context) {
		context = _context;
		dialog = new Dialog(_context);
		dialog.setContentView(new ProgressBar(_context));
		dialog.setCancelable(false);
	}
	
	public static CustomLoader getInstance(Context _context) {
		// The Context is compared by reference, so any other Context builds a new loader that
		// replaces the shared one.
		if (instance == null || instance.context != _context) {
			instance = new CustomLoader(_context);
		}
		return instance;
	}
	
	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
