/*
 * Keeps one process-wide instance holding device, channel and game fields, plus login state and
 * the current SQUserInfo. initCellPhoneInfo fills the fields, and HttpRequestEntity reads them for
 * each request's common fields, sign and deviceinfo string. initCellPhoneInfo needs to run before
 * requests are built; until then the fields are null, except data_oaid, which starts as "". The
 * OAID arrives later through a callback, so requests made right after init may still carry the
 * empty value.
 */
package com.eldenix.sdk.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.eldenix.sdk.callback.CallbackManager;
import com.eldenix.sdk.network.NetworkUtils;
import com.eldenix.sdk.utils.third.OAIDManager;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.DeviceUUIDFactory;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.MacAddressUtil;

/**
 * 用户信息，获取后存入并维护该类
 *
 */
public class UserInformation {

	private static final String TAG = UserInformation.class.getSimpleName();
	//渠道唯一标识
	private String data_agent_id;
	//用户所属哪个渠道
	private String data_agent_pid;
	//大区唯一标识
	private String data_server_id;
	/**
	 * Volatile so that a thread seeing a non-null instance also sees it fully constructed under
	 * double-checked locking.
	 */
	private static volatile UserInformation instance;
	/**
	 * Empty array used only as the monitor in getInstance.
	 */
	private static byte[] lock = new byte[]{};
	/**
	 * Set by initCellPhoneInfo in whole seconds.
	 */
	private long tcStartupTime;	//app启动时间,精确到秒
	private long tcLoginTime;	//用户登录时间
	// 启动加载信息
	private String data_imei;// 手机IMEI号码
	private String data_android_id;// android 唯一识别
	private String data_language;// 语言
	private String data_net_type;// 网络类型
	private String data_mac;// MAC地址
	private String data_package_name;// 包名
	private String data_os_version;// 手机的系统版本
	/**
	 * Starts empty rather than null, so the deviceinfo string holds an empty slot until the OAID
	 * callback fills it.
	 */
	private String data_oaid = "";// 移动安全联盟 ID
	private String data_package_version;// app 版本
	private String data_phone_brand;// 手机品牌
	private String data_phone_manufacturer;// 手机制造商
	private String data_phone_model; // 手机型号
	private String data_sdk_version; // sdk 版本
	private String data_activation_code; // 激活码
	private String data_device_code; // 联合设备ID
	private String data_screen_resolution; // 屏幕分辨率
	private String data_game_id; // 游戏ID
	// 是否已登录
	private boolean isLogin = false;

	// 登录用户信息
	private SQUserInfo mUser;

