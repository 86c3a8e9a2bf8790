/*
 * Handles WeChat Pay results. A response is first matched against the pending transaction that
 * CWeiXin holds, and the transaction is then cleared. A successful payment triggers an
 * order-status query. A communication error or a user cancel marks the order cancelled in
 * ActionRecord and shows a toast. Every path closes the activity.
 */
package com.alritra.main.wxapi;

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

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the two-argument factory, unlike the three-argument call in WXEntryActivity.
		api = WXAPIFactory.createWXAPI(this, SDKWrapper.getInstance().getStringData("WXAPPID"));

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("WXPayEntryActivity","onNewIntent");		
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXPayEntryActivity", "onResp errCode=" + resp.errCode);
		SDKLog.d("onPayFinish, errCode" + resp.errCode);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {		
			PayResp payResp=(PayResp)resp;
			SDKLog.i("payTransaction after resp : "+payResp.extData);
			// TextUtils.equals treats two nulls as equal, so a response without extData passes
			// when no transaction is pending.
			if(! TextUtils.equals(payResp.extData,CWeiXin.getInstance().getPayTransaction())){
				SDKLog.i("transaction error : "+payResp.extData);
				finish();
				return;
			}
			// Cleared before the result is handled, whether or not pay data is present.
			CWeiXin.getInstance().setPayTransaction(null);
			if(CWeiXin.getInstance().getPayData() != null){
				PayEventData.PayData payData =CWeiXin.getInstance().getPayData();
				String orderId=payData.orderInfo.platformOrderId;
				String paytype=payData.orderInfo.chargeType;	
			    switch (resp.errCode) {	
				case BaseResp.ErrCode.ERR_OK:
					QueryOrder queryorder=new QueryOrder();
					// ERR_OK does not complete the order here; its status is looked up through
					// QueryOrder using the stored pay data.
					queryorder.queryOrderStatus(CWeiXin.getInstance().getPayData());
					break;
				// ERR_COMM and ERR_USER_CANCEL both cancel the order record and differ only in the
				// last argument and the toast.
				case BaseResp.ErrCode.ERR_COMM:
					ActionRecord.cancelOrder(orderId, paytype, "交易状态码:" +resp.errCode,0);
					SDKToast.Toast("订单处理中，请稍后....");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					ActionRecord.cancelOrder(orderId, paytype, "交易状态码:" +resp.errCode,1);
					SDKToast.Toast("订单取消");
				    break;
				// Other codes, such as ERR_AUTH_DENIED, leave the order record untouched.
				default:
					break;
				}			    
			}else{
				SDKLog.e("weixin pay code : ["+resp.errCode+"]"+"\t\t"+"and payData == null");
			}
		}else{
			SDKLog.i("weixin command : ["+ ConstantsAPI.COMMAND_PAY_BY_WX+"]");
		}	
		// Reached on every path except the early return above, which finishes by itself.
		finish();
	}
}
