/*
 * Handles callbacks from the WeChat SDK: login authorization, share results, mini-program launches
 * and messages opened from WeChat. onCreate and onNewIntent pass each intent to the SDK, which
 * calls onReq or onResp; onResp sends each response to the auth, mini-program or share handler.
 * The auth path checks the returned state against the one held by CWeiXin, then exchanges the code
 * through SDKSnsLogin and stores the refresh token it returns. CWeiXin's authType, state and
 * mUserinfo decide whether the result goes to a user-info request or to a normal login.
 */
package com.alritra.mahjong.main.wxapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alritra.gamecenter.android.third.CWeiXin;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app id comes from SDKWrapper config and is passed with signature checking off;
		// handleIntent then calls onReq or onResp on this activity.
		api = WXAPIFactory.createWXAPI(this, SDKWrapper.getInstance().getStringData("WXAPPID"), false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent; api must already exist from
		// onCreate.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Only show-message requests are acted on; other request types are ignored.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage msg = showReq.message;
		// The cast assumes the message carries an app-extend object; its extInfo is passed on
		// unchanged as the "app-parameter" extra.
		WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
		SDKLog.i("extraData============" + obj.extInfo);
		String parameter = obj.extInfo;

		Intent intent = new Intent();

		// The target is named by class string inside this app's own package, so renaming that
		// activity breaks this launch.
		ComponentName componentName = new ComponentName(getPackageName(), "com.alritra.main.EnterActivity");

		intent.putExtra("app-parameter", parameter);
		intent.setComponent(componentName);
		startActivity(intent);
		finish();
	}


	/**
	 * Reached for every response that is neither auth nor mini-program. It shows a toast for each
	 * errCode, then always passes the raw errCode to SDKCallBacks before finishing.
	 */
	public void onRespShare(BaseResp resp){
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			SDKToast.Toast("微信分享发送被拒绝");
			SDKLog.i("微信分享发送被拒绝");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			SDKToast.Toast("微信分享取消");
			SDKLog.i("微信分享取消");
			break;
		case BaseResp.ErrCode.ERR_OK:
			SDKToast.Toast("微信分享成功");
			SDKLog.i("微信分享成功");
			break;
		default:
			SDKToast.Toast("微信分享发送返回");
			SDKLog.i("微信分享发送返回");
			break;
		}

		SDKCallBacks.getIns().onWeixinCallback(resp.errCode);
		finish();
	}

	/**
	 * In user-info mode (isGetUserInfo true), a failure is reported to the stored user-info
	 * callback with code 1 and the activity finishes without a toast. Otherwise a failure reports
	 * loginFailed with code 2, and the result text is shown as a toast.
	 */
	public void onRespGetAuth(BaseResp resp){
		SDKLog.i("onRespGetAuth errCode=" + resp.errCode);
		String result;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "权限拒绝！";
			if (isGetUserInfo()) {
				SDKLog.i("getSnsUserInfo failed failed");
				getUserInfoCallback("授权失败");
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "用户取消！";
			if (isGetUserInfo()) {
				SDKLog.i("getSnsUserInfo cancel");
				getUserInfoCallback("用户取消");
			}
			break;
		case BaseResp.ErrCode.ERR_OK:
			result = "授权完成！";
			onRspOk(resp);
			break;
		default:
			result = "未知错误！！";
			if (isGetUserInfo()) {
				SDKLog.i("getSnsUserInfo failed unknown");
				getUserInfoCallback("授权失败");
			}
			break;
        }

		// isGetUserInfo is checked again after the switch, so it decides both the error callback
		// and how the activity ends.
		if (isGetUserInfo()) {
			finish();
		} else {
			if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
				LoginManager.getInstance().loginFailed(2, " 登陆失败");
			}

			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			finish();
		}
	}


	private void getUserInfoCallback(String msg){
		// Used only when isGetUserInfo has confirmed mUserinfo is non-null.
		GameUtilModel.USERINFO userinfo = CWeiXin.getInstance().mUserinfo;
		SDKLog.i("getUserInfoCallback ========:" + userinfo.callback);
		userinfo.callback.callback(1, msg);
	}


	private boolean isGetUserInfo(){
		// Both conditions are needed: the auth type must be exactly "getSnsUserInfo" and a
		// user-info record must already be held.
		return "getSnsUserInfo".equals(CWeiXin.getInstance().authType) && CWeiXin.getInstance().mUserinfo != null;
	}


	private void onRspOk(BaseResp resp){
		Bundle bundle = new Bundle();
		// The generic response is copied through a Bundle into a SendAuth.Resp so that its code
		// and state fields can be read.
		resp.toBundle(bundle);
		SendAuth.Resp authResp = new SendAuth.Resp(bundle);
		SDKLog.i("类型是：" + authResp.getType());
		// The state must match the one CWeiXin stored when the request was sent. Clearing it
		// straight away makes a second delivery of the same response fall to the
		// duplicate-callback log below.
		if (authResp.state.equals(CWeiXin.getInstance().getState())) {
			CWeiXin.getInstance().clearState();
			// 获取用户信息
			if (authResp.state.startsWith("getSnsUserInfo")) {
				Bundle bundleExt = new Bundle();
				bundleExt.putString("weixin_code", authResp.code);
				bundleExt.putString("weixin_appId", SDKWrapper.getInstance().getStringData("WXAPPID"));
                // The server receives the code prefixed with "wx.v2:", for example "wx.v2:abc",
                // and also gets the raw code and app id in the extras bundle.
                String openCode = "wx.v2:" + authResp.code;
				SDKSnsLogin.getIns().snsLogin(openCode, "", bundleExt, new SDKCallBack.Sns() {
					@Override
					public int callback(int resultCode, String msg) {
						// A resultCode of 0 means msg is JSON whose "result" object holds
						// refreshToken and the profile fields; any other code goes to the
						// user-info failure callback.
						switch (resultCode) {
						case 0:
							try {
								JSONObject jsonObject = new JSONObject(msg).optJSONObject("result");
								String refresh_token = jsonObject.optString("refreshToken");
								saveRefreshToken(refresh_token);
								GameUtilModel.USERINFO userinfo = CWeiXin.getInstance().mUserinfo;
								if (userinfo == null) {
									// When no record is held, a new one is built so the event
									// still carries the profile.
									userinfo = new GameUtilModel.USERINFO();
								}
								userinfo.platform = "weixin";
								userinfo.name = jsonObject.optString("snsName");
								userinfo.headurl = jsonObject.optString("snsPic").replace("\\/", "/") + ".jpg";
								// optInt falls back to 0, so a missing sex field becomes "0".
								userinfo.sex = String.valueOf(jsonObject.optInt("sex"));
								SDKLog.i("---name--" + userinfo.name + userinfo.headurl + userinfo.sex);
								// Subscribers to NET_SET_USERINFO receive the filled-in record.
								EventBus.publish("NET_SET_USERINFO", userinfo);

							} catch (JSONException e) {
								SDKLog.e(e.getMessage(), e);
							}
							break;
						default:
							if (isGetUserInfo()) {
								getUserInfoCallback("授权失败");
							}
							break;
						}

						return 17;
					}
				});
			}
			// 正常登录
			else {
				Bundle bundleExt = new Bundle();
				bundleExt.putString("weixin_code", authResp.code);
				bundleExt.putString("weixin_appId", SDKWrapper.getInstance().getStringData("WXAPPID"));
                String openCode = "wx.v2:" + authResp.code;
				SDKSnsLogin.getIns().snsLogin(openCode, "", bundleExt, new SDKCallBack.Sns() {
					@Override
					public int callback(int resultCode, String msg) {
						switch (resultCode) {
						case 0:
							try {
								// On a plain login only the refresh token is kept; profile fields
								// are ignored.
								JSONObject jsonObject = new JSONObject(msg).optJSONObject("result");
								String refresh_token = jsonObject.optString("refreshToken");
								saveRefreshToken(refresh_token);

							} catch (JSONException e) {
								SDKLog.e(e.getMessage(), e);
							}
							break;
						default:
							break;
						}
						return 18;
					}
				});
			}
		} else {
			SDKLog.e("微信登录重复回调!");
		}
    }

	private void handleException(Throwable throwable){
		int failCode;
		if (SDKWrapper.getInstance().handledNetworkError(throwable))
			failCode = 6;
		else
			failCode = 2;
		LoginManager.getInstance().loginFailed(failCode, "WeChat api called failed!\n" + throwable.toString());
	}

	private void saveRefreshToken(String value){
		// The key is the client id plus "_refresh_token" in prefs named after the package, so each
		// client id keeps its own token; apply writes in the background.
		SharedPreferences sp = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
		SDKLog.i("save refresh token:key:" + SDKWrapper.getInstance().getClientId() + "_refresh_token");
		sp.edit().putString(SDKWrapper.getInstance().getClientId() + "_refresh_token", value).apply();
	}

	private String getRefreshToken(){
		SharedPreferences sp = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
		return sp.getString(SDKWrapper.getInstance().getClientId() + "_refresh_token", "");
	}

	@Override
	public void onResp(BaseResp resp) {
		// Dispatch is by response type. Auth and mini-program responses are handled here, and
		// every other type is treated as a share result.
		if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
			SDKLog.i("授权！！");
			onRespGetAuth(resp);
		}else if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){  //打开微信小程序回调
			SDKLog.i("打开微信小程序 回调");
			WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
			String extraData =launchMiniProResp.extMsg;
			SDKLog.i("extraData"+extraData);
			finish();
		}

		else{
			onRespShare(resp);
		}
	}



}
