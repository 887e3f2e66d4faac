/*
 * Shows a cancelable progress dialog whose custom layout holds a message and an image. onCreate
 * inflates the layout, binds the text and image views and displays the default loading text; the
 * static show creates and displays a dialog in one call.
 */
package tv.danmaku.ijk.media.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.danmaku.ijk.media.vr.R;

public class ControllerProgressDialog extends ProgressDialog {

	private TextView tv;
	private ImageView iv;
	private String text = "拼命加载中...";
	private Context context;

	public ControllerProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ControllerProgressDialog(Context context, int theme) {
		super(context , theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_controllprogress);

		LinearLayout ll = (LinearLayout) findViewById(R.id.progressbar_ll);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll.getLayoutParams();

		tv = (TextView) findViewById(R.id.progressbar_tv);
		tv.setText(text);

		iv = (ImageView) findViewById(R.id.progressbar_iv);
		
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	public static ControllerProgressDialog show(Context ctx){
		ControllerProgressDialog d = new ControllerProgressDialog(ctx);
		d.show();
		return d;
	}
	
	/**
	 * The text view is bound only in onCreate, so call this after the dialog has been shown; the
	 * text goes straight to the view.
	 */
	public void setText(String text) {
		tv.setText(text);
	}

	public void setImage(int resid) {
		iv.setImageResource(resid);
	}

}
