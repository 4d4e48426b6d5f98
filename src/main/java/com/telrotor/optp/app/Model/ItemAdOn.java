/*
 * Model for one add-on of an item. Id, item id, name, price, minimum and maximum quantity and the
 * mandatory flag are mapped from JSON. Selection state, quantity, total price and the chosen
 * mandatory option carry no Gson annotations and are changed only through their setters here. No
 * method computes anything, so AdOnTotalPrice is not derived from Price and AdOnQty; callers must
 * keep the two consistent.
 */
package com.telrotor.optp.app.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemAdOn {

    @SerializedName("AddOnId")
    @Expose
    private Integer AddOnId;
    @SerializedName("ItemId")
    @Expose
    private Integer ItemId;
    @SerializedName("AddOnName")
    @Expose
    private String AddOnName;
    /**
     * Boxed Integer, so it is null when the key is absent, and unboxing it then throws
     * NullPointerException.
     */
    @SerializedName("Price")
    @Expose
    private Integer Price;
    @SerializedName("MinQty")
    @Expose
    private Integer MinQty;
    @SerializedName("MaxQty")
    @Expose
    private Integer MaxQty;

    /**
     * Has no Gson annotations and starts false.
     */
    private boolean checked;

    /**
     * Both start at 0 and are not recalculated when Price or MaxQty change.
     */
    private int AdOnQty;
    private int AdOnTotalPrice;
    @SerializedName("IsMandatory")
    @Expose
    private Boolean IsMandatory;

    /**
     * Starts at -1 until setUserSelectedMandatoryAdOn is called.
     */
    private Integer userSelectedMandatoryAdOn = -1;

    /**
     * Returns the boxed flag, which is null when IsMandatory was absent; testing it directly in a
     * condition would then throw on unboxing.
     */
    public Boolean getMandatory() {
        return IsMandatory;
    }

    public Integer getUserSelectedMandatoryAdOn() {
        return userSelectedMandatoryAdOn;
    }

    public void setUserSelectedMandatoryAdOn(Integer userSelectedMandatoryAdOn) {
        this.userSelectedMandatoryAdOn = userSelectedMandatoryAdOn;
    }

    public void setMandatory(Boolean mandatory) {
        IsMandatory = mandatory;
    }

    public int getAdOnTotalPrice() {
        return AdOnTotalPrice;
    }

    public void setAdOnTotalPrice(int adOnTotalPrice) {
        AdOnTotalPrice = adOnTotalPrice;
    }

    public int getAdOnQty() {
        return AdOnQty;
    }

    public void setAdOnQty(int adOnQty) {
        AdOnQty = adOnQty;
    }


    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


    public Integer getAddOnId() {
        return AddOnId;
    }

    public void setAddOnId(Integer addOnId) {
        AddOnId = addOnId;
    }

    public Integer getItemId() {
        return ItemId;
    }

    public void setItemId(Integer itemId) {
        ItemId = itemId;
    }

    public String getAddOnName() {
        return AddOnName;
    }

    public void setAddOnName(String addOnName) {
        AddOnName = addOnName;
    }

    public Integer getPrice() {
        return Price;
    }

    public void setPrice(Integer price) {
        Price = price;
    }

    public Integer getMinQty() {
        return MinQty;
    }

    public void setMinQty(Integer minQty) {
        MinQty = minQty;
    }

    public Integer getMaxQty() {
        return MaxQty;
    }

    public void setMaxQty(Integer maxQty) {
        MaxQty = maxQty;
    }
}
