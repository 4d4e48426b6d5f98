package com.telrotor.optp.app.Model.History;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One item line of a past order (an element of OrderHistory's "OrderDetail"). Not to be confused
 * with Model.OrderDetail, which is a cart line.
 */
public class OrderDetail {

    @SerializedName("Quantity")
    @Expose
    private Integer quantity;
    @SerializedName("ItemName")
    @Expose
    private String itemName;

    public Integer getQuantity() {
        return quantity;
    }

    public String getItemName() {
        return itemName;
    }
}
