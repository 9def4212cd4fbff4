package com.eldenix.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkJSResult<T> {
	
	public static final int RESULT_CODE_NO_SUCH_METHOD = -1;
	public static final int RESULT_CODE_FAIL = 0;
	public static final int RESULT_CODE_SUCCESS = 1;
	public static final String RESULT_MSG_NO_SUCH_METHOD = "no such method!";
	public JSONObject resultObj = new JSONObject();
	public int code;
	public String message = "success";
	public T data;

	/**
	 * Changes this result in place and returns it, so the caller's object now reports code -1.
	 */
	public SdkJSResult getNoSuchMethodResult(String methodName){

		this.code = RESULT_CODE_NO_SUCH_METHOD;
		this.message = RESULT_MSG_NO_SUCH_METHOD + " , methodName:" + methodName;

		return this;
	}

	@Override
	public String toString() {
		
		// Writes code, msg and data into resultObj. Each call overwrites those keys, and a null
		// data removes the "data" key.
		try {
			resultObj.put("code", code);
			resultObj.put("msg", message);
			resultObj.put("data", data);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		return resultObj.toString();
	}
}
