package com.telrotor.optp.app.Model.History;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One past order from GetOrderHistory's top-level "OrderHistory" array, with its ordered items.
 */
public class OrderHistory {

    @SerializedName("OrderId")
    @Expose
    private Integer orderId;
    /**
     * Kept as text so a whole or a decimal amount shows exactly as the server sent it.
     */
    @SerializedName("OrderAmount")
    @Expose
    private String orderAmount;
    @SerializedName("OrderDateTime")
    @Expose
    private String orderDateTime;
    /**
     * Starts empty, so an order sent without items still lists as an empty detail.
     */
    @SerializedName("OrderDetail")
    @Expose
    private List<OrderDetail> orderDetail = new ArrayList<>();

    public Integer getOrderId() {
        return orderId;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getOrderDateTime() {
        return orderDateTime;
    }

    public List<OrderDetail> getOrderDetail() {
        return orderDetail;
    }
}
