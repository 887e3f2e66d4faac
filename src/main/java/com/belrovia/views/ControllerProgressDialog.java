/*
 * Progress dialog whose content layout is sized to two fifths of the screen width. It shows a
 * stored text and can be dismissed with back, but not by touching outside it.
 */
package com.belrovia.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import tv.danmaku.ijk.media.vr.CustomProgressDialog;
import tv.danmaku.ijk.media.vr.R;

public class ControllerProgressDialog  extends ProgressDialog {  
	
	private Context context;
	private String text = "拼命加载中...";
	private TextView tv;
	
	public ControllerProgressDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public ControllerProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content is set here, so the views looked up below exist only after this call. On a
		// 1080-pixel-wide screen, the row width becomes 1080*2/5 = 432.
		setContentView(R.layout.dialog_progress);
		LinearLayout ll = (LinearLayout)findViewById(R.id.progressbar_ll);
		LayoutParams param =  (LayoutParams) ll.getLayoutParams();	
		param.width = context.getResources().getDisplayMetrics().widthPixels*2/5;
		ll.setLayoutParams(param);
		tv = (TextView)findViewById(R.id.progressbar_tv);
		tv.setText(text);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
	}
	
	/**
	 * Builds and shows a CustomProgressDialog, not an instance of this class.
	 */
	public static CustomProgressDialog show(Context context) {
		final CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Only stores the text. onCreate copies it into the TextView, so a call made after the dialog
	 * is created does not change what is shown.
	 */
	public void setText(String text){
		this.text = text;
	}
	
}
