/*
 * Plain holders for a payment's chosen pay type and its order, with public fields.
 */
package com.alritra.gamesdk.event.data;

import com.alritra.gamesdk.pay.model.OrderInfo;

public class PayEventData {

    public static class PayType {
        public String paytype;
    }

    public static class PayData {
        public PayType payType;
        public OrderInfo orderInfo;
    }
}
