/*
 * Holds one item or combo entry of a deal-detail reply, together with the user's selection state:
 * a checked flag, chosen add-ons and two quantity counters. Gson fills the priced fields from JSON
 * keys that match the capitalised field names. Prices are stored raw and read back discounted:
 * getComboAmount and getComboItemPrice subtract a percentage deduction that applies only while
 * IsApp is true and OfferPercentage is positive. getNonFilterPrice and
 * getComboItemNonFilterPriceNumber return the stored figures untouched. The voucher fields feed
 * only hasDiscount and never change a price here.
 */
package com.telrotor.optp.app.Model.Deals.DealsDetail;

import com.telrotor.optp.app.Model.ItemAdOn;

import java.util.ArrayList;
import java.util.List;

public class ItemCategory {
    /**
     * Stores the undiscounted figure; only getComboAmount applies the offer.
     */
    private int ComboAmount;

    /**
     * Zero in both voucher fields means no voucher; a positive value in either one makes
     * hasVoucher true.
     */
    private int VoucherAmount = 0;

    private int VoucherPercentage = 0;

    private String ItemCode;

    private String ItemId;

    private int MinQty;

    private String GroupName;

    private String IsComboItem;

    private String ComboQty;

    private int ComboItemPrice;

    private String ComboImagePath;

    private int MaxQty;

    private String GroupId;

    private String Priority;

    private String ComboName;

    private String ItemName;

    private String ComboId;

    /**
     * Kept as the text received, unlike the int combo prices, so no discount in this class touches
     * it.
     */
    private String ItemPrice;

    private String IsDeal;

    private String IsMainMenu;

    private String Narration;

    private String DoubleTax;

    /**
     * These selection fields are package-private, so classes in this package can write them
     * directly as well as through the setters; toString leaves them out.
     */
    boolean checked;

    /**
     * Starts as an empty list rather than null; setItemAdOnList stores the given reference, so
     * later changes to that list show here.
     */
    List<ItemAdOn> itemAdOnList = new ArrayList<>();

    int totalQuantitySelectedByUser;

    public int getVoucherAmount() {
        return VoucherAmount;
    }

    public void setVoucherAmount(int voucherAmount) {
        VoucherAmount = voucherAmount;
    }

    public int getVoucherPercentage() {
        return VoucherPercentage;
    }

    public void setVoucherPercentage(int voucherPercentage) {
        VoucherPercentage = voucherPercentage;
    }

    private boolean hasVoucher() {
        return VoucherAmount > 0 || VoucherPercentage > 0;
    }

    public String getNarration() {
        return Narration;
    }

    public void setNarration(String narration) {
        this.Narration = narration;
    }

    public String getDoubleTax() {
        return DoubleTax;
    }

    public void setDoubleTax(String doubleTax) {
        this.DoubleTax = doubleTax;
    }

    public List<ItemAdOn> getItemAdOnList() {
        return itemAdOnList;
    }

    public void setItemAdOnList(List<ItemAdOn> itemAdOnList) {
        this.itemAdOnList = itemAdOnList;
    }

    public int getTotalQuantitySelectedByUser() {
        return totalQuantitySelectedByUser;
    }

