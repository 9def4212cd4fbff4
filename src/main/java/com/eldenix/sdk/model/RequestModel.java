/*
 * Carries one request's URL, Android context, parameter map and loading-dialog settings from the
 * caller to the code that sends it. The constructors differ only in how the dialog fields start,
 * and every field stays mutable through setters.
 */
package com.eldenix.sdk.model;

import android.content.Context;

import com.eldenix.sdk.utils.util.ResourceMan;

import java.util.HashMap;

public class RequestModel {

	private String requestUrl;
	private Context mContext;
	/**
	 * Stays true unless the boolean constructor or setShowDialog turns it off.
	 */
	private boolean isShowDialog = true;
	private HashMap<String, Object> params;
	/**
	 * Stays null unless the model is built from a resource name or the text is set directly.
	 */
	private String loadingMsg;
	
	public RequestModel(String url, Context context,
			HashMap<String, Object> params){
		this.requestUrl = url;
		this.mContext = context;
		this.params = params;
	}
	
	
	
	/**
	 * Keeps the dialog on and fixes the loading text once, at construction; a later setLoadingMsg
	 * replaces it.
	 */
	public RequestModel(String url, Context context,
			HashMap<String, Object> params, String loadingMsgName){
		this.requestUrl = url;
		this.mContext = context;
		this.params = params;
		isShowDialog = true;
		// The loading message is looked up by its string resource name through ResourceMan, so
		// context must not be null here.
		loadingMsg = context.getResources().getText(
				ResourceMan.getStringId(context,loadingMsgName)).toString();
	}
	
	public RequestModel(String url, Context context,
			HashMap<String, Object> params, boolean isShowDialog){
		this.requestUrl = url;
		this.mContext = context;
		this.params = params;
		this.isShowDialog = isShowDialog;
	}
	
	public Context getContext() {
		return mContext;
	}
	public void setContext(Context context) {
		this.mContext = context;
	}
	public boolean isShowDialog() {
		return isShowDialog;
	}
	public void setShowDialog(boolean isShowDialog) {
		this.isShowDialog = isShowDialog;
	}
	/**
	 * The map is returned as is, so changes the caller makes to it show in this model.
	 */
	public HashMap<String, Object> getParams() {
		return params;
	}
	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}
	public String getRequestUrl() {
		return requestUrl;
	}
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}
	public String getLoadingMsg() {
		return loadingMsg;
	}
	public void setLoadingMsg(String loadingMsg) {
		this.loadingMsg = loadingMsg;
	}
	
}
