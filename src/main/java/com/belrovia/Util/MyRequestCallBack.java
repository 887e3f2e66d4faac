/*
 * Adapts an xUtils string request callback to a SuccessResult implemented by the creating Activity
 * or fragment. It echoes back an int flag so that one handler can tell several requests apart.
 * onStart warns by toast when the network is down, and success forwards non-empty bodies. Failure
 * logs, notifies the handler, then always shows a toast.
 */
package com.belrovia.Util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belrovia.fragments.BaseFragment;

/**
 * Net module 's Response Handler
 */
public class MyRequestCallBack extends RequestCallBack<String> {
	public static final String TAG = MyRequestCallBack.class.getSimpleName();
	
	Activity context;
	/**
	 * Passed back unchanged to onSuccessResult and onFaileResult to identify which request
	 * finished.
	 */
	public int flag = 0;

	public boolean showProgress = false;
	public interface SuccessResult {
		public void onSuccessResult(String responseInfo, int flag);
		public void onFaileResult(String responseInfo,int flag);
	}

	private SuccessResult sr;

	public MyRequestCallBack(Activity context, int flag) {
		this.context = context;
		this.flag = flag;
		try {
			// A context that does not implement SuccessResult fails this cast, and it is rethrown
			// as a ClassCastException naming the context.
			this.sr = (SuccessResult) context;
		} catch (Exception ex) {
			throw new ClassCastException(context.toString() + " Must implent SuccessResult");
		}
	}
	public MyRequestCallBack(BaseFragment context, int flag) {
		// Toasts and the connectivity check use the fragment's Activity, which getActivity()
		// returns as null while the fragment is detached.
		this.context = context.getActivity();
		this.flag = flag;
		try {
			this.sr = (SuccessResult) context;
		} catch (Exception ex) {
			throw new ClassCastException(context.toString() + " Must implent SuccessResult");
		}
	}

	public MyRequestCallBack(Activity context, int flag, boolean showProgressDialog) {
		this(context, flag);
	}
	public MyRequestCallBack(BaseFragment context, int flag, boolean showProgressDialog) {
		this(context, flag);
		this.showProgress = showProgressDialog;
	}

	
	@Override
	public void onStart() {
		super.onStart();
		// Only warns the user. The request itself is not cancelled.
		if (!UIHelper.isNetworkConnected(context))
			UIHelper.ToastMessage(context, "网络无连接，请检查网络");
		
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		String str = responseInfo.result;
		Log.d(TAG, str);
		// A null or empty body reaches neither callback, so the handler hears nothing for that
		// request.
		if ((sr != null) && !TextUtils.isEmpty(str))// 是否有相应的回调，和是否有返回值
			sr.onSuccessResult(str, flag);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		Log.d(TAG, error.getExceptionCode() + ":" + msg);
		
		// The handler is notified before the toast. The toast is then chosen by whether msg
		// contains 404, with any other failure getting the generic message.
		if(sr != null)
			sr.onFaileResult(msg,flag);
		if (msg != null && msg.contains("404"))
			UIHelper.ToastMessage(context, "找不到地址");
		else
			UIHelper.ToastMessage(context, "网络服务异常");
	}
	
}
