package com.telrotor.optp.app.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a cart line (OrderDetail): the single item itself, or one chosen item of a combo,
 * deal or family bag. Built by hand when adding to the cart and written into the order form.
 */
public class OrderDetailItem {
    String comboGroupId;
    String itemId;
    String itemName;
    String offerId;
    String comboUniqueId;
    /**
     * Only the checked add-ons are copied in for combos; a single item keeps its whole list and
     * readers test isChecked. Starts empty, so readers can always iterate it.
     */
    List<ItemAdOn> itemAdonsList = new ArrayList<>();
    int quantitySelected;
    /**
     * Offer price after discount. A single item stores its price times the quantity here; a combo
     * item stores its per-unit surcharge in both totalPrice and price.
     */
    float totalPrice;
    float price;
    /**
     * The discount as the adding screen worked it out (a single item stores it for the whole
     * quantity).
     */
    int discountPrice;
    /**
     * The per-unit price before any offer, sent as the order line's Price.
     */
    int nonFilterPrice;

    public OrderDetailItem() {
    }

    public String getComboGroupId() {
        return comboGroupId;
    }

    public void setComboGroupId(String comboGroupId) {
        this.comboGroupId = comboGroupId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setComboUniqueId(String comboUniqueId) {
        this.comboUniqueId = comboUniqueId;
    }

    public List<ItemAdOn> getItemAdonsList() {
        return itemAdonsList;
    }

    public void setItemAdonsList(List<ItemAdOn> itemAdonsList) {
        this.itemAdonsList = itemAdonsList;
    }

    public int getQuantitySelected() {
        return quantitySelected;
    }

    public void setQuantitySelected(int quantitySelected) {
        this.quantitySelected = quantitySelected;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(int discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getNonFilterPrice() {
        return nonFilterPrice;
    }

    public void setNonFilterPrice(int nonFilterPrice) {
        this.nonFilterPrice = nonFilterPrice;
    }

    /**
     * The order line's TotalPrice: the pre-offer unit price times the quantity chosen, add-ons
     * excluded (they are sent as their own AddOnTotalPrice). For example 300 x 2 gives 600. For a
     * combo item the order form multiplies this again by the combo quantity.
     */
    public int getTotalNonFilterPrice() {
        return nonFilterPrice * quantitySelected;
    }
}
