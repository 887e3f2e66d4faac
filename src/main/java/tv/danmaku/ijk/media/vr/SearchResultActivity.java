/*
 * Shows the results of a remote title search and starts playback of a chosen entry. onCreate reads
 * the search text from the "url" extra, builds the views and calls initData, which shows a loading
 * animation and sends a GET request whose reply comes back through onSuccessResult or
 * onFaileResult. A successful reply replaces tvList, the list MyAdapter reads, and refreshes the
 * ListView. A row's play button calls playXG, which starts a P2P transfer, stores its id in
 * XGApplication.tid and opens VideoPlayerActivity for a result; onActivityResult then sets
 * XGApplication.isLoad.
 */
package tv.danmaku.ijk.media.vr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belrovia.Util.AnimUtil;
import com.belrovia.Util.MyRequestCallBack;
import com.belrovia.Util.UIHelper;
import com.belrovia.Util.XGUtil;
import com.belrovia.entity.Code;
import com.belrovia.entity.MovieInfoEntity;
import com.belrovia.entity.TVEntity;
import com.belrovia.entity.TVResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity {
	/**
	 * Backing list for MyAdapter. It starts empty, so getCount returns 0 before any reply, and
	 * onSuccessResult replaces it as a whole.
	 */
	private List<MovieInfoEntity> tvList =new ArrayList<MovieInfoEntity>();
	private ListView mListView;
	private MyAdapter mAdapter;
	private ImageView iv_load;
	private LinearLayout layout_load,notice_layout;
	private String content="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Search text supplied by the caller; it is null if the extra is missing.
		content=getIntent().getStringExtra("url");
		setContentView(R.layout.activity_searchresult);
		findViewId();
		initData(content);
	}
	private void findViewId() {
		notice_layout=(LinearLayout)findViewById(R.id.activity_searchresult_noticelayout);
		layout_load=(LinearLayout)findViewById(R.id.activity_searchresult_load);
		iv_load=(ImageView)findViewById(R.id.activity_searchresult_iv);
		mListView=(ListView)findViewById(R.id.activity_searchresult_lv);
		mAdapter=new MyAdapter();
		mListView.setAdapter(mAdapter);
		findViewById(R.id.layout_ib_back).setOnClickListener(this);
	}
	/**
	 * Hides the list and starts the loading animation until one of the result callbacks stops it.
	 * The title is GBK percent-encoded and appended to the request URL, and the callback carries
	 * XGConstant.first as its flag.
	 */
	public void initData(String title) {
		
		mListView.setVisibility(View.INVISIBLE);
		layout_load.setVisibility(View.VISIBLE);
		AnimUtil.loadImgStart(iv_load);
		// Stays empty if the encoding is rejected, and the request then goes out with an empty
		// word.
		String content="";
		try {
			content=URLEncoder.encode(title,"GBk");
			Log.v("test","content == " + content);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestParams rp= new RequestParams();
		rp.addQueryStringParameter("word", content);
		XGApplication
		.getHttpUtilsInstance()
		.send(HttpRequest.HttpMethod.GET,
							"http://api.videoapp.example/v3/searchresult.asp?word="+content,
				null, new MyRequestCallBack(this, XGConstant.first));
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		finish();
	}
	
	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		TVResult tr=TVResult.parseToT(response, TVResult.class);
		if(XGConstant.objectNotNull(tr) && tr.getCode()==0){
			TVEntity tv=tr.data;
			// The previous list is kept when the reply has no data or no result, so the size check
			// below then tests the old contents.
			if(tv!=null && tv.result!=null)
				tvList=tv.result;
			if(tvList!=null && tvList.size()>0){
				mListView.setVisibility(View.VISIBLE);
				// The adapter reads the tvList field on every call, so it sees the new list after
				// this refresh.
				mAdapter.notifyDataSetChanged();
			}else{
				notice_layout.setVisibility(View.VISIBLE);
				UIHelper.ToastMessage(this, "没有搜索到数据");
			}
		}else{
			notice_layout.setVisibility(View.VISIBLE);
			UIHelper.ToastMessage(this, "网络异常，请退出重新进入");
		}
		// Runs for every reply, accepted or not, so the loading view never stays up after a
		// response.
		layout_load.setVisibility(View.INVISIBLE);
		AnimUtil.loadImgStop(iv_load);
	}
	@Override
	public void onFaileResult(String response, int flag) {
		// On failure only the notice is shown; the list stays hidden and no toast appears.
		super.onFaileResult(response, flag);
		notice_layout.setVisibility(View.VISIBLE);
		layout_load.setVisibility(View.INVISIBLE);
		AnimUtil.loadImgStop(iv_load);
	}
	/**
	 * Adapter over tvList; each position maps straight to a list index and also serves as the item
	 * id.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			return tvList.size();
		}

		@Override
		public Object getItem(int position){
			
			return tvList.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		ViewHolder mHolder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// A recycled row already carries its ViewHolder in its tag, so the child views are
			// looked up only once per inflated row.
			if(convertView==null){
				mHolder=new ViewHolder();
				convertView=LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.item_searchresult, null);
				mHolder.title=(TextView)convertView.findViewById(R.id.item_searchresult_title);
				mHolder.play=(Button)convertView.findViewById(R.id.item_searchresult_play);
				convertView.setTag(mHolder);
			}else{
				mHolder=(ViewHolder) convertView.getTag();
			}
			final MovieInfoEntity mie=tvList.get(position);
			mHolder.title.setText(mie.title);
			// The listener is replaced on every bind, so the button plays the entry this row shows
			// now rather than the one it held before it was recycled.
			mHolder.play.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					XGUtil.stopTask(SearchResultActivity.this);
					playXG(mie.url,Code.SEARCHFFRAGMENT_CODE,mie.title);
				}
			});
			return convertView;
		}

		class ViewHolder {
			public TextView title;
			public Button play;
		}
	}
	/***
	 * ftp视频点击播放
	 */
	public void playXG(final String url,final int code,final String title) {
		try {
			String allurl = URLDecoder.decode(url, "UTF-8");
			Log.v("chuifeng", "allurl---" + allurl);
			String adurl = XGConstant.AdUrl, referurl = "xghome://home";
			String[] urls = allurl.split("\\|");
			if (urls.length == 3) {
				adurl = urls[1];
				referurl = urls[2];
			}
			String newurl=urls[0].replace("xg://", "ftp://");
			// The GBK bytes of the ftp URL start the transfer. The returned id is kept in
			// XGApplication.tid, which saveMovieInfo checks against -1.
			int tid = XGApplication.getp2p().P2Pdoxstart(
					newurl.getBytes("GBK"));
			XGApplication.tid = tid;
			Log.v("XGUtil", "playXG" + " tid==" + tid);
			// The player reads from a loopback HTTP server on port 8083, addressed by the last
			// path segment of the ftp URL.
			String currentUri = "http://127.0.0.1:8083/" + Uri.parse(newurl).getLastPathSegment();
			Intent vintent = new Intent(this, VideoPlayerActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("uri", currentUri);
			mBundle.putString("refer", referurl);
			mBundle.putString("ad", adurl);
			mBundle.putString("newurl", newurl);
			mBundle.putString("title",title);
			Log.v("XGUtil", currentUri + "..." + referurl + "..." + adurl);
			vintent.putExtras(mBundle);
			vintent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			this.startActivityForResult(vintent, code);// 跳转动态播放
		} catch (Exception e) {

			// Any failure, such as a bad escape in the stored URL, only prints the trace, and no
			// player opens.
			e.printStackTrace();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Marks that playback has returned, whatever the request code or result.
		XGApplication.isLoad=true;
	}
	
}
