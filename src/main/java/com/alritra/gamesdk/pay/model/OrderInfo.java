/*
 * Plain holder of an order's charge data, platform id and charge type.
 */
package com.alritra.gamesdk.pay.model;

import org.json.JSONObject;

public class OrderInfo {
    public JSONObject chargeData;
    public String platformOrderId;
    public String chargeType;
}