    public void setTotalQuantitySelectedByUser(int totalQuantitySelectedByUser) {
        this.totalQuantitySelectedByUser = totalQuantitySelectedByUser;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    int quantitySelectedByUser = 0;

    public int getQuantitySelectedByUser() {
        return quantitySelectedByUser;
    }

    public void setQuantitySelectedByUser(int quantitySelectedByUser) {
        this.quantitySelectedByUser = quantitySelectedByUser;
    }

    /**
     * Stores the raw price, while getComboAmount returns it minus the offer, so feeding a
     * getComboAmount result back in takes the offer twice: 550 at 15% is stored as 468, then read
     * back as 468 − 70 = 398.
     */
    public void setComboAmount(int comboAmount) {
        ComboAmount = comboAmount;
    }

    public String getItemCode ()
    {
        return ItemCode;
    }

    public void setItemCode (String ItemCode)
    {
        this.ItemCode = ItemCode;
    }

    public String getItemId ()
    {
        return ItemId;
    }

    public void setItemId (String ItemId)
    {
        this.ItemId = ItemId;
    }

    public int getMinQty ()
    {
        return MinQty;
    }

    public void setMinQty (int MinQty)
    {
        this.MinQty = MinQty;
    }

    public String getGroupName ()
    {
        return GroupName;
    }

    public void setGroupName (String GroupName)
    {
        this.GroupName = GroupName;
    }

    public String getIsComboItem ()
    {
        return IsComboItem;
    }

    public void setIsComboItem (String IsComboItem)
    {
        this.IsComboItem = IsComboItem;
    }

    public String getComboQty ()
    {
        return ComboQty;
    }

    public void setComboQty (String ComboQty)
    {
        this.ComboQty = ComboQty;
    }

    /**
     * The same raw-in, discounted-out rule as ComboAmount holds here.
     */
    public void setComboItemPrice (int ComboItemPrice)
    {
        this.ComboItemPrice = ComboItemPrice;
    }

    public String getComboImagePath ()
    {
        return ComboImagePath;
    }

    public void setComboImagePath (String ComboImagePath)
    {
        this.ComboImagePath = ComboImagePath;
    }

    public int getMaxQty ()
    {
        return MaxQty;
    }

    public void setMaxQty (int MaxQty)
    {
        this.MaxQty = MaxQty;
    }

    public String getGroupId ()
    {
        return GroupId;
    }

    public void setGroupId (String GroupId)
    {
        this.GroupId = GroupId;
    }

    public String getPriority ()
    {
        return Priority;
    }

    public void setPriority (String Priority)
    {
        this.Priority = Priority;
    }

    public String getComboName ()
    {
        return ComboName;
    }

    public void setComboName (String ComboName)
    {
        this.ComboName = ComboName;
    }

    public String getItemName ()
    {
        return ItemName;
    }

    public void setItemName (String ItemName)
    {
        this.ItemName = ItemName;
    }

    public String getComboId ()
    {
        return ComboId;
    }

    public void setComboId (String ComboId)
    {
        this.ComboId = ComboId;
    }

    public String getItemPrice ()
    {
        return ItemPrice;
    }

    public void setItemPrice (String ItemPrice)
    {
        this.ItemPrice = ItemPrice;
    }

    public String getIsDeal ()
    {
        return IsDeal;
    }

    public void setIsDeal (String IsDeal)
    {
        this.IsDeal = IsDeal;
    }

    public String getIsMainMenu ()
    {
        return IsMainMenu;
    }

    public void setIsMainMenu (String IsMainMenu)
    {
        this.IsMainMenu = IsMainMenu;
    }

    @Override
    public String toString()
    {
        // Prints the raw ComboAmount and ComboItemPrice fields, not the discounted getter values,
        // and omits the voucher, offer and selection fields.
        return "ClassPojo [ComboAmount = "+ComboAmount+", ItemCode = "+ItemCode+", ItemId = "+ItemId+", MinQty = "+MinQty+", GroupName = "+GroupName+", IsComboItem = "+IsComboItem+", ComboQty = "+ComboQty+", ComboItemPrice = "+ComboItemPrice+", ComboImagePath = "+ComboImagePath+", MaxQty = "+MaxQty+", GroupId = "+GroupId+", Priority = "+Priority+", ComboName = "+ComboName+", ItemName = "+ItemName+", ComboId = "+ComboId+", ItemPrice = "+ItemPrice+", IsDeal = "+IsDeal+", IsMainMenu = "+IsMainMenu+"]";
    }

    private int OfferPercentage = 0;

    /**
     * With IsApp false and OfferPercentage 0 by default, no percentage deduction applies until
     * both are set.
     */
    private boolean IsApp = false;

    /**
     * Can be true while getDiscountPrice returns 0, which happens when only a voucher is set.
     */
    public boolean hasDiscount() {
        return (IsApp && OfferPercentage > 0) || hasVoucher();
    }

    /**
     * The deduction is OfferPercentage percent of the raw ComboAmount while the app offer is
     * active, truncated toward zero: 550 at 15% gives 82.5, returned as 82. VoucherAmount and
     * VoucherPercentage do not enter the figure: the deal's own category
     * (Model.Deals.ItemCategory) takes its voucher off.
     */
    public Integer getDiscountPrice() {
        if (IsApp && OfferPercentage > 0) {
            // OfferPercentage has no upper bound here: 150 on 200 deducts 300, and getComboAmount
            // then returns −100.
            return (int) (ComboAmount * ((double) OfferPercentage / 100));
        } else {
            return 0;
        }
    }

    /**
     * The raw amount, so getNonFilterPrice() − getComboAmount() always equals getDiscountPrice().
     */
    public Integer getNonFilterPrice() {
        return ComboAmount;
    }

    public int getOfferPercentage() {
        return OfferPercentage;
    }

    public void setOfferPercentage(int offerPercentage) {
        OfferPercentage = offerPercentage;
    }

    public boolean isApp() {
        return IsApp;
    }

    public void setApp(boolean app) {
        IsApp = app;
    }

    /**
     * 550 at 15% gives 550 − 82 = 468; while the offer is inactive the stored amount comes back
     * unchanged.
     */
    public int getComboAmount() {
        return ComboAmount - getDiscountPrice();
    }

    /**
     * Returns the same value as getComboItemPriceNumber: ComboItemPrice 399 at 10% gives 399 − 39
     * = 360.
     */
    public int getComboItemPrice() {
        return getComboItemPriceNumber();
    }

    public int getComboItemPriceNumber() {
        return getComboItemNonFilterPriceNumber() - getDiscountItemPrice();
    }

    public int getComboItemNonFilterPriceNumber() {
        return ComboItemPrice;
    }

    /**
     * Same percentage rule as getDiscountPrice, applied to ComboItemPrice; zero while the app
     * offer is inactive.
     */
    public int getDiscountItemPrice() {
        if (IsApp && OfferPercentage > 0) {
            // The double product is truncated, so 10% of 399 (39.9) gives 39, and 29% of 100 gives
            // 28 because the double product is 28.999999999999996.
            return (int) ((double) OfferPercentage / 100 * getComboItemNonFilterPriceNumber());
        } else {
            return 0;
        }
    }
}
