/*
 * Base fragment that implements the click and request-result callbacks with empty bodies, so
 * subclasses override only the callbacks they need.
 */
package com.belrovia.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.belrovia.Util.MyRequestCallBack;

public class BaseFragment extends Fragment implements View.OnClickListener,
		MyRequestCallBack.SuccessResult
{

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
