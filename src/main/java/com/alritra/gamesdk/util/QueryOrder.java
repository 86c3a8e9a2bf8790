/*
 * Queries /order/query by platform order id; the result reaches the pay callback on the main
 * thread.
 */
package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.data.PayEventData;

import java.util.Collections;

/**
 * Asks the game's server whether an order is paid, and tells the game's pay callback: 0 when it
 * is, -1 with the order's state otherwise.
 */
public class QueryOrder {

    public void queryOrderStatus(PayEventData.PayData payData) {
        ServerRequest.post("/order/query", Collections.singletonMap("platformOrderId", payData.orderInfo.platformOrderId),
                (answer, error) -> {
                    // With no answer the state is the error's text, and an answer without state
                    // gives an empty state, so both report -1.
                    String state = answer == null ? "no answer: " + error : answer.optString("state");
                    SDKCallBacks.getIns().getPayCallBack().callback("paid".equals(state) ? 0 : -1, state);
                });
    }
}
