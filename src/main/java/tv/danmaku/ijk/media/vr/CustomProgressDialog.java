/*
 * Adds no behaviour: its only constructor passes the context on to ControllerProgressDialog.
 */
package tv.danmaku.ijk.media.vr;

import android.content.Context;

import com.belrovia.views.ControllerProgressDialog;

/**
 * The loading dialog: the layout and text of ControllerProgressDialog.
 */
public class CustomProgressDialog extends ControllerProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

}
