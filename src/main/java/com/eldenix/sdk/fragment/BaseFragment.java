/*
 * Inflates the layout named by the LAYOUT_NAME argument on the first onCreateView and keeps it in
 * mContentView, so later calls return that same view. initView runs only on that first inflation,
 * while initViewData runs on every call.
 */
package com.eldenix.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldenix.sdk.utils.util.ResourceMan;

public class BaseFragment extends Fragment implements View.OnClickListener {

	protected View mContentView;
	
	public static final String LAYOUT_NAME = "LAYOUT_NAME";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mContentView == null) {
			int layoutId = ResourceMan.getLayoutId(getActivity(), getArguments().getString(LAYOUT_NAME));
			mContentView = inflater.inflate(layoutId, container, false);
			initView();
		} 
		initViewData();
		return mContentView ; 
	}
	
	public void initViewData(){}
	
	public void initView(){}
	
	@Override
	public void onClick(View v) {
		
	}
}
