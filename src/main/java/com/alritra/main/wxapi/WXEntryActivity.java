/*
 * Receives WeChat OpenSDK callbacks. Each delivered intent is routed into onReq or onResp, and
 * onResp dispatches by response type: auth, mini-program launch, or share. The auth path shares
 * state with the CWeiXin singleton through authType, mUserinfo and the pending request state.
 * onRspOk checks and clears that state, then exchanges the returned code through SDKSnsLogin. A
 * successful exchange stores the refresh token in package-named preferences. Profile fetches end
 * in an EventBus event or a failure callback on mUserinfo; logins end in LoginManager on failure.
 */
package com.alritra.main.wxapi;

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

/**
 * Callback target for WeChat OpenSDK auth, share, mini-program and show-message events. Share,
 * auth, mini-program and show-message handling end in finish(); an unhandled request type leaves
 * the activity open.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Assigned in onCreate; onNewIntent relies on it already being set, which holds because
     * onCreate runs first on each instance.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from SDKWrapper under "WXAPPID". The last argument, false, turns off
        // the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, SDKWrapper.getInstance().getStringData("WXAPPID"), false);
        // handleIntent parses the intent's extras and calls onReq or onResp on this object.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest delivery
        // instead of the launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        // The cast assumes the message carries a WXAppExtendObject; any other media type throws
        // ClassCastException here.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        SDKLog.i("extraData============"+obj.extInfo);
        String parameter=obj.extInfo;
        Intent intent = new Intent();
        // EnterActivity is named by a string, so renaming that class is not caught at compile
        // time. The extInfo text is forwarded unchanged as the "app-parameter" extra.
        ComponentName componentName = new ComponentName(getPackageName(),"com.alritra.main.EnterActivity");
        intent.putExtra("app-parameter", parameter);
        intent.setComponent(componentName);
        startActivity(intent);
        finish();
    }

    /**
     * 处理分享响应
     */
    public void onRespShare(BaseResp resp) {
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

        // Runs for every error code, after the toast, and hands the game the raw errCode so it can
        // tell success, cancel and denial apart.
        SDKCallBacks.getIns().onWeixinCallback(resp.errCode);
        finish();

    }

    /**
     * 处理授权响应
     */
    public void onRespGetAuth(BaseResp resp) {
        SDKLog.i("onRespGetAuth errCode=" + resp.errCode);
        String result;
        // For the non-OK codes, the game's user-info callback is told of the failure only when
        // isGetUserInfo holds. On ERR_OK nothing is reported here, because onRspOk delivers its
        // result later through the snsLogin callback.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "权限拒绝！";
                // 如果是获取信息的回调，则告诉游戏 授权失败
                if (isGetUserInfo()) {
                    SDKLog.i("getSnsUserInfo failed failed");
                    getUserInfoCallback("授权失败");
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "用户取消！";
                // 如果是获取信息的回调，则告诉游戏 用户取消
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
                // 如果是获取信息的回调，则告诉游戏 授权失败
                if (isGetUserInfo()) {
                    SDKLog.i("getSnsUserInfo failed unknown");
                    getUserInfoCallback("授权失败");// 统一授权失败
                }
                break;
        }

        //获取信息的回调
        if (isGetUserInfo()) {
            finish();
        } else {
            //只有微信登录获取token才走这里
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                LoginManager.getInstance().loginFailed(2, " 登陆失败");
            }
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * 授权失败回调游戏
     */
    private void getUserInfoCallback(String msg) {
        // Assumes mUserinfo is not null. Each caller checks isGetUserInfo first, and that check
        // requires a non-null mUserinfo. Code 1 passes msg as a failure.
        GameUtilModel.USERINFO userinfo = CWeiXin.getInstance().mUserinfo;
        SDKLog.i("getUserInfoCallback ========:" + userinfo.callback);
        userinfo.callback.callback(1, msg);
    }

    /**
     * 是否获取信息回调
     */
    private boolean isGetUserInfo() {
        // Both parts are needed: an authType of "getSnsUserInfo" with no mUserinfo object does not
        // count as a profile request.
        if ("getSnsUserInfo".equals(CWeiXin.getInstance().authType) && CWeiXin.getInstance().mUserinfo != null) {
            return true;
        }
        return false;
    }

    private void onRspOk(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Rebuilds the generic response as a SendAuth.Resp from its bundle so the code and state
        // fields can be read.
        SendAuth.Resp authResp = new SendAuth.Resp(bundle);
        SDKLog.i("类型是："+authResp.getType());
        // Compares the returned state with the one CWeiXin holds. On a mismatch the response is
        // logged and dropped, and no callback, event or login failure is raised.
        if (!authResp.state.equals(CWeiXin.getInstance().getState())) {
            SDKLog.e("微信登录重复回调!");
            return;
        }
        CWeiXin.getInstance().clearState();
        // Chooses the branch by the state prefix, not by authType. Both branches send the same
        // "wx.v2:" + code payload and differ only in what the callback does with the result.
        if (authResp.state.startsWith("getSnsUserInfo")) {//获取信息回调处理
            //获取用户信息
            Bundle extras = new Bundle();
            extras.putString("weixin_code", authResp.code);
            extras.putString("weixin_appId",SDKWrapper.getInstance().getStringData("WXAPPID"));
            SDKSnsLogin.getIns().snsLogin("wx.v2:" + authResp.code, "", extras, new SDKCallBack.Sns() {
                @Override
                public int callback(int result, String message) {
                    switch (result) {
                        case 0: {
                            try {
                                JSONObject o = new JSONObject(message);
                                JSONObject resultJson = o.optJSONObject("result");
                                String refresh_token = resultJson.optString("refreshToken");
                                // optString gives "" when "refreshToken" is missing, so an empty
                                // token is stored rather than skipped.
                                saveRefreshToken(refresh_token);

                                GameUtilModel.USERINFO userinfo = CWeiXin.getInstance().mUserinfo;
                                // A fresh object built here is published but not stored back on
                                // CWeiXin.
                                if (userinfo == null) {
                                    userinfo = new GameUtilModel.USERINFO();
                                }
                                //填充用户信息
                                userinfo.platform = "weixin";
                                userinfo.name = resultJson.optString("snsName");
                                //去掉头像链接中转义的斜杠
                                userinfo.headurl = resultJson.optString("snsPic").replace("\\/", "/") + ".jpg";
                                // optInt returns 0 when "sex" is missing, so the field becomes
                                // "0".
                                userinfo.sex = String.valueOf(resultJson.optInt("sex"));
                                SDKLog.i("---name--" + userinfo.name + userinfo.headurl + userinfo.sex);

                                //确认授权，发布信息
                                EventBus.publish("NET_SET_USERINFO", userinfo);
                            } catch (JSONException e) {
                                SDKLog.e(e.getMessage(), e);
                            }
                            break;
                        }
                        default: {
                            if (isGetUserInfo()) {
                                getUserInfoCallback("授权失败");
                            }
                            break;
                        }
                    }
                    return 17;
                }
            });
        } else {
            // 登录
            Bundle extras = new Bundle();
            extras.putString("weixin_code", authResp.code);
            extras.putString("weixin_appId", SDKWrapper.getInstance().getStringData("WXAPPID"));
            SDKSnsLogin.getIns().snsLogin("wx.v2:" + authResp.code, "",
                    extras, new SDKCallBack.Sns() {
                        @Override
                        public int callback(int result, String message) {
                            switch (result) {
                                case 0: {
                                    try {
                                        JSONObject o = new JSONObject(message);
                                        JSONObject resultJson = o
                                                .optJSONObject("result");
                                        String refresh_token = resultJson.optString("refreshToken");
                                        saveRefreshToken(refresh_token);
                                    } catch (JSONException e) {
                                        SDKLog.e(e.getMessage(), e);
                                    }
                                    break;
                                }
                                default: {
                                    // A failed exchange on the login path does nothing further
                                    // here.
                                    break;
                                }
                            }
                            return 18;
                        }
                    });
        }
    }

    /**
     * Reports a login failure with flag 6 when SDKWrapper treats the throwable as a network error
     * it handled, and with flag 2 otherwise.
     */
    private void handleException(Throwable t) {
        int errFlag = 2;
        if (SDKWrapper.getInstance().handledNetworkError(t)) {
            errFlag = 6;
        }
        LoginManager.getInstance().loginFailed(errFlag, "WeChat api called failed!\n" + t.toString());
    }

    private void saveRefreshToken(String refresh_token) {
        // The preferences file is named after the package.
        SharedPreferences sp = this.getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SDKLog.i("save refresh token:key:" + SDKWrapper.getInstance().getClientId() + "_refresh_token");
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        sp.edit()
                .putString(SDKWrapper.getInstance().getClientId()
                        + "_refresh_token", refresh_token).apply();
    }

    private String getRefreshToken() {
        SharedPreferences sp = this.getSharedPreferences(getPackageName(), MODE_PRIVATE);
        return sp.getString(SDKWrapper.getInstance().getClientId()
                + "_refresh_token", "");
    }

    @Override
    public void onResp(BaseResp resp) {
        //授权的回调
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SDKLog.i("授权！！");
            onRespGetAuth(resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            SDKLog.i("打开微信小程序 回调");
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            // The extra data is only logged; no caller receives it.
            String extraData =launchMiniProResp.extMsg; //小程序传回的参数
            SDKLog.i("extraData"+extraData);
            finish();
        } else {
            //分享的回调
            onRespShare(resp);
        }

    }
}
