/*
 * Search home screen: on creation it requests a ranking feed, then fills a grid of hot titles and
 * two numbered lists, movies and TV. Tapping a hot title or a movie row starts playback through
 * playMovie and playXG. These decode a packed address, start a p2p task and open
 * VideoPlayerActivity on a local port. Tapping a TV row opens the left drawer and requests that
 * show's episode list into the drawer ListView. Both requests report back through onSuccessResult
 * or onFaileResult, keyed by the flag given to each MyRequestCallBack. On destroy, the shared
 * download list is saved, with progress for any active task.
 */
package tv.danmaku.ijk.media.vr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.belrovia.Util.AnimUtil;
import com.belrovia.Util.DensityUtil;
import com.belrovia.Util.FileUtil;
import com.belrovia.Util.MyRequestCallBack;
import com.belrovia.Util.UIHelper;
import com.belrovia.Util.XGUtil;
import com.belrovia.entity.Code;
import com.belrovia.entity.MovieInfoEntity;
import com.belrovia.entity.MovieSearchInfoResult;
import com.belrovia.entity.MovieSearchResult;
import com.belrovia.entity.TVEntity;
import com.belrovia.entity.TVResult;
import com.belrovia.fragments.BaseFragment;
import com.belrovia.lazylist.ImageLoader;
import com.belrovia.views.StickyScroll;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Registered with StickyScroll as its scroll callback; views whose listener is set to this are
 * dispatched through onClick.
 */
