/*
 * Splits a response object into a status code, a message and a data part, stored in whichever of
 * three fields fits its JSON type.
 */
package com.eldenix.sdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 接口返回的实体类
 */
public class ResultCode {

	public int code;
	public String msg;
	public JSONObject data;
	public JSONArray dataArray;
	public String dataStr;

	/**
	 * 构造，解析json并赋值
	 * */
	public ResultCode(JSONObject jsonObject) {
		try {
			code = jsonObject.optInt("status");
			msg = jsonObject.optString("message");
			// Missing data gives "" and leaves all three fields null. Text starting "{" fills
			// data, "[" fills dataArray, and other values such as 5 keep the raw text in dataStr.
			// Bad JSON is caught after code and msg are already set.
			String rawData = jsonObject.optString("data");
			if(rawData.isEmpty()){
				data = null;
			}else{
				Object value = new JSONTokener(rawData).nextValue();
				if(value instanceof JSONObject){
					data = (JSONObject) value;
				}else if(value instanceof JSONArray){
					dataArray = (JSONArray) value;
				}else{
					dataStr = rawData;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "ResultCode{" +
				"code:" + code +
				" , msg:'" + msg +
				" , data:" + data +
				" , dataArray:" + dataArray +
				" , dataStr:" + dataStr +
				'}';
	}
}
