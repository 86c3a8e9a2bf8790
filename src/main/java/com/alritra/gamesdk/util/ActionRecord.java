/*
 * Posts an order's cancellation record to /order/cancel and passes no callback, so the server's
 * answer and any network error are dropped without the caller learning of them.
 */
package com.alritra.gamesdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Records at the game's server what befell an order.
 */
public class ActionRecord {

    /**
     * flag 1: the player cancelled the payment; 0: its result is unknown.
     */
    public static void cancelOrder(String orderId, String chargeType, String reason, int flag) {
        Map<String, Object> record = new HashMap<>();
        record.put("platformOrderId", orderId);
        record.put("chargeType", chargeType);
        record.put("reason", reason);
        record.put("flag", flag);
        ServerRequest.post("/order/cancel", record, null);
    }
}
