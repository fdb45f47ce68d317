/*
 * Dialog subclass used as a loading indicator. The static show method builds it with the Progress
 * theme and progress layout, centres it with light dimming, shows it and returns it.
 */
package com.lorvodex.diamondludoking.Helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvodex.diamondludoking.R;

public class Progress extends Dialog {

	public Progress(Context context) {
		super(context);
	}

	public Progress(Context context, int theme) {
		super(context, theme);
	}

	public static Progress show(Context context, CharSequence title, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener)
	{
		Progress dialog = new Progress(context,R.style.Progress);
		dialog.setTitle("");
		dialog.setContentView(R.layout.progress);
		// A null or empty title leaves the layout's message text as it is.
		if (title != null && title.length() != 0) {
			TextView txt = dialog.findViewById(R.id.message);
			txt.setText(title);
		}
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();

		wlmp.gravity = Gravity.CENTER;
		// Sets the dimming behind the dialog to 0.2 on the 0 to 1 scale.
		wlmp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(wlmp);
		dialog.show();
		return dialog;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Focus changes are deliberately ignored.
	}

}