	/**
	 * Checks once without the lock as a fast path, then again inside it, so two threads racing
	 * past the first check still create only one instance.
	 */
	public static UserInformation getInstance() {
		// 单例模式
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new UserInformation();
				}
			}
		}

		return instance;

	}

	public void initCellPhoneInfo(Context context) {
        Logger.i(TAG,"phone info start init");
		//读取manifest配置项
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			// String.valueOf turns meta-data stored as a number, such as 1001, into "1001". When
			// the key is absent only a toast is shown, and data_game_id keeps its prior value; on
			// a first run that is null, which then goes into gameid and the sign.
			if (bundle != null && bundle.containsKey("ELDENIX.SDK.GAMEID")) {
				data_game_id = String.valueOf(bundle.get("ELDENIX.SDK.GAMEID"));
			} else {
				CommonUtils.showToast(context,"请在AndroidManifest.xml中的[meta-data]配置" + "ELDENIX.SDK.GAMEID");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The failure is reported through callback 1 of CallbackManager, and collection of the
			// remaining fields still goes on.
			CallbackManager.getInstance().getCallback(1).onFailure(-10002,e.getMessage());
		}
		data_imei = CommonUtils.getDeviceId(context);
		data_package_name = context.getPackageName();
		data_android_id = CommonUtils.getAndroidID(context);
		data_language = CommonUtils.getSystemLanguage();
		String[] channel = CommonUtils.getChannel(context);
		// The first two entries are used as agent id and parent id, so the returned array needs at
		// least two elements.
		data_agent_id = channel[0];
		data_agent_pid = channel[1];
		// Fixed string, not read from the build.
		data_sdk_version = "1.0.1";
		data_mac = MacAddressUtil.getMacAddress(context);
		data_net_type = NetworkUtils.getNetWorkTypeName(context);
		data_os_version = CommonUtils.getOSVersion();
		data_package_version = CommonUtils.getVersionName(context);
		data_phone_brand = Build.BRAND;
		data_phone_manufacturer = Build.MANUFACTURER;
		String modelStr = Build.MODEL;
		// Spaces are removed, so a model "Pixel 7" becomes "Pixel7"; a null or empty model gives
		// "".
		data_phone_model = !TextUtils.isEmpty(modelStr) ? modelStr.replaceAll(" ", "") : ""; // remove space
		data_activation_code = DeviceUUIDFactory.getInstance(context).getDeviceUUID();
		data_device_code = CommonUtils.getUnionDeviceId(context);
		data_screen_resolution = CommonUtils.getScreenResolution(context);
		// The millisecond clock is divided by 1000, so 12345678 ms becomes 12345 s. The login time
		// is reset to 0 on each init.
		tcStartupTime = System.currentTimeMillis() / 1000;
		tcLoginTime = 0;
		// The lookup is asynchronous: the OAID is stored only when onReturnOAID runs, and on error
		// data_oaid keeps its earlier value.
		OAIDManager.getInstance(context).getDeviceIds(new OAIDManager.AppIdsUpdater() {
			@Override
			public void onReturnOAID(String aOAID) {
				UserInformation.this.setData_oaid(aOAID);
			}

			@Override
			public void onError(String errMsg) {
				Logger.e("get OAID error:" + errMsg);
			}
		});
	}


	public String getData_activation_code() {
		return data_activation_code;
	}

	public void setData_activation_code(String data_activation_code) {
		this.data_activation_code = data_activation_code;
	}

	public String getData_android_id() {
		return data_android_id;
	}

	public void setData_android_id(String data_android_id) {
		this.data_android_id = data_android_id;
	}

	public String getData_device_code() {
		return data_device_code;
	}

	public void setData_device_code(String data_device_code) {
		this.data_device_code = data_device_code;
	}

	public String getData_game_id() {
		return data_game_id;
	}

	public void setData_game_id(String data_game_id) {
		this.data_game_id = data_game_id;
	}

	public String getData_agent_id() {
		return data_agent_id;
	}

	public void setData_agent_id(String data_agent_id) {
		this.data_agent_id = data_agent_id;
	}

	public String getData_imei() {
		return data_imei;
	}

	public void setData_imei(String data_imei) {
		this.data_imei = data_imei;
	}

	public String getData_language() {
		return data_language;
	}

	public void setData_language(String data_language) {
		this.data_language = data_language;
	}

	public String getData_mac() {
		return data_mac;
	}

	public void setData_mac(String data_mac) {
		this.data_mac = data_mac;
	}

	public String getData_net_type() {
		return data_net_type;
	}

	public void setData_net_type(String data_net_type) {
		this.data_net_type = data_net_type;
	}

	public String getData_oaid() {
		return data_oaid;
	}

	/**
	 * Also called from the OAID callback in initCellPhoneInfo.
	 */
	public void setData_oaid(String data_oaid) {
		this.data_oaid = data_oaid;
	}

	public String getData_os_version() {
		return data_os_version;
	}

	public void setData_os_version(String data_os_version) {
		this.data_os_version = data_os_version;
	}

	public String getData_package_name() {
		return data_package_name;
	}

	public void setData_package_name(String data_package_name) {
		this.data_package_name = data_package_name;
	}

	public String getData_package_version() {
		return data_package_version;
	}

	public void setData_package_version(String data_package_version) {
		this.data_package_version = data_package_version;
	}

	public String getData_phone_brand() {
		return data_phone_brand;
	}

	public void setData_phone_brand(String data_phone_brand) {
		this.data_phone_brand = data_phone_brand;
	}

	public String getData_phone_manufacturer() {
		return data_phone_manufacturer;
	}

	public void setData_phone_manufacturer(String data_phone_manufacturer) {
		this.data_phone_manufacturer = data_phone_manufacturer;
	}

	public String getData_phone_model() {
		return data_phone_model;
	}

	public void setData_phone_model(String data_phone_model) {
		this.data_phone_model = data_phone_model;
	}

	public String getData_screen_resolution() {
		return data_screen_resolution;
	}

	public void setData_screen_resolution(String data_screen_resolution) {
		this.data_screen_resolution = data_screen_resolution;
	}

	public String getData_sdk_version() {
		return data_sdk_version;
	}

	public void setData_sdk_version(String data_sdk_version) {
		this.data_sdk_version = data_sdk_version;
	}

	/**
	 * The login flag and the user object are separate fields, and nothing here keeps them in step.
	 */
	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean login) {
		isLogin = login;
	}

	public SQUserInfo getmUser() {
		return mUser;
	}

	public void setmUser(SQUserInfo mUser) {
		this.mUser = mUser;
	}

	public long getTcLoginTime() {
		return tcLoginTime;
	}

	/**
	 * Stays 0 from initCellPhoneInfo until a caller stores a login time here.
	 */
	public void setTcLoginTime(long tcLoginTime) {
		this.tcLoginTime = tcLoginTime;
	}

	public long getTcStartupTime() {
		return tcStartupTime;
	}

	public void setTcStartupTime(long tcStartupTime) {
		this.tcStartupTime = tcStartupTime;
	}

	/**
	 * Sent as "puid" in every common request.
	 */
	public String getData_agent_pid() {
		return data_agent_pid;
	}

	public void setData_agent_pid(String data_agent_pid) {
		this.data_agent_pid = data_agent_pid;
	}

	public String getData_server_id() {
		return data_server_id;
	}

	/**
	 * initCellPhoneInfo leaves the server id unset, so it is filled only through this setter.
	 */
	public void setData_server_id(String data_server_id) {
		this.data_server_id = data_server_id;
	}
}
