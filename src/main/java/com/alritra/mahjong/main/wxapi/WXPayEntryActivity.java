/*
 * Receives WeChat pay responses, checks them against the transaction CWeiXin recorded, and acts on
 * the order stored in CWeiXin's pay data. The SDK calls onResp from onCreate or onNewIntent. A
 * matching success leads to a server order-status query, while cancel and communication errors are
 * recorded through ActionRecord.
 */
package com.alritra.mahjong.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alritra.gamecenter.android.third.CWeiXin;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

/**
 * Receives WeChat pay results and finishes after handling each one.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Uses the two-argument factory overload with the app id from SDKWrapper config;
		// handleIntent calls back onResp here.
		api = WXAPIFactory.createWXAPI(this, SDKWrapper.getInstance().getStringData("WXAPPID"));
		api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("WXPayEntryActivity", "onNewIntent");
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the intent just handled.
		setIntent(intent);
        api.handleIntent(intent, this);
    }

	/**
	 * Requests from WeChat are ignored; only pay responses matter here.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXPayEntryActivity", "onResp errCode=" + resp.errCode);
		SDKLog.d("onPayFinish, errCode" + resp.errCode);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			PayResp payResp = (PayResp) resp;
			SDKLog.i("payTransaction after resp : " + payResp.extData);
			// extData must equal the transaction recorded when the payment started, and
			// TextUtils.equals treats two nulls as equal. A mismatch finishes without acting.
			if (!TextUtils.equals(payResp.extData, CWeiXin.getInstance().getPayTransaction())) {
				SDKLog.i("transaction error : " + payResp.extData);
				finish();
				return;
			}
			// Clearing the stored transaction means a later response carrying the same extData no
			// longer matches.
			CWeiXin.getInstance().setPayTransaction(null);
			PayEventData.PayData payData = CWeiXin.getInstance().getPayData();
			if(payData != null){
				 String orderId = payData.orderInfo.platformOrderId;
				 String paytype = payData.orderInfo.chargeType;
				 // A success is not taken at face value: QueryOrder asks for the order status.
				 // Cancel passes 1 and communication error passes 0 to cancelOrder, and any other
				 // code does nothing.
				 switch (resp.errCode) {
		            case BaseResp.ErrCode.ERR_OK:
		                // 查询订单状态
		                QueryOrder queryorder = new QueryOrder();
		                queryorder.queryOrderStatus(CWeiXin.getInstance().getPayData());
		                break;
		            case BaseResp.ErrCode.ERR_USER_CANCEL:
		                ActionRecord.cancelOrder(orderId, paytype, "交易状态码:"+resp.errCode, 1);
		                SDKToast.Toast("订单取消");
		                break;
		            case BaseResp.ErrCode.ERR_COMM:
		                ActionRecord.cancelOrder(orderId, paytype, "交易状态码:"+resp.errCode, 0);
		                SDKToast.Toast("订单处理中，请稍后....");
		                break;
		            default:
		                break;
		        }
			}
			else {
				SDKLog.e(String.format("weixin pay code : [%d]\t\tand payData == null", resp.errCode));
			}
		} else {
			// Responses of other types are only logged.
			SDKLog.i("weixin command : [" + ConstantsAPI.COMMAND_PAY_BY_WX + "]");
		}
		// Every path that gets this far finishes the activity, whether or not pay data was
		// present.
		finish();
	}

}
