/*
 * Browse tab with an entry box, a go area, an add-tag button and a WebView added in code. Done or
 * Go on the keyboard and taps on the go area follow one rule: trimmed blank text shows a toast,
 * and any other text opens IEActivity with that text as its url extra. The add-tag button opens
 * AddTagActivity. The wv* methods drive the tab's own WebView and record URLs through
 * XGApplication.setWV, and MyAdapter fills a grid with seven identical tag cells.
 */
package tv.danmaku.ijk.media.vr;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovia.Util.UIHelper;
import com.belrovia.entity.Tag;
import com.belrovia.fragments.BaseFragment;

import java.util.List;

public class IeFragment extends BaseFragment {

	private static final String TAG = "IeFragment";

	private View mView;
	private EditText mTextUrl ;
	private Button btn;
	private MainActivity mMainActivity;
	private WebView mWebView;
	private LinearLayout mButtonGo;
	private Button mButtonDel;
	private GridView mGridView;
	private MyAdapter mAdapter;
	private XGApplication mApplication;
	private List<Tag> tagList;

	static IeFragment newInstance(String s){
		IeFragment newFragment = new IeFragment();
		return newFragment;
	}


	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the host is MainActivity; mMainActivity is the context for the WebView,
		// the toasts and the launched intents.
		mMainActivity = (MainActivity) getActivity();
		mApplication = ((XGApplication) mMainActivity.getApplication());
	}

	public void wvGoBack(){
		mWebView.goBack();
	}
	public void wvLoad(String url){
		mWebView.loadUrl(url);
		XGApplication.setWV(url);
	}
	public void wvSaveState(){
		XGApplication.setWV(mWebView.getUrl());
	}
	public void updateUrl(){
		// Copies the page's current URL into the entry box, so a later Go opens that URL in
		// IEActivity.
		mTextUrl.setText(mWebView.getUrl());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.layout_ie, container, false);
		// the tab's own page, below the entry box, for a link handed to the browse tab
		mWebView = new WebView(mMainActivity);
		((ViewGroup) mView).addView(mWebView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		mTextUrl = (EditText) mView.findViewById(R.id.ie_text);
		mButtonGo = (LinearLayout) mView.findViewById(R.id.layout_ib_option);
		btn = (Button) mView.findViewById(R.id.fragment_net_btn);
		btn.setOnClickListener(this);
		mButtonGo.setOnClickListener(this);
		// Sound effects are off for the go area only; the add-tag button keeps its sound.
		mButtonGo.setSoundEffectsEnabled(false);
		// The watcher's callbacks are all empty, so typing triggers nothing until Done, Go or a
		// tap on the go area.
		mTextUrl.addTextChangedListener(mTextWatcher);
		mTextUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other actions are ignored. Returning false lets the editor's default handling
				// still run.
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_GO)) {
					String content = mTextUrl.getText().toString().trim();
					if (content.equals("")) {
						UIHelper.ToastMessage(mMainActivity,"请输入对应的内容");
					}else {
						Intent intent = new Intent(mMainActivity,IEActivity.class);
						intent.putExtra("url", content);
						startActivity(intent);
					}
				}
				return false;
			}
		});
		return mView;
	}

	public void onClick(View view) {
		super.onClick(view);
		String content ;
		Intent intent;
		switch (view.getId()) {
			case R.id.layout_ib_option:
				// Same rule as the editor action: trimmed text, a toast when blank, and otherwise
				// IEActivity, which decides whether the text is a link, a domain or a search.
				content = mTextUrl.getText().toString().trim();
				if (content.equals("")){
					UIHelper.ToastMessage(mMainActivity,"请输入对应的内容");
				}else {
					intent = new Intent(mMainActivity,IEActivity.class);
					intent.putExtra("url", content);
					startActivity(intent);
				}
				break;
			case R.id.fragment_net_btn:
				// Opens AddTagActivity with no extras.
				intent = new Intent(mMainActivity, AddTagActivity.class);
				startActivity(intent);
				break;
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		public void afterTextChanged(Editable s) {
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	class MyAdapter extends BaseAdapter{

		public int getCount() {
			// A fixed count of seven; getView never reads position, so every cell shows the same
			// icon and label.
			return 7;
		}

		/**
		 * The holder is stored as a field and replaced on each getView call, so it is only
		 * meaningful during that call.
		 */
		ViewHolder mHolder ;
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new cell has its child views looked up once and stored in its tag, and a recycled
			// cell takes them back from the tag.
			if(convertView == null){
				mHolder = new ViewHolder();
				convertView = View.inflate(mMainActivity, R.layout.item_tag, null);
				mHolder.img = (ImageView) convertView.findViewById(R.id.item_tag_iv);
				mHolder.title = (TextView) convertView.findViewById(R.id.item_tag_tv);

				convertView.setTag(mHolder);
			}else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.img.setBackgroundResource(R.drawable.icon_addtag);
			mHolder.title.setText("新浪微博");
			return convertView;
		}

		class ViewHolder{
			public ImageView img;
			public TextView title;

		}

	}

}
