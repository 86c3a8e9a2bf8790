/*
 * Runs WeChat Pay end to end for both WXPayEntryActivity classes. An order goes in through
 * CWeiXin.AppPay, the request handed to WeChat is read back from WeChatApp as a PayReq, and a
 * PayResp built from that request is delivered to the entry activity. A success answer alone does
 * not settle the payment: what the pay callback reports follows the order server's state. Cancel
 * and failure only leave cancel records on the server. The callback registered before each test
 * collects "code:msg" strings in told.
 */
package com.alritra.gamecenter.android.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** WeChat Pay, through both packages' WXPayEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {
    /**
     * Each test loops over both classes and builds its order ids from the class name, so the two
     * passes never share an order on the server.
     */
    private static final List<Class<? extends Activity>> ENTRIES = List.of(
            com.alritra.main.wxapi.WXPayEntryActivity.class, com.alritra.mahjong.main.wxapi.WXPayEntryActivity.class);
    /**
     * A copy-on-write list, because the callback may add to it while the test polls it through
     * WeChatApp.await.
     */
    private final List<String> told = new CopyOnWriteArrayList<>();

    @Before
    public void listen() {
        // Registered again before each test. Results are kept as code and message joined by a
        // colon, for example "-1:unpaid".
        SDKCallBacks.getIns().setPayCallBack((code, msg) -> told.add(code + ":" + msg));
    }

    /**
     * Builds a minimal order in which both the pay type and the charge type are "weixin" and
     * chargeData holds the fields of the WeChat request.
     */
    private static PayEventData.PayData order(String orderId, JSONObject chargeData) {
        PayEventData.PayData payData = new PayEventData.PayData();
        payData.payType = new PayEventData.PayType();
        payData.payType.paytype = "weixin";
        payData.orderInfo = new OrderInfo();
        payData.orderInfo.platformOrderId = orderId;
        payData.orderInfo.chargeType = "weixin";
        payData.orderInfo.chargeData = chargeData;
        return payData;
    }

    /**
     * These are the seven fields AppPay copies into the PayReq. The first test checks that each
     * arrives unchanged, and the last test drops sign so that AppPay refuses the order.
     */
    private static JSONObject chargeData() throws Exception {
        return new JSONObject().put("appid", "wx0a1b2c3d4e5f6a7b").put("partnerid", "1900000109")
                .put("prepayid", "wx201410272009395522657a690389285100").put("package", "Sign=WXPay")
                .put("noncestr", "5K8264ILTKCH16CQ").put("timestamp", "1412000000").put("sign", "C380BEC2BFD727A4B6845133519F3AD6");
    }

    /**
     * Needs startGame(true) first. AppPay hands a request to WeChatApp, and nextRequest returns
     * its fields as a Bundle, which is read back here into a PayReq.
     */
    private static PayReq pay(String orderId) throws Exception {
        CWeiXin.getInstance().AppPay(order(orderId, chargeData()));
        PayReq req = new PayReq();
        req.fromBundle(WeChatApp.nextRequest());
        return req;
    }

    /**
     * Copies prepayId and extData from the request so the answer matches the pending transaction.
     * Changing extData afterwards turns it into a foreign answer.
     */
    private static PayResp result(PayReq req, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = req.prepayId;
        resp.extData = req.extData;
        return resp;
    }

    /**
     * Waits until the server holds a cancel record for this order, then returns the flag of the
     * first such record. In GameServer, flag 1 also marks the order cancelled unless it already
     * has a state.
     */
    private static int flagRecorded(String orderId) throws Exception {
        List<JSONObject> records = WeChatApp.server().cancelRecords;
        WeChatApp.await(() -> records.stream().anyMatch(r -> orderId.equals(r.optString("platformOrderId"))));
        return records.stream().filter(r -> orderId.equals(r.optString("platformOrderId")))
                .findFirst().get().optInt("flag");
    }

    @Test
    public void paymentIsSettledByTheServersAnswer() throws Exception {
        WeChatApp.startGame(true);
        for (Class<? extends Activity> entry : ENTRIES) {
            told.clear();
            String orderId = "order-" + entry.getName();
            PayReq req = pay(orderId);
            assertEquals("wx0a1b2c3d4e5f6a7b", req.appId);
            assertEquals("1900000109", req.partnerId);
            assertEquals("wx201410272009395522657a690389285100", req.prepayId);
            assertEquals("Sign=WXPay", req.packageValue);
            assertEquals("5K8264ILTKCH16CQ", req.nonceStr);
            assertEquals("1412000000", req.timeStamp);
            assertEquals("C380BEC2BFD727A4B6845133519F3AD6", req.sign);
            // extData carries CWeiXin's current transaction, which is what ties an answer to this
            // payment.
            assertEquals(CWeiXin.getInstance().getPayTransaction(), req.extData);
            // errCode 0 still ends as "-1:unpaid", because the outcome comes from the server's
            // query, where an order stays unpaid until markPaid.
            WeChatApp.answer(entry, result(req, 0));
            WeChatApp.await(() -> !told.isEmpty());
            assertEquals("-1:unpaid", told.get(0));

            // The second pay reuses the same order id, so the server now finds it paid and the
            // game is told "0:paid".
            WeChatApp.server().markPaid(orderId);
            WeChatApp.answer(entry, result(pay(orderId), 0));
            WeChatApp.await(() -> told.size() == 2);
            assertEquals("0:paid", told.get(1));
        }
    }

    @Test
    public void cancelAndFailureAreRecordedAndAForeignAnswerIsIgnored() throws Exception {
        WeChatApp.startGame(true);
        for (Class<? extends Activity> entry : ENTRIES) {
            String cancelled = "cancelled-" + entry.getName();
            String failed = "failed-" + entry.getName();
            // The -2 and -1 answers are expected to reach the server as flags 1 and 0 and never
            // the pay callback, as the final check on told shows.
            WeChatApp.answer(entry, result(pay(cancelled), -2));
            WeChatApp.answer(entry, result(pay(failed), -1));
            assertEquals(1, flagRecorded(cancelled));
            assertEquals(0, flagRecorded(failed));

            PayResp foreign = result(pay("foreign"), 0);
            // This extData does not match the transaction. The activity still finishes, but the
            // game is told nothing.
            foreign.extData = "pay0";
            assertTrue(WeChatApp.answer(entry, foreign).get().isFinishing());
        }
        assertEquals(List.of(), told);
    }

    @Test
    public void nothingIsSentButTheGameIsToldWithoutWeChatOrWithAChargeFieldMissing() throws Exception {
        WeChatApp.startGame(false);
        CWeiXin.getInstance().AppPay(order("no-wechat", chargeData()));
        // Without WeChat the game is told immediately, so no await is needed.
        assertEquals(List.of("-1:没有安装微信客户端"), told);

        WeChatApp.startGame(true);
        JSONObject chargeData = chargeData();
        // With sign missing, no request reaches WeChat and a second message is told. told was not
        // cleared, so it holds both messages in order.
        chargeData.remove("sign");
        CWeiXin.getInstance().AppPay(order("no-sign", chargeData));
        assertNull(WeChatApp.nextRequest());
        assertEquals(List.of("-1:没有安装微信客户端", "-1:WeiXinPay JSON wrong"), told);
    }
}
