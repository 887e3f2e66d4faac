/*
 * Both setContentView overloads end in the View one, which puts the content in swipeBackLayout as
 * its only child and makes that layout the window content. swipeBackLayout must already exist, so
 * onCreate has to run before setContentView.
 */
package tv.danmaku.ijk.media.vr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belrovia.Util.MyRequestCallBack;
import com.belrovia.views.SwipeBackLayout;

/**
 * Empty defaults, so subclasses override only the callbacks they use. Every screen's content is
 * put inside swipeBackLayout, so a swipe to the right from the left edge closes the screen while
 * swipeBackLayout.sliding is true.
 */
public class BaseActivity extends Activity implements View.OnClickListener,
		MyRequestCallBack.SuccessResult
{
	protected SwipeBackLayout swipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only created here: the window gets it in setContentView, so features can still be
		// requested before that.
		swipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// Inflating against the layout as parent, without attaching, keeps the root's layout
		// parameters from the XML.
		setContentView(getLayoutInflater().inflate(layoutResID, swipeBackLayout, false));
	}

	@Override
	public void setContentView(View view)
	{
		// Clearing first lets setContentView be called again to replace the screen.
		swipeBackLayout.removeAllViews();
		swipeBackLayout.addView(view);
		super.setContentView(swipeBackLayout);
	}

	@Override
	public void onClick(View view)
	{

	}

	@Override
	public void onSuccessResult(String result, int flag)
	{

	}

	@Override
	public void onFaileResult(String result, int flag)
	{

	}
}
