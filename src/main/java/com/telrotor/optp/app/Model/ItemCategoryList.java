/*
 * Model for a menu item whose price can carry a percentage discount. Most fields come from JSON.
 * offerPercentage and isApp have no annotations, start at 0 and false, and are changed through
 * their setters. hasDiscount, getDiscountPrice and getPrice chain together, so getPrice returns
 * the discounted price while getNonFilterPrice returns the stored price. Until both setApp(true)
 * and a positive percentage are set, getPrice equals the stored price.
 */
package com.telrotor.optp.app.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemCategoryList {

    @SerializedName("ItemId")
    @Expose
    private Integer itemId;
    @SerializedName("ItemCode")
    @Expose
    private String itemCode;
    @SerializedName("ItemName")
    @Expose
    private String itemName;
    /**
     * A primitive, so an absent IsDoubleTax key leaves it false rather than null.
     */
    @SerializedName("IsDoubleTax")
    @Expose
    private boolean isDoubleTax;

    public boolean isDoubleTax() {
        return isDoubleTax;
    }

    public void setDoubleTax(boolean doubleTax) {
        isDoubleTax = doubleTax;
    }

    @Expose
    @SerializedName("Narration")
    private String narration;
    public String getNarration() {
        return narration;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }
    /**
     * Both conditions must hold; a percentage of zero or below means no discount even when isApp
     * is true.
     */
    public boolean hasDiscount(){
        return isApp&&offerPercentage>0;
    }
    /**
     * Math.round yields a long, which widens to double. Example: price 250 at 15% gives 37.5,
     * which rounds half up to 38.0; without a discount the result is 0 and price is never read.
     */
    public double getDiscountPrice(){
        if(hasDiscount()){
            return Math.round((offerPercentage*1.0/100)*(price*1.0));
        }
        return 0;
    }

    @SerializedName("GroupName")
    @Expose
    private String groupName;
    @SerializedName("CategoryName")
    @Expose
    private String categoryName;
    @SerializedName("ItemGroupId")
    @Expose
    private Integer itemGroupId;
    @SerializedName("ItemCategoryId")
    @Expose
    private Integer itemCategoryId;
    @SerializedName("Price")
    @Expose
    private Integer price;
    @SerializedName("ItemImagePath")
    @Expose
    private String itemImagePath;
    @SerializedName("ItemGroupImagePath")
    @Expose
    private String itemGroupImagePath;
    /**
     * Neither field carries Gson annotations, so a price from the server alone is never
     * discounted.
     */
    private int offerPercentage = 0;
    private boolean isApp = false;

    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Integer getItemGroupId() {
        return itemGroupId;
    }

    public void setItemGroupId(Integer itemGroupId) {
        this.itemGroupId = itemGroupId;
    }

    public Integer getItemCategoryId() {
        return itemCategoryId;
    }

    public void setItemCategoryId(Integer itemCategoryId) {
        this.itemCategoryId = itemCategoryId;
    }

    public int getPrice() {
        // Example: a price of 250 with a discount of 38 returns 212. A null price throws
        // NullPointerException on unboxing here, whether or not a discount applies.
        return price - (int) getDiscountPrice();
    }

    /**
     * Returns the stored boxed price without any discount, null if it was never set.
     */
    public Integer getNonFilterPrice(){
        return  price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getItemImagePath() {
        return itemImagePath;
    }

    public void setItemImagePath(String itemImagePath) {
        this.itemImagePath = itemImagePath;
    }

    public String getItemGroupImagePath() {
        return itemGroupImagePath;
    }

    public void setItemGroupImagePath(String itemGroupImagePath) {
        this.itemGroupImagePath = itemGroupImagePath;
    }

    public int getOfferPercentage() {
        return offerPercentage;
    }

    public void setOfferPercentage(int offerPercentage) {
        this.offerPercentage = offerPercentage;
    }

    public boolean isApp() {
        return isApp;
    }

    public void setApp(boolean app) {
        isApp = app;
    }
}
