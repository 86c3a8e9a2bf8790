/*
 * Wraps the WeChat open SDK for the game SDK: it registers with the WXAPPID app id and sends auth,
 * share, mini-program and payment requests through one IWXAPI. Login first tries a refresh token
 * kept in SharedPreferences under the client id, passing it to SDKSnsLogin, and falls back to an
 * interactive SendAuth request when no token is saved or that call fails. A logout callback and
 * the "cleanToken" command both blank that token. Auth requests record a state string, and pay
 * requests a transaction id, in fields that public getters and setters expose. Each constructor
 * call sets the static instance, so getInstance returns the most recently built object.
 */
package com.alritra.gamecenter.android.third;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKBitmapScale;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.WXUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CWeiXin {
    /**
     * Assigned in the constructor rather than lazily, so getInstance returns null until the first
     * CWeiXin is constructed.
     */
    private static CWeiXin instance = null;

    private IWXAPI mWeChatApi = null;
    /**
     * Holds the result of registerApp. Only the two share methods refuse to send when it is false;
     * login, pay and the mini-program calls do not check it.
     */
    private boolean isInit = false;
    private String wxPkgName = "com.tencent.mm";// 微信包名
    /**
     * Public; getSnsUserInfo stores its argument here before sending its auth request.
     */
    public GameUtilModel.USERINFO mUserinfo;//微信获取用户信息
    /**
     * State sent with the latest SendAuth request: "authLogin@" or "getSnsUserInfo@" followed by
     * System.nanoTime(). The prefix shows which flow issued it, and each new request overwrites
     * the previous value.
     */
    private String state = null;
    /**
     * Transaction id of the last AppPay request, made of "pay" followed by the current millisecond
     * time.
     */
    private String payTransaction = null;
    private PayEventData.PayData payData;
    /**
     * Set to "login" or "getSnsUserInfo" at the start of the matching method, before the install
     * check, so it changes even when nothing is sent.
     */
    public String authType;
    private Context context;

    public CWeiXin(Context context) {
        instance = this;
        this.context = context;
        // The app id is read from resources under WXAPPID. The same id is used to create the API
        // and to register the app.
        String strID = ResourceUtil.getString(context, "WXAPPID");
        mWeChatApi = WXAPIFactory.createWXAPI(context, strID);
        // 将该app注册到微信
        isInit = mWeChatApi.registerApp(strID);

        // A new listener is added on every construction. Login code 3 means logout and blanks the
        // stored refresh token, so the next login goes through interactive authorization.
        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login() {
            @Override
            public void callback(int code, String msg) {
                // 3: 登出
                if (3 == code) {
                    clearToken();
                }
            }
        });
    }

    public static CWeiXin getInstance() {
        return instance;
    }

    private void tip(String strErr) {
        SDKToast.Toast(strErr, Toast.LENGTH_SHORT);
    }


    /**
     * 微信登陆授权
     */
    public void login() {
        authType = "login";
        if (!mWeChatApi.isWXAppInstalled()) {
            SDKToast.Toast("没有安装微信客户端");
            // Login fails with code 5 when the WeChat client is absent; no request is sent.
            LoginManager.getInstance().loginFailed(5, "没有安装微信客户端");
        } else {
            String refreshToken = getRefreshToken();
            SDKLog.i("refresh token:" + refreshToken);
            // getRefreshToken returns "" both when no token was ever saved and after clearToken,
            // and either case starts interactive authorization.
            if (TextUtils.isEmpty(refreshToken)) {
                authLogin();
            } else {
                Bundle params = new Bundle();
                params.putString("weixin_appId", SDKWrapper.getInstance().getStringData("WXAPPID"));
                params.putString("refresh_token", refreshToken);
                // The token is passed twice: once in the key "wx.refresh:" plus token, and once in
                // the bundle together with the app id.
                SDKSnsLogin.getIns().snsLogin("wx.refresh:" + refreshToken, "", params, new SDKCallBack.Sns() {
                    @Override
                    public int callback(int retcode, String msg) {
                        // Returns 18 when retcode is 0 and 17 otherwise; on the failure path
                        // interactive authorization has already been started.
                        int retstatus = 17;
                        switch (retcode) {
                            case 0:
                                try {
                                    // On success, the refreshToken inside the response's "result"
                                    // object replaces the stored one. A parse error is only
                                    // logged, and the status is still 18.
                                    JSONObject result = new JSONObject(msg);
                                    JSONObject json = result.optJSONObject("result");
                                    String refresh_token = json.optString("refreshToken");
                                    saveRefreshToken(refresh_token);
                                } catch (JSONException e) {
                                    SDKLog.e(e.getMessage(), e);
                                }
                                retstatus = 18;
                                break;
                            default:
                                // Any non-zero retcode falls back to the interactive SendAuth
                                // flow.
                                authLogin();
                                break;
                        }
                        return retstatus;
                    }
                });
            }
        }
    }

    /**
     * 微信获取用户信息
     */
    public void getSnsUserInfo(GameUtilModel.USERINFO userinfo) {
        authType = "getSnsUserInfo";
        if (!mWeChatApi.isWXAppInstalled()) {
            SDKToast.Toast("没有安装微信客户端");
            SDKLog.e("getSnsUserInfo 没有安装微信客户端");
            return;
        }

        this.mUserinfo = userinfo;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The nanoTime suffix makes the state differ on every call.
        state = "getSnsUserInfo@" + System.nanoTime();
        req.state = state;
        // The boolean from sendReq is only logged; this method reports nothing to the caller.
        boolean result = mWeChatApi.sendReq(req);
        SDKLog.i("WeChat get user info api called result : " + result);
    }

    private void authLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        state = "authLogin@" + System.nanoTime();
        req.state = state;
        boolean result = mWeChatApi.sendReq(req);
        SDKLog.i("WeChat authLogin api called result : " + result);
    }

    /**
     * 分享网页
     */
    public boolean SendApp(String title, String des, int picRes, String strUrl,
                           int nType, String picResPath) {
        // Each failure path returns false after a log line or a toast.
        boolean bSend = false;
        if (false == isInit) {
            SDKLog.e("app registed failed...");
            return bSend;
        }

        if (false == mWeChatApi.isWXAppInstalled()) {
            tip("没有安装微信客户端");
            return bSend;
        }

        SDKLog.i("Send WX web news, Check OK, begin to share...");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = strUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = title;
        msg.description = des;

        Bitmap bmp = null;

        // A non-zero resource id takes precedence; the file path is used only when picRes is 0 and
        // the path is non-empty.
        if (picRes != 0) {
            bmp = BitmapFactory.decodeResource(SDKWrapper.getInstance()
                    .getAct().getResources(), picRes);
        } else if (picResPath != null && picResPath.length() > 0) {
            bmp = BitmapFactory.decodeFile(picResPath);
        }

        if (bmp == null) {
            SDKLog.e("微信分享用的缩略图为空，分享失败");
            tip("提取缩略图失败，分享失败");
            return bSend;
        }

        // Only the width is checked. A bitmap wider than 48 goes to scaleImg with 48 by 48, while
        // a narrow but tall one is sent as is.
        if (bmp.getWidth() > 48) {
            SDKLog.i("缩略图太大，压缩一下");
            bmp = SDKBitmapScale
                    .scaleImg(bmp, 48, 48);
        }

        msg.thumbData = WXUtil.bmpToByteArray(bmp, true); // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // nType 0 selects the timeline scene; any other value, negative ones included, selects the
        // chat session.
        req.scene = (nType == 0 ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession);
        bSend = mWeChatApi.sendReq(req);

        if (bSend) {
            SDKLog.i("Share OK>>>>");
        } else {
            tip("微信分享失败");
            SDKLog.i("Share failed>>>>>");
        }
        return bSend;
    }

    /**
     * 分享图片，使用本地的路径
     */
    public boolean SendPicToWeChat(String strTitle, String strDes, int id,
                                   String strPic, int nType) {
        // The title, description and id arguments are ignored; only the picture path and nType
        // reach the two-argument overload.
        return SendPicToWeChat(strPic, nType);
    }


    /**
     * 调起分享小程序
     */
    public void ShareWXMiniProgram(String url, int miniProgramType, String appId, String miniPath,
                                   String title, String des, String picResPath) {
        SDKLog.i("小程序分享");
        // 初始化 WXMiniProgramObject
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = url;
        miniProgramObj.miniprogramType = miniProgramType;
        miniProgramObj.userName = appId;     // 小程序原始id
        miniProgramObj.path = miniPath;            //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = des;               // 小程序消息desc
        Bitmap bmp = null;

        // The path is decoded first; a failed or skipped decode drops to the resource-id fallback
        // below.
        if (picResPath != null && picResPath.length() > 0) {
            bmp = BitmapFactory.decodeFile(picResPath);
        }
        // 路径解码失败时按资源id处理
        if (bmp == null) {
            // This fallback also runs when picResPath is null or empty. Text that is not a decimal
            // resource id leaves bmp null, and the share is dropped below.
            try {
                int picResId = Integer.parseInt(picResPath);
                Resources res = context.getResources();
                bmp = BitmapFactory.decodeResource(res, picResId);
            } catch (NumberFormatException e) {
                // Neither a picture file nor a resource id.
            }
        }
        if (bmp == null) {
            SDKLog.i("小程序分享失败，提取缩略图失败");
            return;
        }

        // The bitmap is zoomed through getZoomImage with 120 before being compressed into the
        // cover bytes.
        msg.thumbData = WXUtil.bmpToByteArray(WXUtil.getZoomImage(bmp, 120), true);  // 小程序消息封面图片

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Mini-program cards always go to the chat session scene; no scene argument is taken.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWeChatApi.sendReq(req);
    }

    /**
     * 启动某个小程序
     */
    public void LaunchMiniProgram(String originalId, String miniPath, int miniProgramType) {
        SDKLog.i("启动小程序");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId; // 填小程序原始id
        //启动不同的页面
        if (!TextUtils.isEmpty(miniPath)) {
            req.path = miniPath;
        }
        req.miniprogramType = miniProgramType;// 可选打开 开发版，体验版和正式版
        mWeChatApi.sendReq(req);
    }

    /**
     * 分享图片，使用图片的路径
     */
    public boolean SendPicToWeChat(String strPic, int nType) {
        boolean bSend = false;
        if (false == isInit) {
            // Results are reported through onWeixinCallback: -3 when registration failed or the
            // file cannot be decoded, -2 when WeChat is absent. The method returns false in each
            // case.
            SDKCallBacks.getIns().onWeixinCallback(-3);
            SDKLog.e("app registed failed...");
            return bSend;
        }

        if (false == mWeChatApi.isWXAppInstalled()) {
            SDKCallBacks.getIns().onWeixinCallback(-2);
            tip("没有安装微信客户端");
            return bSend;
        }

        SDKLog.i("Send WX pic news, Check OK, begin to share...");
        Bitmap bmp = BitmapFactory.decodeFile(strPic);
        if (bmp == null) {
            SDKLog.e("bmp error...");
            SDKCallBacks.getIns().onWeixinCallback(-3);
            return bSend;
        }

        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        int nImgWid = 48;
        int nImgHei = 48;
        int nBmpWid = bmp.getWidth();
        int nBmpHei = bmp.getHeight();

        // 短边缩放到48，长边按比例
        if (nBmpWid > nBmpHei) {
            nBmpWid = nBmpWid * nImgWid / nBmpHei;
            nBmpHei = nImgHei;
        } else {
            nBmpHei = nBmpHei * nImgHei / nBmpWid;
            nBmpWid = nImgWid;
        }

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, nBmpWid, nBmpHei,
                true);
        bmp.recycle();
        msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true); // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = (nType == 0 ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession);
        bSend = mWeChatApi.sendReq(req);
        if (bSend) {
            SDKLog.i("Share OK>>>>");
        } else {
            tip("微信分享失败");
            SDKLog.i("Share failed>>>>>");
        }
        return bSend;
    }

    /**
     * Sends a web-page card with a fixed link, title and description to the chat session. No pay
     * callback is made here.
     */
    public void helpPay(PayEventData.PayData payData) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.studio.example";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "帮我付个帐";
        msg.description = "帮我买个道具吧";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWeChatApi.sendReq(req);
    }

    /**
     * A null type yields only the millisecond time; otherwise the type is prefixed, e.g. "img"
     * followed by the millis. Two calls within the same millisecond produce the same id.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * payData is stored before the pay type is checked. Pay types other than "weixin" and "wxpap"
     * return without a request or callback.
     */
    public void AppPay(PayEventData.PayData payData) {
        this.payData = payData;
        String paytype = payData.payType.paytype;
        SDKLog.i("weixinPay paytype is  " + paytype);
        if ("weixin".equals(paytype) ||
                "wxpap".equals(paytype)) {
            if (!mWeChatApi.isWXAppInstalled()) {
                String msg = "没有安装微信客户端";
                tip(msg);
                // When WeChat is missing, the pay callback receives -1 with the same message the
                // toast shows.
                SDKCallBacks.getIns().getPayCallBack().callback(-1, msg);
                return;
            }

            // All seven fields must be present in chargeData. A missing field throws
            // JSONException, so no request goes out and the pay callback gets -1.
            try {
                OrderInfo orderInfo = payData.orderInfo;
                JSONObject jo = orderInfo.chargeData;
                String appId = jo.getString("appid");
                String partnerId = jo.getString("partnerid");
                String prepayId = jo.getString("prepayid");
                String packageValue = jo.getString("package"); // 注意：关键字
                String nonceStr = jo.getString("noncestr");
                String timeStamp = jo.getString("timestamp");
                String sign = jo.getString("sign");
                PayReq request = new PayReq();
                request.appId = appId;
                request.partnerId = partnerId;
                request.prepayId = prepayId;
                request.packageValue = packageValue;
                request.nonceStr = nonceStr;
                request.timeStamp = timeStamp;
                request.sign = sign;
                // The transaction id is stored in payTransaction and also sent as extData on the
                // PayReq, so both hold the same value.
                payTransaction = buildTransaction("pay");
                SDKLog.i("payTransaction before send req : " + payTransaction);
                request.extData = payTransaction;
                mWeChatApi.sendReq(request);
            } catch (JSONException e) {
                SDKLog.e("WeiXinPay JSON wrong");
                SDKCallBacks.getIns().getPayCallBack().callback(-1, "WeiXinPay JSON wrong");
            }
        }
    }

    public String getPayTransaction() {
        return payTransaction;
    }

    public void setPayTransaction(String transaction) {
        payTransaction = transaction;
    }

    public PayEventData.PayData getPayData() {
        return payData;
    }

    /**
     * Reads and clears of state are synchronized on this object; clearState sets it back to null.
     */
    public synchronized String getState() {
        return state;
    }

    public synchronized void clearState() {
        state = null;
    }

    /**
     * refresh token
     */
    private String getRefreshToken() {
        // Uses the preferences file named after the app package, with the key made of the client
        // id plus "_refresh_token". A missing key yields "".
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.getString(SDKWrapper.getInstance().getClientId() + "_refresh_token", "");
    }

    private void saveRefreshToken(String value) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SDKLog.i("save refresh token:key:" + SDKWrapper.getInstance().getClientId() + "_refresh_token");
        // apply writes asynchronously. Clearing stores "" rather than removing the key, and
        // getRefreshToken treats "" as no token.
        sp.edit().putString(SDKWrapper.getInstance().getClientId() + "_refresh_token", value).apply();
    }

    public void clearToken() {
        SDKLog.i("--clearRefreshToken--");
        saveRefreshToken("");
    }

    /**
     * Expects a JSON string carrying an "action" field. Only "cleanToken" does anything; other
     * actions are ignored, malformed JSON is just printed, and the extend callback is never
     * called.
     */
    public void command(String thirdExtendInfo, SDKCallBack.Extend extend) {
        try {
            JSONObject jsonObject = new JSONObject(thirdExtendInfo);
            String action = jsonObject.optString("action");
            if (action.equals("cleanToken")) {
                clearToken();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
