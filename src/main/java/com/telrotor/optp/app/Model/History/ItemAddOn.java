/*
 * Describes one add-on attached to an ordered item: the order and order-detail ids it belongs to,
 * the add-on's id, name, quantity and total price, and the item, combo and combo group it sits
 * under. Each field is read through @SerializedName from a capitalised JSON key. The @Expose marks
 * matter only to a Gson built with excludeFieldsWithoutExposeAnnotation, while a plain Gson maps
 * the fields anyway.
 */
package com.telrotor.optp.app.Model.History;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemAddOn {

    /**
     * All numeric fields are Integer, so a key missing from the reply leaves null, and unboxing
     * that to int throws NullPointerException.
     */
    @SerializedName("OrderId")
    @Expose
    private Integer orderId;
    @SerializedName("OrderDetailId")
    @Expose
    private Integer orderDetailId;
    @SerializedName("AddOnId")
    @Expose
    private Integer addOnId;
    @SerializedName("AddOnQty")
    @Expose
    private Integer addOnQty;
    @SerializedName("AddOnTotalPrice")
    @Expose
    private Integer addOnTotalPrice;
    @SerializedName("ItemId")
    @Expose
    private Integer itemId;
    @SerializedName("ComboId")
    @Expose
    private Integer comboId;
    @SerializedName("ComboGroupId")
    @Expose
    private Integer comboGroupId;

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getOrderDetailId() {
        return orderDetailId;
    }

    public void setOrderDetailId(Integer orderDetailId) {
        this.orderDetailId = orderDetailId;
    }

    public Integer getAddOnId() {
        return addOnId;
    }

    public void setAddOnId(Integer addOnId) {
        this.addOnId = addOnId;
    }

    public Integer getAddOnQty() {
        return addOnQty;
    }

    public void setAddOnQty(Integer addOnQty) {
        this.addOnQty = addOnQty;
    }

    public Integer getAddOnTotalPrice() {
        return addOnTotalPrice;
    }

    public void setAddOnTotalPrice(Integer addOnTotalPrice) {
        this.addOnTotalPrice = addOnTotalPrice;
    }

    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public Integer getComboId() {
        return comboId;
    }

    public void setComboId(Integer comboId) {
        this.comboId = comboId;
    }

    public Integer getComboGroupId() {
        return comboGroupId;
    }

    public void setComboGroupId(Integer comboGroupId) {
        this.comboGroupId = comboGroupId;
    }

    /**
     * Maps the same way as the fields above; where a field is declared has no effect on Gson's
     * matching.
     */
    @SerializedName("AddOnName")
    @Expose
    private String addOnName;

    public String getAddOnName() {
        return addOnName;
    }

    public void setAddOnName(String addOnName) {
        this.addOnName = addOnName;
    }
}
