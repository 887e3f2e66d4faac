/*
 * Shows the saved offline download tasks as a list of string maps and lets the user start, pause,
 * delete or play each one through the P2P engine. A background thread wakes once a second. While
 * the app-wide XGApplication.threadRun flag is set, it posts a message to a handler that refreshes
 * the active task's visible row from the engine's downloaded and total sizes. It also stops all
 * downloads when wifi is off. The active task lives in static XGApplication fields (isDownTask,
 * downTaskUrl, downTaskPosition, threadRun), which every start, pause, delete, finish and stop
 * path updates together, and each list change is saved with XGUtil.saveList. A receiver registered
 * in onCreate and unregistered in onDestroy stops the task or reloads the list on request.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrovia.Util.FileUtil;
import com.belrovia.Util.SDUtils;
import com.belrovia.Util.UIHelper;
import com.belrovia.Util.XGUtil;
import com.belrovia.cache.Cache;
import com.belrovia.entity.Code;
import com.belrovia.p2p.P2PClass;
import com.belrovia.views.RemindDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.vr.MainActivity;
import tv.danmaku.ijk.media.vr.R;
import tv.danmaku.ijk.media.vr.VideoPlayerActivity;
import tv.danmaku.ijk.media.vr.XGApplication;
import tv.danmaku.ijk.media.vr.XGConstant;

public class OffLineDownFragment extends BaseFragment {

    /**
     * Message code that the polling thread posts and the update handler matches.
     */
    private static final int MSG_UPDATE_TASK = 4;
    private String TAG = "OffLineDownFragment";
    /**
     * Each map holds string values under the keys tid, url, title, info, speed_info, percent
     * (0–1000 scale) and running ("started", "stopped" or "finished").
     */
    public List<Map<String, String>> mData;// 包含数据（标题，地址等）
    public MyAdapter mAdapter;
    public ListView mListView;
    private MainActivity mMainActivity;
    private MyBroadCast mBroadCast;
    public boolean isInit = false;
    private int currentTid = -1;
    private String currentAddress = null;
    public boolean flag = false;
    /**
     * Downloaded and total bytes from the latest poll; the pause and stop paths reuse them, so
     * they write whatever the last poll read.
     */
    private long dsize = 0;
    private long fsize = 0;
    private long tsize = 0;
    private long totalSize = 0;
    /**
     * Set false on the main thread in onDestroy and read by the polling thread; volatile makes
     * that write visible to the loop.
     */
    private volatile boolean threadRun = true;
    private TextView notice_tv;
    public int position;
    private int currentPosition;

    public List<MyAdapter.ViewHolder> mHolderArrayList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is loaded here, before onCreateView builds the adapter that reads it.
        mData = XGUtil.loadList(mMainActivity);
        mBroadCast = new MyBroadCast();
        IntentFilter intentFilter = new IntentFilter(Cache.broad_offLine);
        // Registered on the activity, not the fragment, so onDestroy must unregister it.
        mMainActivity.registerReceiver(mBroadCast, intentFilter);
        totalSize = SDUtils.getSDTotalSize(mMainActivity);
        // One polling thread per onCreate; it runs until onDestroy clears threadRun.
        startThread();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_offline, container, false);
        initListView(parentView);
        Log.v(TAG, "onCreateView()");

        return parentView;
    }

    private void initListView(View parentView) {
        mListView = (ListView) parentView.findViewById(R.id.fragment_offline_lv);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        notice_tv = (TextView) parentView.findViewById(R.id.fragment_offline_tv);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
    }

    /**
     * Built with no Looper argument, so it runs handleMessage on the Looper of the thread that
     * constructs the fragment; that is what lets the update touch list views.
     */
    public Handler mUpdateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // The row to refresh is read from the global downTaskPosition, not from the
                // message.
                case MSG_UPDATE_TASK:

                    Log.v(TAG, "MSG_UPDATE_TASK");
                    updateProgressPartly(XGApplication.downTaskPosition);
                    break;
                default:
                    break;
            }
        }
    };

    /*
     * 执行任务进度更新
     */
    private void updateProgressPartly(int position) {
        // Only rows on screen are touched. getChildAt counts from the first visible row, so with
        // first visible 3 and position 5 the child index is 2. A position of -1 (no active task)
        // always fails the range check and returns.
        Log.v(TAG, "taskPosition == " + position);
        int firstVisiblePos = mListView.getFirstVisiblePosition();
        int lastVisiblePos = mListView.getLastVisiblePosition();

        if (position < firstVisiblePos || position > lastVisiblePos) {
            return;
        }

        View view = mListView.getChildAt(position - firstVisiblePos);

        // Rows whose tag is not a ViewHolder are skipped; the holder supplies the engine tid bound
        // in getView.
        if (view.getTag() instanceof MyAdapter.ViewHolder) {
            MyAdapter.ViewHolder vh = (MyAdapter.ViewHolder) view.getTag();
            int tid = vh.tid;
            dsize = XGApplication.getp2p().P2Pgetdownsize(tid);
            fsize = XGApplication.getp2p().P2Pgetfilesize(tid);
            Log.v(TAG, "speed_info==" + dsize + "/" + fsize + "..." + XGApplication.getp2p().P2Pgetspeed(tid));
            // A zero total means the size is not known yet, so it is never treated as finished.
            if (dsize == fsize && fsize != 0) {
                flag = false;
                currentPosition = -1;

                // Clearing the shared state stops the polling loop from posting further updates.
                XGApplication.downTaskUrl = null;
                XGApplication.isDownTask = false;
                XGApplication.downTaskPosition = -1;
                XGApplication.threadRun = false;

                Map<String, String> currentData = mData.get(position);
                currentData.put("speed_info", "下载完成");
                currentData.put("running", "finished");
                currentData.put("info", FileUtil.getSize(dsize) + "/" + FileUtil.getSize(fsize));
                // 1000 is full on the per-mille scale; tid -1 marks the entry as no longer tied to
                // an engine task.
                currentData.put("percent", 1000 + "");
                currentData.put("tid", -1 + "");

                // The finished entry is appended to the cache list before it leaves mData, and
                // both lists are saved.
                ArrayList<Map<String, String>> mCacheData = XGUtil.loadCacheList(mMainActivity);
                mCacheData.add(currentData);
                XGUtil.saveCacheList(mCacheData, mMainActivity);

                mData.remove(currentData);
                this.mAdapter.notifyDataSetChanged();
                XGUtil.saveList(mData, mMainActivity);

                // Other screens learn about the finished file through this broadcast.
                mMainActivity.sendBroadcast(new Intent(Cache.broad_alreadyDown));
                return;
            } else {
                vh.speed_info.setText(FileUtil.getSize(XGApplication.getp2p().P2Pgetspeed(tid)) + "/s");
                // Guards the division below. Example: dsize 3 MB and fsize 12 MB give 1000*3/12 =
                // 250, a quarter of the bar.
                if (fsize == 0) {
                    fsize = 1;
                }
                vh.percent.setProgress((int) (1000 * dsize / fsize));
                vh.info.setText(FileUtil.getSize(dsize) + "/" + FileUtil.getSize(fsize));
            }
        }
    }

    private void startThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first poll waits two seconds; each later one waits one second.
                    Thread.sleep(2000);
                    while (threadRun) {

                        // Nothing is posted while no task is flagged as running, and wifi is only
                        // checked during that time.
                        if (XGApplication.threadRun) {
                            mUpdateHandler.obtainMessage(MSG_UPDATE_TASK).sendToTarget();

                            if (!P2PClass.isWifiConnected(mMainActivity) ) {
                                XGUtil.stopAll(mMainActivity);
                            }
                        }
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "onActivityResult");
        // After the player returns, the list is reloaded from storage. threadRun is set so polling
        // resumes; it does nothing if downTaskPosition is -1.
        mData = XGUtil.loadList(mMainActivity);
        Log.v(TAG, "mData size--" + mData.size());
        this.mAdapter.notifyDataSetChanged();
        XGApplication.threadRun = true;
        // 更新历史记录
        mMainActivity.sendBroadcast(new Intent(Cache.broad_history));
    }

    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            Log.v(TAG, "getItem()--" + position);
            // Returns the boxed position rather than the row's map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.v(TAG, "getView()---" + position);
            ViewHolder mHolder;

            // New rows get a holder stored as their tag; recycled rows reuse it, so the views are
            // looked up once per row view.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.item_offline, parent, false);
                mHolder.layout_cover = (Button) convertView.findViewById(R.id.item_offline_layoutcover);
                mHolder.title = (TextView) convertView.findViewById(R.id.item_offline_name);
                mHolder.percent = (ProgressBar) convertView.findViewById(R.id.item_offline_progress);
                mHolder.layout_run = (LinearLayout) convertView.findViewById(R.id.item_offline_layoutrun);
                mHolder.iv_run = (ImageView) convertView.findViewById(R.id.item_offline_ivrun);
                mHolder.tv_run = (TextView) convertView.findViewById(R.id.item_offline_tvrun);
                mHolder.layout_delete = (LinearLayout) convertView.findViewById(R.id.item_offline_layoutdelete);
                mHolder.speed_info = (TextView) convertView.findViewById(R.id.item_offline_speed);
                mHolder.info = (TextView) convertView.findViewById(R.id.item_offline_free);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
                convertView.setTag(mHolder);
            }
            final Map<String, String> mapData = mData.get(position);
            // Both tid and percent must be numeric strings; a missing or non-numeric value makes
            // Integer.valueOf throw NumberFormatException.
            int tid = Integer.valueOf(mapData.get("tid"));
            mHolder.tid = tid;
            mHolder.position = position;
            mHolder.address = mapData.get("url");
            mHolder.title.setText(mapData.get("title"));
            mHolder.info.setText(mapData.get("info"));
            mHolder.speed_info.setText(mapData.get("speed_info"));
            mHolder.percent.setProgress(Integer.valueOf(mapData.get("percent")));
            // Captured at bind time. The listeners act on this snapshot, which is why every state
            // change calls notifyDataSetChanged to rebind.
            final String runState = mapData.get("running");
            if (runState.equals("stopped")) {
                mHolder.iv_run.setBackgroundResource(R.drawable.icon_play);
                mHolder.tv_run.setText("开始下载");
            } else if (runState.equals("started")) {
                mHolder.iv_run.setBackgroundResource(R.drawable.icon_pause);
                mHolder.tv_run.setText("暂停下载");
            }

            final ViewHolder holder = mHolder;// 在匿名内部类中使用
            // 开始/暂停监听事件
            mHolder.layout_run.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is sent to the engine as GBK bytes, as in every other P2P call here.
                    if (runState.equals("started")) {// 暂停下载
                        try {
                            XGApplication.getp2p().P2Pdoxpause(holder.address.getBytes("GBK"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        XGApplication.downTaskUrl = null;
                        currentPosition = -1;

                        XGApplication.isDownTask = false;
                        XGApplication.downTaskPosition = -1;
                        XGApplication.threadRun = false;

                        Map<String, String> data = mData.get(position);
                        data.put("running", "stopped");
                        data.put("speed_info", "--KB/s");
                        // Sizes come from the last poll of the active task. Example: 250 of 1000
                        // bytes gives percent "250".
                        data.put("info", FileUtil.getSize(dsize) + "/" + FileUtil.getSize(fsize));
                        if (fsize == 0) {
                            data.put("percent", "0");
                        } else {
                            data.put("percent", (int) (1000 * dsize / fsize) + "");
                        }
                        XGUtil.saveList(mData, mMainActivity);
                        mAdapter.notifyDataSetChanged();
                    } else if (runState.equals("stopped")) {// 开始下载
                        try {
                            // If another task is active, it is paused and its row marked stopped
                            // first, so starting a row switches downloads instead of adding one.
                            if (XGApplication.isDownTask ) {

                                // 先将正在下载的任务暂停
                                XGApplication.getp2p().P2Pdoxpause(XGApplication.downTaskUrl.getBytes("GBK"));
                                // 更新暂停按钮
                                Map<String, String> beforeData = mData.get(XGApplication.downTaskPosition);
                                beforeData.put("running", "stopped");
                                beforeData.put("speed_info", "--KB/s");
                                beforeData.put("info", FileUtil.getSize(dsize) + "/" + FileUtil.getSize(fsize));
                                if (fsize == 0) {
                                    beforeData.put("percent", "0");
                                } else {
                                    beforeData.put("percent", (int) (1000 * dsize / fsize) + "");
                                }
                            }
                            Log.v(TAG, "downTaskUrl==" + XGApplication.downTaskUrl + "..." + holder.address);

                            // 开始下载当前点击的任务
                            XGApplication.getp2p().P2Pdoxdownload(holder.address.getBytes("GBK"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Records the clicked row as the active task; setting threadRun makes the
                        // polling thread start posting updates for it.
                        currentPosition = position;

                        XGApplication.downTaskUrl = holder.address;
                        XGApplication.threadRun = true;
                        XGApplication.downTaskPosition = position;
                        flag = true;
                        XGApplication.isDownTask = true;
                        // 更新按钮状态
                        mData.get(position).put("running", "started");
                        mAdapter.notifyDataSetChanged();
                        XGUtil.saveList(mData, mMainActivity);
                    }
                }
            });

            // 删除任务对话框
            mHolder.layout_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new RemindDialog.Builder(mMainActivity).setTitle("提示").setMessage("确定删除该记录吗?")
                            .setNegtive("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositive("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    try {
                                        Log.v(TAG, holder.address + "..." + XGApplication.downTaskUrl + ".."
                                                        + XGApplication.isDownTask
                                        );
                                        // Deleting the active task pauses it and clears all shared
                                        // state, which stops polling.
                                        if (XGApplication.isDownTask && holder.address.equals(XGApplication.downTaskUrl)) {
                                            XGApplication.getp2p().P2Pdoxpause(XGApplication.downTaskUrl.getBytes("GBK"));

                                            flag = false;
                                            currentPosition = -1;
                                            XGApplication.downTaskUrl = null;
                                            XGApplication.downTaskPosition = -1;
                                            XGApplication.threadRun = false;
                                            XGApplication.isDownTask = false;

                                        } else if (XGApplication.isDownTask && position < XGApplication.downTaskPosition) {
                                            XGApplication.downTaskPosition--;
                                        }

                                        mData.remove(position);

                                    } catch (UnsupportedEncodingException e) {
                                        Log.v(TAG, "UnsupportedEncodingException");
                                        e.printStackTrace();
                                    }
                                    try {
                                        // The engine delete runs for every removed row, active or
                                        // not; an encoding failure shows a toast instead.
                                        XGApplication.getp2p().P2Pdoxdel(holder.address.getBytes("GBK"));
                                    } catch (UnsupportedEncodingException e) {
                                        UIHelper.ToastMessage(mMainActivity, "删除文件失败");
                                        e.printStackTrace();
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    XGUtil.saveList(mData, mMainActivity);
                                }
                            }).createDialog().show();
                }
            });

            // 播放监听事件
            mHolder.layout_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any running download is paused before playback starts.
                    if (XGApplication.isInit && XGApplication.isDownTask) {
                        stopTask();
                    }
                    playXG(holder.address, Code.SEARCHFFRAGMENT_CODE, mapData.get("title"));
                    
                }
            });

            return convertView;
        }

        /**
         * tid, position and address are refreshed on every bind, so a recycled row always reports
         * the task it now shows.
         */
        public final class ViewHolder {
            public Button layout_cover;// 图标/封面
            public LinearLayout layout_run;
            public LinearLayout layout_delete;
            public ImageView iv_cover;
            public TextView title;// 标题
            public TextView speed_info;// 速度
            public TextView info;// 进度
            public ProgressBar percent;// 进度条
            public ImageView iv_run;
            public TextView tv_run;
            public Button deleteBtn;
            public Button runBtn;
            public Button playBtn;			
			public boolean running;
			public String address;
            public int tid;
            public int position;

        }
    }

    /**
     * 请求播放新的视频文件
     * 
     * @param url 视频播放地址
     */
    public void playXG(String url, int requestCode, String title) {
        try {
            String allurl = URLDecoder.decode(url, "UTF-8");
            Log.v("chuifeng", "allurl---" + allurl);
            String adurl = null;
            String referurl = "xghome://home";
            adurl = XGConstant.AdUrl;
            // The pipe is escaped because split takes a regex, where "|" alone means alternation.
            String[] urls = allurl.split("\\|");
            if (urls.length == 3) {
                adurl = urls[1];
                referurl = urls[2];
            }
            String newurl = urls[0].replace("xg://", "ftp://");

            // The engine task id is stored globally for the player's use.
            int tid = XGApplication.getp2p().P2Pdoxstart(newurl.getBytes("GBK"));
            XGApplication.tid = tid;
            Log.v("XGUtil", "playXG tid==" + tid);
            // The player is given a localhost HTTP URL ending in the file's last path segment, for
            // example a.mp4.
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
            // Started for a result so that onActivityResult reloads the list and resumes polling
            // afterwards.
            startActivityForResult(vintent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止当前正在执行的任务
     */
    public void stopTask() {
        try {
            // Expects an active task: downTaskUrl and downTaskPosition must both be set.
            XGApplication.getp2p().P2Pdoxpause(XGApplication.downTaskUrl.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The list is reloaded from storage before the row is marked, so the stored copy is what
        // gets updated and saved.
        mData = XGUtil.loadList(mMainActivity);
        Map<String, String> beforeData = mData.get(XGApplication.downTaskPosition);
        beforeData.put("running", "stopped");
        beforeData.put("speed_info", "--KB/s");
        beforeData.put("info", FileUtil.getSize(dsize) + "/" + FileUtil.getSize(fsize));
        if (fsize == 0) {
            beforeData.put("percent", "0");
        } else {
            beforeData.put("percent", (int) (1000 * dsize / fsize) + "");
        }
        XGApplication.isDownTask = false;
        XGApplication.downTaskUrl = null;
        XGApplication.threadRun = false;
        XGApplication.downTaskPosition = -1;
        flag = false;
        // 保存列表
        XGUtil.saveList(mData, mMainActivity);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate; clearing threadRun ends the polling loop after
        // its current sleep.
        mMainActivity.unregisterReceiver(mBroadCast);
        flag = false;
        threadRun = false;
    }

    public class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {

            // Type 0 stops the active task, type 1 reloads the list; any other value, or no extra
            // (-1), is ignored.
            int type = data.getIntExtra("type", -1);
            if (type == 0) {
                stopTask();
            } else if (type == 1) {
                mData = XGUtil.loadList(mMainActivity);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
