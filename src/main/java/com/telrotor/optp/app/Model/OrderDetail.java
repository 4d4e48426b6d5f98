/*
 * Mutable holder for one order line, which may be a single item or a combo. It keeps quantity,
 * unit and unfiltered prices, a double-tax marker held as a String, combo id, name, amount,
 * discount code and unique id, a list of line items, redeem points, discount, add-on total and a
 * deal flag. It has no Gson annotations and computes nothing, so every total is whatever the
 * caller last set. getDoubleTax and isDoubleTax both return the same String field.
 */
package com.telrotor.optp.app.Model;

import java.util.List;

public class OrderDetail {
    /**
     * qty, discount, addOnTotal and nonFilterPrice start at zero, isDeal starts false, and price
     * defaults to 0.0.
     */
    int qty = 0;
    double price;
    double nonFilterPrice = 0;
    String DoubleTax;
    String combouniqueId;
    String comboname;
    /**
     * Null until set; the getter returns the stored list itself, so changes made through it alter
     * this line.
     */
    List<OrderDetailItem> orderDetailItem;
    String image;
    String comboId;
    /**
     * Held as an int, while price and nonFilterPrice are doubles.
     */
    int comboAmount;
    String comboDiscountCode;
    int RedeemPoint;
    int discount = 0;
    int addOnTotal = 0;
    boolean isDeal = false;

    public String getComboDiscountCode() {
        return comboDiscountCode;
    }

    public void setComboDiscountCode(String comboDiscountCode) {
        this.comboDiscountCode = comboDiscountCode;
    }

    public String getDoubleTax() {
        return DoubleTax;
    }

    public int getDiscount() {
        return discount;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getAddOnTotal() {
        return addOnTotal;
    }

    public void setAddOnTotal(int addOnTotal) {
        this.addOnTotal = addOnTotal;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public double getNonFilterPrice() {
        return nonFilterPrice;
    }

    public void setNonFilterPrice(double nonFilterPrice) {
        this.nonFilterPrice = nonFilterPrice;
    }

    /**
     * Despite its name it returns the String field, not a boolean.
     */
    public String isDoubleTax() {
        return DoubleTax;
    }

    public void setDoubleTax(String doubleTax) {
        DoubleTax = doubleTax;
    }

    public boolean isDeal() {
        return isDeal;
    }

    public void setDeal(boolean deal) {
        isDeal = deal;
    }

    public String getCombouniqueId() {
        return combouniqueId;
    }

    public void setCombouniqueId(String combouniqueId) {
        this.combouniqueId = combouniqueId;
    }

    public String getComboname() {
        return comboname;
    }

    public void setComboname(String comboname) {
        this.comboname = comboname;
    }

    public List<OrderDetailItem> getOrderDetailItem() {
        return orderDetailItem;
    }

    public void setOrderDetailItem(List<OrderDetailItem> orderDetailItem) {
        this.orderDetailItem = orderDetailItem;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getComboId() {
        return comboId;
    }

    public void setComboId(String comboId) {
        this.comboId = comboId;
    }

    public int getComboAmount() {
        return comboAmount;
    }

    public void setComboAmount(int comboAmount) {
        this.comboAmount = comboAmount;
    }

    public int getRedeemPoint() {
        return RedeemPoint;
    }

    public void setRedeemPoint(int redeemPoint) {
        RedeemPoint = redeemPoint;
    }


    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
