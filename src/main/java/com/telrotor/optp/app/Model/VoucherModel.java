package com.telrotor.optp.app.Model;

/**
 * A discount voucher: either a cart voucher from GetVoucherDetail (CartActivity) or a promo deal's
 * voucher (DealsFragment, copied on by DealsDetailFragment). It holds a fixed amount or a
 * percentage; the IsAmount flag says which one applies.
 */
public class VoucherModel {
    /**
     * The ComboId of the deal a promo voucher belongs to; null for a cart voucher.
     */
    String productID;
    /**
     * The voucher code (cart) or the voucher name (promo deal).
     */
    String title;
    boolean isAmount;
    double amount;
    double percentage;
    /**
     * The lowest total the voucher may be used on; 0 means no minimum.
     */
    double minAmount;

    public VoucherModel() {
    }

    public VoucherModel(VoucherModel other) {
        this.productID = other.productID;
        this.title = other.title;
        this.isAmount = other.isAmount;
        this.amount = other.amount;
        this.percentage = other.percentage;
        this.minAmount = other.minAmount;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the IsAmount flag: true for a fixed-amount voucher, false for a percentage one.
     */
    public void setAmount(boolean isAmount) {
        this.isAmount = isAmount;
    }

    /**
     * Sets the fixed amount; it applies only when the IsAmount flag is true.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public double getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(double minAmount) {
        this.minAmount = minAmount;
    }

    /**
     * The discount on the given total in whole rupees: the fixed amount for an amount voucher,
     * else the percentage of total, fraction dropped. For example 10 percent of 999 gives 99.
     */
    public int getVoucherAmount(double total) {
        if (isAmount) {
            return (int) amount;
        }
        return (int) (total * percentage / 100);
    }
}
