/*
 * Shows the "content" extra from the starting intent. Tapping the back layout runs BaseActivity's
 * click handling and then finishes the activity.
 */
package tv.danmaku.ijk.media.vr;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageNotifyActivity extends BaseActivity {
	private TextView content;
	private LinearLayout back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String contentText=getIntent().getStringExtra("content");
		setContentView(R.layout.activity_message);
		content = (TextView) findViewById(R.id.activity_message_content);
		back = (LinearLayout) findViewById(R.id.layout_ib_back);
		back.setOnClickListener(this);
		content.setText(contentText);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		finish();
	}
}
