/*
 * Lists downloaded items from XGUtil's cache list and keeps that list in step with the p2p engine
 * and other screens. Each row shows an info line and a title. Deleting asks for confirmation,
 * removes the item from the engine, drops it from the list and saves the list back. Playing hands
 * the stored address to playXG, which opens VideoPlayerActivity. A receiver for
 * Cache.broad_alreadyDown reloads the list when that action is broadcast, and a RESULT_OK return
 * from the player broadcasts Cache.broad_history. onAttach casts the host to MainActivity, so the
 * host must be one.
 */
package com.belrovia.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovia.Util.UIHelper;
import com.belrovia.Util.XGUtil;
import com.belrovia.cache.Cache;
import com.belrovia.entity.Code;
import com.belrovia.views.RemindDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.vr.MainActivity;
import tv.danmaku.ijk.media.vr.R;
import tv.danmaku.ijk.media.vr.VideoPlayerActivity;
import tv.danmaku.ijk.media.vr.XGApplication;
import tv.danmaku.ijk.media.vr.XGConstant;

public class AlreadyDownFragment extends BaseFragment
{
	private static String TAG = "AlreadyDownFragment";

	/**
	 * This is set in onAttach, which runs before onCreate, so it is ready when the receiver is
	 * registered and the list is loaded.
	 */
	private MainActivity mMainActivity;
	
	private ListView mListView;

	public MyAdapter mAdapter;

	/**
	 * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired,
	 * since unregistering a receiver that was never registered throws.
	 */
	public MyBroadCast mBroadCast;

	/** 数据集合 **/
	private List<Map<String, String>> mData;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mMainActivity = (MainActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mBroadCast = new MyBroadCast();
		IntentFilter intentFilter = new IntentFilter(Cache.broad_alreadyDown);
		mMainActivity.registerReceiver(mBroadCast, intentFilter);

		// getView reads the keys url, info and title from each map, and the broadcast receiver
		// replaces the whole list.
		mData = XGUtil.loadCacheList(mMainActivity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View parentView = inflater.inflate(R.layout.fragment_history,
				container, false);

		XGUtil.loadHistoryList(mMainActivity);

		mListView = (ListView) parentView
				.findViewById(R.id.fragment_history_lv);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);

		return parentView;
	}

	/**
	 * Every call reads the current mData field, so after the receiver swaps in a new list,
	 * notifyDataSetChanged is enough to show it.
	 */
	public class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{

			ViewHolder mHolder = null;
			if (convertView == null)
			{
				convertView = View.inflate(mMainActivity,
						R.layout.item_history, null);
				mHolder = new ViewHolder();
				mHolder.layout_delete = (LinearLayout) convertView
						.findViewById(R.id.item_history_delete);
				mHolder.time = (TextView) convertView
						.findViewById(R.id.item_history_playtime);
				mHolder.title = (TextView) convertView
						.findViewById(R.id.item_history_title);
				mHolder.layout_play = (Button) convertView
						.findViewById(R.id.item_history_play);
				convertView.setTag(mHolder);
			} else
			{
				mHolder = (ViewHolder) convertView.getTag();
				convertView.setTag(mHolder);
			}

			/** holder的设置 **/
			final Map<String, String> mapData = mData.get(position);
			// The address is kept on the holder, which recycled rows share, so the click listeners
			// read whatever address was last bound to this row view.
			mHolder.address = mapData.get("url");
			mHolder.time.setText(mapData.get("info"));
			mHolder.title.setText(mapData.get("title"));

			final ViewHolder holder = mHolder;

			mHolder.layout_delete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					new RemindDialog.Builder(mMainActivity).setTitle("提示")
							.setMessage("确定删除该记录吗?")
							.setNegtive("取消", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							}).setPositive("删除", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
									try
									{
										// The engine is told first. If getBytes("GBK") throws
										// UnsupportedEncodingException, the list stays untouched
										// and a toast is shown instead.
										XGApplication.getp2p().P2Pdoxdel(
												holder.address.getBytes("GBK"));
										mData.remove(position);

										XGUtil.saveCacheList(mData,
												mMainActivity);

										mAdapter.notifyDataSetChanged();
									} catch (UnsupportedEncodingException e)
									{
										UIHelper.ToastMessage(mMainActivity,
												"操作失败，发生异常，请退出重新进入");
										e.printStackTrace();
									}
								}
							}).createDialog().show();
				}
			});
			mHolder.layout_play.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					playXG(holder.address, Code.SEARCHFFRAGMENT_CODE,
							mapData.get("title"));
				}

			});
			return convertView;
		}

		/**
		 * Formats seconds as a position label: 3725 gives hh 1, mm 2 and ss 5, so "第1时2分5秒处"; 60
		 * stays in seconds; 3600 gives "第60分0秒处"; 86400 or more returns null.
		 */
		private String caluteTime(int time)
		{
			String s = null;
			if (time <= 60)
			{
				s = "第" + time + "秒处";
			} else if (time <= 3600)
			{
				int mm = time / 60;
				int ss = time % 60;
				s = "第" + mm + "分" + ss + "秒处";
			} else if (time < 24 * 3600)
			{
				int hh = time / 3600;
				int mm = time % 3600 / 60;
				int ss = time % 3600 % 60;
				s = "第" + hh + "时" + mm + "分" + ss + "秒处";
			}
			return s;
		}

		class ViewHolder
		{
			public String address;
			public LinearLayout layout_delete;
			public TextView time;
			public Button layout_play;
			public TextView title;
		}
	}

	public void playXG(final String url, final int code, String title)
	{
		try
		{
			String allurl = URLDecoder.decode(url, "UTF-8");
			Log.v("chuifeng", "allurl---" + allurl);

			String adurl = XGConstant.AdUrl;
			String referurl = "xghome://home";
			String[] urls = allurl.split("\\|");
			if (urls.length == 3)
			{
				adurl = urls[1];
				referurl = urls[2];
			}
			String newurl = urls[0].replace("xg://", "ftp://");
			int tid = XGApplication.getp2p().P2Pdoxstart(newurl.getBytes("GBK"));
			XGApplication.tid = tid;
			Log.v("XGUtil", "playXG tid==" + tid);
			String currentUri = "http://127.0.0.1:8083/"
					+ Uri.parse(newurl).getLastPathSegment();

			Intent vintent = new Intent(mMainActivity,
					VideoPlayerActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("uri", currentUri);
			mBundle.putString("refer", referurl);
			mBundle.putString("ad", adurl);
			mBundle.putString("newurl", newurl);
			mBundle.putString("title", title);
			Log.v("XGUtil", currentUri + "..." + referurl + "..." + adurl);

			vintent.putExtras(mBundle);
			startActivityForResult(vintent, code);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		mMainActivity.unregisterReceiver(mBroadCast);
	}

	public class MyBroadCast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.v(TAG, "MyBroadCast");

			// Reloads the whole cache list from storage instead of patching it, then redraws the
			// rows.
			mData = XGUtil.loadCacheList(mMainActivity);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return sends Cache.broad_history, the action that HistoryRecordFragment
		// listens for to reload its list.
		if (resultCode == Activity.RESULT_OK)
		{
			mMainActivity.sendBroadcast(new Intent(Cache.broad_history));
		}
	}
}