public class SearchFragment extends BaseFragment implements
		StickyScroll.ScrollCallbacks
		{
	/**
	 * 主界面
	 */
	private View mView;

	/**
	 * 调用的Activity
	 */
	private MainActivity mMainActivity;
	/**
	 * 详情页
	 */
	private WebView mWebView;
	// 搜索，历史按钮
	private LinearLayout mButtonGo;
	// 回到顶部按钮
	private Button btn_top;
	private static final String TAG = "SearchFragment";

	/**
	 * 分类Adapter
	 */
	private MyAdapter mAdapter;

	/**
	 * 热播Adapter
	 */
	private MyGridAdapter mGridAdapter;

	/**
	 * Fragment 填充整个父view的根布局
	 */
	private FrameLayout mLeftDrawer;

	/**
	 * 左侧分类列表的滑出式效果父view
	 */
	private DrawerLayout mDrawerLayout;

	/**
	 * 分类ListView
	 */
	private ListView drawerListView;

	/**
	 * 智能网格布局，代替精心打造的gridview
	 */
	private GridLayout mGridLayout;
	/**
	 * 热播列表的gridview
	 */
	private GridView mGridView;
	/**
	 * 搜索页的地址
	 */
	private static final String HomeAddress = XGConstant.HomeUrl;
	/**
	 * 搜索页内容
	 */
	private static volatile String HomeStr = "";
	/**
	 * 搜索页内容更新的时间戳
	 */
	private static volatile long homeStamp = 0;
	private ViewPager mViewPager;
	private ArrayList<GridView> gvList;
	private ArrayList<View> pointList;
	private LinearLayout pointLayout;
	private int page_state = 0;
	private int page_movie = 0;
	private int page_tv = 1;
	private int viewPager_state = 0;
	private boolean movieLoad = false;
	private boolean tvLoad = false;
	private ImageView anim_iv;
	private ImageView anim_drawer_iv;
	private LinearLayout anim_layout;
	private LinearLayout anim_drawer_layout;
	/**
	 * Filled by measureGridHeight from screenWidth; every hot cover, in the GridLayout and in
	 * MyGridAdapter, is sized with these two values.
	 */
	private int coverWidth;
	private int coverHeight;
	private LinearLayout menu_layout;
	private StickyScroll mScrollView;
	private int screenWidth;
	private List<MovieInfoEntity> hotPlayList = Collections.emptyList();
	/**
	 * Starts as an empty list so MyAdapter reports zero rows before any episode response; it is
	 * replaced only when a response carries a non-null tvRecord, otherwise the previous list is
	 * kept.
	 */
	private List<MovieInfoEntity> tvList = Collections.emptyList();
	private LinearLayout movieLayout;
	private LinearLayout tvLayout;
	private View stickyView;
	private String fileName = "searchFile";

	private ImageLoader loader;

	/**
	 * 用来更新详情页内容
	 */
	private Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The base URL lets relative links and resources inside HomeStr resolve against
				// it.
				mWebView.loadDataWithBaseURL(XGConstant.BaseUrl, HomeStr, null,
						"UTF-8", null);
				break;
			}
		}
	};

	static SearchFragment newInstance(String string) {
		SearchFragment newFragment = new SearchFragment();
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a MainActivity or this cast throws; screenWidth is read here
		// so measureGridHeight can use it during onCreateView.
		mMainActivity = (MainActivity) getActivity();
		screenWidth = DensityUtil.getScreenWidth(mMainActivity);
		loader = new ImageLoader(mMainActivity);
	}

	/**
	 * 加载fragment主布局，查找控件，加载搜索页
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.layout_search, container, false);
		// Views must be found before initData, because the asynchronous callbacks touch anim_iv,
		// mScrollView and the drawer views.
		findViewId(mView);
		// This spinner keeps running until loadData stops it; on failure it is not stopped here.
		AnimUtil.loadImgStart(anim_iv);
		initData();
		Log.v("SearchFragment", "onCreateView()");
		return mView;
	}
	
	private void initData()
	{
		// Asynchronous GET; its result arrives in onSuccessResult or onFaileResult with
		// XGConstant.first as the flag.
		XGApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, XGConstant.movieRoadUrl,
				null, new MyRequestCallBack(this,XGConstant.first));
	}

	@Override
	public void onSuccessResult(String result, int flag) {
		super.onSuccessResult(result,flag);
		Log.v(TAG, result);
		TVResult tvResult;
		// Flag 0 carries the ranking feed and flag 1 the episode list; any other flag is ignored
		// apart from logging and the super call.
		switch (flag) {
		case 0:
			MovieSearchResult msr = MovieSearchResult.parseToT(result, MovieSearchResult.class);
			if(XGConstant.objectNotNull(msr))
			{
				// A code of 0 counts as success; any other code, or a missing object at any level,
				// shows the same toast and leaves the loading state as it was.
				if(msr.getCode() == 0)
				{
					MovieSearchInfoResult movieInfoResult = msr.data;
					if(XGConstant.objectNotNull(movieInfoResult))
					{
						loadData(movieInfoResult);
					}else
					{
						UIHelper.ToastMessage(mMainActivity, "加载失败，请退出重新加载");
					}
				}else
				{
					UIHelper.ToastMessage(mMainActivity, "加载失败，请退出重新加载");
				}
			}else
			{
				UIHelper.ToastMessage(mMainActivity, "加载失败，请退出重新加载");
			}
			break;
		case 1:
			tvResult = TVResult.parseToT(result, TVResult.class);
			if(XGConstant.objectNotNull(tvResult))
			{
				if(tvResult.getCode() == 0)
				{
					TVEntity tv = tvResult.data;
					if (tv != null && tv.tvRecord != null)
						tvList = tv.tvRecord;
					// The adapter is notified even if tvList was kept, so the drawer redraws
					// before its list replaces the loading animation.
					mAdapter.notifyDataSetChanged();
					drawerListView.setVisibility(View.VISIBLE);
					anim_drawer_layout.setVisibility(View.INVISIBLE);
					AnimUtil.loadImgStop(anim_drawer_iv);
				}else
				{
					UIHelper.ToastMessage(mMainActivity, "网络异常，请退出重新进入");
				}
			}else
			{
				UIHelper.ToastMessage(mMainActivity, "网络异常，请退出重新进入");
			}
			break;
		}
	}
	/**
	 * Views are appended, not replaced, so each call adds another full set of grid cells and rows;
	 * it must run once per created view.
	 */
	private void loadData(MovieSearchInfoResult result)
	{
		AnimUtil.loadImgStop(anim_iv);
		mScrollView.setVisibility(View.VISIBLE);
		anim_layout.setVisibility(View.GONE);
		initGridLayout(result.hotPlayRank);
		layoutAddView(result.movieSearchRank,result.tvSearchRank);
	}
	@Override
	public void onFaileResult(String result, int flag) {
		super.onFaileResult(result,flag);
		// A failed home page hides the content area; a failed episode list stops the drawer's loading.
		if (flag == XGConstant.first) {
			mScrollView.setVisibility(View.GONE);
		} else {
			anim_drawer_layout.setVisibility(View.INVISIBLE);
			AnimUtil.loadImgStop(anim_drawer_iv);
		}
	}
	
	/**
	 * 查找主界面上所有子View，设置Adapter，设置监听
	 * @param v 主布局View
	 */
	private void findViewId(View v) {

		btn_top = (Button) v.findViewById(R.id.layout_search_gotop);
		// Hidden until onScrollchanged sees the scroll pass the sticky marker.
		btn_top.setVisibility(View.GONE);

		mGridLayout = (GridLayout) v.findViewById(R.id.layout_search_gl);
		drawerListView = (ListView) v.findViewById(R.id.fragment_left_lv);
		anim_drawer_layout = (LinearLayout) v.findViewById(R.id.fragment_left_load);
		anim_drawer_iv = (ImageView) v.findViewById(R.id.fragment_left_loadimg);
		
		mDrawerLayout = (DrawerLayout) v
				.findViewById(R.id.search_fragment_drawerlayout);

		mLeftDrawer = (FrameLayout) v.findViewById(R.id.fragment_left_frame);
		
		menu_layout = (LinearLayout) v.findViewById(R.id.layout_search_menu);
		mScrollView = (StickyScroll) v.findViewById(R.id.layout_search_scroll);
		anim_layout = (LinearLayout) v.findViewById(R.id.layout_search_load);
		anim_iv = (ImageView) v.findViewById(R.id.layout_search_loadimg);
		stickyView = v.findViewById(R.id.layout_search_viewsticky);
		movieLayout = (LinearLayout)v.findViewById(R.id.layout_search_movielayout);
		tvLayout = (LinearLayout)v.findViewById(R.id.layout_search_tvlayout);
		// 图标
		mButtonGo = (LinearLayout) v.findViewById(R.id.layout_ib_option);
		// 去掉点击的声音效果
		mButtonGo.setSoundEffectsEnabled(false);
		// Must run before any cover is built, since it sets coverWidth and coverHeight; its
		// returned height is not used here.
		measureGridHeight();
		//对drawer内容进行设置
		FrameLayout.LayoutParams leftDrawerParams = new FrameLayout.LayoutParams(
				DensityUtil.getScreenWidth(mMainActivity) * 7 / 10,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The drawer list takes 70% of the screen width, e.g. 1080 px gives 756 px.
		drawerListView.setLayoutParams(leftDrawerParams);

		//对按钮进行事件监听
		mButtonGo.setOnClickListener(this);
		// layout_ib_option and layout_search_gotop have cases in onClick; a tap on the drawer
		// frame reaches only BaseFragment's handling.
		mLeftDrawer.setOnClickListener(this);
		btn_top.setOnClickListener(this);

		

		//初始化分类分类Adapter
		mAdapter = new MyAdapter();
		drawerListView.setAdapter(mAdapter);
		drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes tvList directly, which matches the row count MyAdapter reports.
				playMovie(tvList.get(position).url,tvList.get(position).title);
			}
			
		});
		mScrollView.setScrollCallbacks(this);
		// Re-applies the sticky offset after each layout pass, e.g. when rows added by loadData
		// move stickyView's top.
		mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				onScrollchanged(mScrollView.getScrollY());
			}
			
		});
	}

	//初始化热播控件
	private void initGridLayout(List<MovieInfoEntity> hotPlayList)
	{
		int margin = DensityUtil.dip2px(mMainActivity, 5.0f);
		// The parameter hides the field of the same name, so the hotPlayList field that
		// MyGridAdapter reads is not changed here.
		for(int i = 0; i < hotPlayList.size(); i++)
		{
			// Held final so each cell's click listener plays its own entry.
			final MovieInfoEntity movieInfo = hotPlayList.get(i);
			View convertView = View.inflate(mMainActivity, R.layout.item_gridview, null);
			LinearLayout cover_layout = (LinearLayout)convertView.findViewById(R.id.item_gridview_layout);
			ImageView iv_cover = (ImageView)convertView.findViewById(R.id.item_gridview_cover);
			TextView tv_title = (TextView)convertView.findViewById(R.id.item_gridview_name);
			
			// Each cell is coverWidth wide with 5dp margins left, right and bottom.
			GridLayout.LayoutParams layout_params = new GridLayout.LayoutParams();
			layout_params.width = coverWidth;
			layout_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			layout_params.bottomMargin = margin;
			layout_params.leftMargin = margin;
			layout_params.rightMargin = margin;
			cover_layout.setLayoutParams(layout_params);
			cover_layout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					playMovie(movieInfo.url,movieInfo.title);
				}
				
			});
			LinearLayout.LayoutParams cover_params = new LinearLayout.LayoutParams(coverWidth,coverHeight);
			iv_cover.setLayoutParams(cover_params);
			loader.DisplayImage(movieInfo.imgUrl, iv_cover, coverWidth, coverHeight);
			tv_title.setText(movieInfo.title);
			mGridLayout.addView(convertView);
		}
	}
	private void playMovie(String url, String title)
	{
		// Any running task is stopped first, so only the newly started p2p task feeds the player.
		XGUtil.stopTask(mMainActivity);
		playXG(url, Code.SEARCHFFRAGMENT_CODE, title);
	}

	/**
	 * 启动p2p任务并打开播放页
	 * @param url 格式：播放地址|广告地址|来源地址，广告和来源地址可省略
	 */
	public void playXG(String url, int code, String title)
	{
		try {
			String allurl = URLDecoder.decode(url, "UTF-8");
			Log.v("playtrace", "allurl---" + allurl);
			String adurl = XGConstant.AdUrl;
			String referurl = "xghome://home";
			String[] urls = allurl.split("\\|");
			if(urls.length == 3)
			{
				adurl = urls[1];
				referurl = urls[2];
			}
			String newurl = urls[0].replace("xg://", "ftp://");
			// The address goes to the p2p engine as GBK bytes; the returned task id is kept in
			// XGApplication.tid.
			int tid = XGApplication.getp2p().P2Pdoxstart(newurl.getBytes("GBK"));
			XGApplication.tid = tid;
			Log.v("XGUtil", "playXG tid==" + tid);
			// 通过本地端口播放p2p下载的内容
			String currentUri = "http://127.0.0.1:8083/" + Uri.parse(newurl).getLastPathSegment();
			Intent vintent = new Intent(mMainActivity, VideoPlayerActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("uri", currentUri);
			mBundle.putString("refer", referurl);
			mBundle.putString("ad", adurl);
			mBundle.putString("newurl", newurl);
			mBundle.putString("title", title);
			Log.v("XGUtil", currentUri + "..." + referurl + "..." + adurl);
			vintent.putExtras(mBundle);
			vintent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			// The request code comes back in onActivityResult. Any exception from decoding,
			// encoding or starting the task is printed, and no player opens.
			startActivityForResult(vintent, code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("SearchFragment", "onActivityResult");
		// Set for every returning request code and result, including a cancelled player.
		XGApplication.isLoad = true;
	}
	@SuppressLint("ResourceAsColor") 
	private void layoutAddView(List<MovieInfoEntity> moviePlayList , List<MovieInfoEntity> tvPlayList)
	{
		LayoutInflater inflate = LayoutInflater.from(mMainActivity);
		for(int i = 0; i < moviePlayList.size(); i++)
		{
			final MovieInfoEntity movieInfo = moviePlayList.get(i);
			View view = inflate.inflate(R.layout.item_title, null);
			LinearLayout title_layout = (LinearLayout)view.findViewById(R.id.item_title_layout);
			TextView tv_order = (TextView)view.findViewById(R.id.item_title_order);
			TextView tv_name= (TextView)view.findViewById(R.id.item_title_name);
			// Rows are numbered from 1 in list order.
			tv_order.setText((i+1)+"");
			tv_name.setText(movieInfo.title);

			title_layout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					playMovie(movieInfo.url,movieInfo.title);
				}
				
			});
			movieLayout.addView(view);
		}
		for(int i = 0; i < tvPlayList.size(); i++)
		{
			final MovieInfoEntity movieInfo = tvPlayList.get(i);
			View view = inflate.inflate(R.layout.item_title, null);
			LinearLayout title_layout = (LinearLayout)view.findViewById(R.id.item_title_layout);
			TextView tv_order = (TextView)view.findViewById(R.id.item_title_order);
			TextView tv_name= (TextView)view.findViewById(R.id.item_title_name);
			tv_order.setText((i+1)+"");
			tv_name.setText(movieInfo.title);
			title_layout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// A TV row shows the drawer with its loading animation first; the response
					// with flag XGConstant.second then reveals the list.
					mDrawerLayout.openDrawer(Gravity.LEFT);
					drawerListView.setVisibility(View.INVISIBLE);
					anim_drawer_layout.setVisibility(View.VISIBLE);
					AnimUtil.loadImgStart(anim_drawer_iv);
					String content = "";
					try {
						// Java charset names ignore case, so "GBk" means GBK. If encoding fails,
						// content stays empty and the request is still sent with an empty movie
						// parameter.
						content = URLEncoder.encode(movieInfo.title, "GBk");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					XGApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, XGConstant.tvListUrl+"movie="+content,
							null, new MyRequestCallBack(SearchFragment.this,XGConstant.second));
				}
				
			});
			tvLayout.addView(view);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		List<Map<String, String>> mData = XGUtil.loadList(mMainActivity);
		// The progress fields for an active download are written into its entry at
		// downTaskPosition before the list is saved.
		if(XGApplication.isDownTask)
		{
			try {
				XGApplication.getp2p().P2Pdoxpause(
						XGApplication.downTaskUrl.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			final Map<String, String> beforeData = mData
					.get(XGApplication.downTaskPosition);
			// P2Pgetdownsize and P2Pgetfilesize are read by the tid stored in that entry.
			int tid = Integer.valueOf(beforeData.get("tid"));
			long dsize = XGApplication.getp2p().P2Pgetdownsize(tid);

			long fsize = XGApplication.getp2p().P2Pgetfilesize(tid);
			// A zero file size is treated as 1 so the percent division cannot divide by zero.
			if (fsize == 0) {
				fsize = 1;
			}
			beforeData.put("running", "stopped");
			beforeData.put("speed_info", "--KB/s");
			beforeData.put("info", FileUtil.getSize(dsize) + "/"
					+ FileUtil.getSize(fsize));
			// Progress is stored in tenths of a percent: 250 of 1000 bytes gives "250". The
			// multiplication is done in long before the cast.
			beforeData.put("percent",
					(int) (1000 * dsize / fsize) + "");
		}
		// These global flags are reset and the list is saved even when no download was active.
		XGApplication.isDownTask = false;
		XGApplication.downTaskPosition = -1;
		XGApplication.downTaskUrl = null;
		XGApplication.threadRun = false;
		XGUtil.saveList(mData,mMainActivity);
	}

	/**
	 * 点击事件的处理函数
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_option:
			Intent intent = new Intent(mMainActivity, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_search_gotop:
			mScrollView.smoothScrollTo(0, 0);
			break;
		}
	}

	/**
	 * 计算热播封面的宽高，返回两行热播的总高度
	 */
	private int measureGridHeight() {
		// The row width is shared by four covers and five 10dp gaps. At density 3.0 and 1080 px,
		// the gaps total 150 px, so coverWidth = 930/4 = 232 and coverHeight = 232*5/4 = 290. The
		// result covers two rows, each a cover plus 30dp for its title, plus 10dp.
		int spacingWidth = DensityUtil.dip2px(mMainActivity, 10.0f) * 5;
		coverWidth = (screenWidth - spacingWidth) / 4;
		coverHeight = coverWidth * 5 / 4;
		return (coverHeight + DensityUtil.dip2px(mMainActivity, 30.0f)) * 2
				+ DensityUtil.dip2px(mMainActivity, 10.0f);
	}

	/**
	 * @category 左侧分类列表的Adapter
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tvList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		ViewHolder mHolder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view gets a holder stored as its tag, and a reused view
			// gets its holder back from that tag.
			if (convertView == null) {
				convertView = View.inflate(mMainActivity,
						R.layout.item_leftfragment_lv, null);
				mHolder = new ViewHolder();

				mHolder.name = (TextView) convertView
						.findViewById(R.id.item_leftfragment_name);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.name.setText(tvList.get(position).title);
			return convertView;
		}

		class ViewHolder {
			public TextView name;
		}
	}

	/**
	 * @category 热播Grid的Adapter
	 */
	class MyGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return hotPlayList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		GridViewHolder gvh;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				gvh = new GridViewHolder();
				convertView = View.inflate(mMainActivity,
						R.layout.item_gridview, null);
				gvh.cover_layout = (LinearLayout) convertView
						.findViewById(R.id.item_gridview_layout);
				gvh.iv_cover = (ImageView) convertView
						.findViewById(R.id.item_gridview_cover);
				gvh.tv_title = (TextView) convertView
						.findViewById(R.id.item_gridview_name);
				convertView.setTag(gvh);
			} else {
				gvh = (GridViewHolder) convertView.getTag();
			}
			Log.v(TAG, "GridBaseAdapter---"+position);
			MovieInfoEntity movieInfo = hotPlayList.get(position);
			// The layout params are reapplied on every bind, so recycled cells keep the current
			// cover size.
			AbsListView.LayoutParams layout_params = new AbsListView.LayoutParams(
					coverWidth, AbsListView.LayoutParams.WRAP_CONTENT);
			gvh.cover_layout.setLayoutParams(layout_params);
			LinearLayout.LayoutParams cover_params = new LinearLayout.LayoutParams(
					coverWidth,
					coverHeight);
			gvh.iv_cover.setLayoutParams(cover_params);
			loader.DisplayImage(movieInfo.imgUrl, gvh.iv_cover, coverWidth, coverHeight);
			gvh.tv_title.setText(movieInfo.title);
			return convertView;
		}

		class GridViewHolder {
			public LinearLayout cover_layout;
			public ImageView iv_cover;
			public TextView tv_title;
		}
	}
	
	//在需要监听的滚动视图中，对不需要跟随滚动其位置保持不动的控件设置
    //OnGlobalLayoutListener()监听即可，在其onGlobalLayout()中设置其X轴或者Y轴上的位移为需要的位移即可
    //例如：在滚动事件中，其Y轴上的位移跟随滚动视图滚动
	@Override
	public void onScrollchanged(int t) {
		Log.v(TAG, "getScrollTop()--"+t+".... getTop"+menu_layout.getTop());
		// The menu is shifted by max(t, stickyTop). With stickyTop 600, t = 200 gives 600 and
		// hides the top button; t = 900 gives 900 and shows it; t equal to 600 still hides it.
		int stickyTop = stickyView.getTop();
		//如果发生滚动的t大于需要跟随位置
		int maxHeight = Math.max(t, stickyTop);
		if(t > stickyTop)
		{
			btn_top.setVisibility(View.VISIBLE);
		}else
		{
			btn_top.setVisibility(View.GONE);
		}
		//每次发生过变化之后，重新设置该控件在Y轴上的位移
		menu_layout.setTranslationY(maxHeight);
	}
	@Override
	public void onTouchDown() {

		
	}

	@Override
	public void onTouchUp() {
		
	}
}
