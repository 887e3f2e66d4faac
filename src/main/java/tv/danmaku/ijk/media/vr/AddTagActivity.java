/*
 * Screen with a text field and a submit button for adding a tag. Both the button and the back area
 * send their clicks to onClick, where only the back area is handled.
 */
package tv.danmaku.ijk.media.vr;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 
 * 添加标签页面
 *
 */
public class AddTagActivity extends BaseActivity {

	private EditText et_url;
	private Button btn_submit;
	private LinearLayout layout_back;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag);
		findViewId();
	}
	
	private void findViewId() {
		et_url = (EditText)findViewById(R.id.activity_tag_et);
		btn_submit = (Button)findViewById(R.id.activity_tag_submit);
		layout_back = (LinearLayout)findViewById(R.id.layout_ib_back);
		btn_submit.setOnClickListener(this);
		layout_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Only the back area finishes the activity; the submit button reaches default and does
		// nothing further here.
		switch (view.getId()) {
		case R.id.layout_ib_back:
			finish();
			break;
		default:
			break;
		}
	}
	
}
