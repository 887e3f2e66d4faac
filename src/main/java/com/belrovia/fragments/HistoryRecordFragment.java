/*
 * Lists play-history entries from XGUtil's history list; each row shows the title and the saved
 * play position. Deleting asks for confirmation, then removes the entry and saves the list.
 * Playing first calls XGUtil.stopTask and then launches VideoPlayerActivity through playXG. The
 * list is reloaded when Cache.broad_history is broadcast and whenever the player returns. On that
 * return the fragment also broadcasts Cache.broad_offLine with type 1 and sets
 * XGApplication.threadRun. The host must be a MainActivity.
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

import com.belrovia.Util.XGUtil;
import com.belrovia.cache.Cache;
import com.belrovia.entity.Code;
import com.belrovia.views.RemindDialog;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.vr.MainActivity;
import tv.danmaku.ijk.media.vr.R;
import tv.danmaku.ijk.media.vr.VideoPlayerActivity;
import tv.danmaku.ijk.media.vr.XGApplication;
import tv.danmaku.ijk.media.vr.XGConstant;

public class HistoryRecordFragment extends BaseFragment
{
	private static String TAG = "HistoryRecordFragment";

	private MainActivity mMainActivity;

	private ListView mListView;

	public MyAdapter mAdapter;

	private MyBroadCast mBroadCast;

	/** 数据集合 **/
	private List<Map<String, String>> mData;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mMainActivity = (MainActivity) activity;
		
		// The list is loaded in onAttach, before onCreateView builds the adapter, so getCount
		// reads a list that has already been assigned.
		mData = XGUtil.loadHistoryList(mMainActivity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mBroadCast = new MyBroadCast();
		IntentFilter intentFilter = new IntentFilter(Cache.broad_history);
		// Paired with unregisterReceiver in onDestroy.
		mMainActivity.registerReceiver(mBroadCast, intentFilter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View parentView = inflater.inflate(R.layout.fragment_history,
				container, false);

		mListView = (ListView) parentView.findViewById(R.id.fragment_history_lv);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);

		return parentView;
	}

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
			// A new row looks up its views once and keeps them in a ViewHolder tag; a recycled row
			// reuses that holder.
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
				mHolder.layout_play=(Button) convertView.findViewById(R.id.item_history_play);
				convertView.setTag(mHolder);
			} else
			{
				mHolder = (ViewHolder) convertView.getTag();
				convertView.setTag(mHolder);
			}

			/** holder的设置 **/
			final Map<String, String> mapData = mData.get(position);
			mHolder.address = mapData.get("url");
			// duration is stored as milliseconds text: "125000" gives 125 seconds, shown as
			// "第2分5秒处". A missing or non-numeric value makes Integer.parseInt throw.
			String dur = mapData.get("duration");
			int duration = Integer.parseInt(dur);
			duration = duration / 1000;
			mHolder.time.setText("播放位置:" + caluteTime(duration));
			mHolder.title.setText(mapData.get("title"));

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
									// Unlike AlreadyDownFragment, this removal touches only the
									// saved list and not the engine.
									mData.remove(position);

									XGUtil.saveHistoryList(mData,
											mMainActivity);

									mAdapter.notifyDataSetChanged();
								}
							}).createDialog().show();
				}
			});
			
		
			
			// The listener reads the address from this holder at click time, and each getView
			// rebinds it for recycled rows.
			final ViewHolder holder = mHolder;
			
	
			mHolder.layout_play.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// XGUtil.stopTask is called before playXG starts a new engine task.
					XGUtil.stopTask(mMainActivity);
					playXG(holder.address, Code.SEARCHFFRAGMENT_CODE,mapData.get("title"));
				}
				
			});
			return convertView;
		}

		/**
		 * Up to 60 seconds stays in seconds, up to 3600 uses minutes and seconds (3600 gives
		 * "第60分0秒处"), and under 86400 uses hours, minutes and seconds. Larger values return null,
		 * so the label reads "播放位置:null".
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

	public class MyBroadCast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Replaces the list from storage and redraws; mAdapter is assigned in onCreateView, so
			// that method must have run before this.
			mData = XGUtil.loadHistoryList(mMainActivity);
			
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mMainActivity.unregisterReceiver(mBroadCast);
	}
	
	public void playXG(final String url, final int code,String title)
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

			Intent vintent = new Intent(mMainActivity, VideoPlayerActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("uri", currentUri);
			mBundle.putString("refer", referurl);
			mBundle.putString("ad", adurl);
			mBundle.putString("newurl", newurl);
			mBundle.putString("title",title);
			Log.v("XGUtil", currentUri + "..." + referurl + "..." + adurl);

			vintent.putExtras(mBundle);
			startActivityForResult(vintent, code);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on every return whatever the resultCode, unlike AlreadyDownFragment, which acts
		// only on RESULT_OK.
		mData = XGUtil.loadHistoryList(mMainActivity);
		mAdapter.notifyDataSetChanged();
		
		Intent intent = new Intent(Cache.broad_offLine);
		intent.putExtra("type", 1);
		mMainActivity.sendBroadcast(intent);
		XGApplication.threadRun = true;
	}
}
