/*
 * Screen with a text field and a submit button for a download address. Clicks from the back area
 * and the button go through BaseActivity.onClick first, then the switch below.
 */
package tv.danmaku.ijk.media.vr;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 
 * 添加 视频下载的网址
 *
 */
public class AddDownUrlActivity extends BaseActivity {

	private LinearLayout layout_back;
	private EditText et;//输入地址
	private Button btn_submit;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downurl);
		findViewId();
	}
	
	private void findViewId () {
		layout_back = (LinearLayout)findViewById(R.id.layout_ib_back);
		btn_submit = (Button)findViewById(R.id.activity_downurl_submit);
		et = (EditText)findViewById(R.id.activity_downurl_et);
		layout_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Only the back area has a case; it finishes the activity. Every other id, including the
		// submit button, falls to default.
		switch (view.getId()) {
		default:
			break;
		case R.id.layout_ib_back:
			finish();
			break;
		}
	}
	
}
