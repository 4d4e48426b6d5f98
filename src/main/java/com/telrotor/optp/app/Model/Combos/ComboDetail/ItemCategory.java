/*
 * Holds one item row of a combo: item, group and combo identifiers, min and max quantities, and
 * price values. It also carries selection state beside those values: a checked flag, chosen
 * quantities, selected positions and an add-on list. Prices are worked out on read rather than
 * stored. getComboAmount subtracts an app-only percentage discount from the stored ComboAmount.
 * getComboItemPrice parses the stored price string to a float and formats it back to text.
 */
package com.telrotor.optp.app.Model.Combos.ComboDetail;

import com.telrotor.optp.app.Model.ItemAdOn;

import java.util.ArrayList;
import java.util.List;

public class ItemCategory {
    private int ComboAmount;

    private String ItemName;

    private String ItemCode;

    private String ItemId;

    private String ComboId;


    private String IsComboItem;

    private int MinQty;

    private String GroupName;

    private String ComboName;
    private String ComboQty;

    private String ComboImagePath;
    private String ComboItemPrice;

    private String IsDeal;

    private String GroupId;

    private int MaxQty;

    private String ItemPrice;

    private String IsMainMenu;

    private String Priority;

    private String Narration;

    private String DoubleTax;

    public String getDoubleTax() {
        return DoubleTax;
    }

    public void setDoubleTax(String doubleTax) {
        DoubleTax = doubleTax;
    }

    public String getNarration() {
        return Narration;
    }

    public void setNarration(String narration) {
        Narration = narration;
    }

    /**
     * Starts as an empty list, so getItemAdOnList returns a non-null list until setItemAdOnList
     * replaces it, possibly with null.
     */
    List<ItemAdOn> itemAdOnList=new ArrayList<>();


    public List<ItemAdOn> getItemAdOnList() {
        return itemAdOnList;
    }

    public void setItemAdOnList(List<ItemAdOn> itemAdOnList) {
        this.itemAdOnList = itemAdOnList;
    }
    /**
     * The selection state below plays no part in the price methods or in toString.
     * quantitySelectedByUser and totalQuantitySelectedByUser start at 0, checked starts false and
     * listSelectedPosition starts null.
     */
    boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    int quantitySelectedByUser=0;

    public int getQuantitySelectedByUser() {
        return quantitySelectedByUser;
    }

    public void setQuantitySelectedByUser(int quantitySelectedByUser) {
        this.quantitySelectedByUser = quantitySelectedByUser;
    }

    int totalQuantitySelectedByUser;

    public int getTotalQuantitySelectedByUser() {
        return totalQuantitySelectedByUser;
    }

    public void setTotalQuantitySelectedByUser(int totalQuantitySelectedByUser) {
        this.totalQuantitySelectedByUser = totalQuantitySelectedByUser;
    }

    List<Integer> listSelectedPosition;

    public List<Integer> getListSelectedPosition() {
        return listSelectedPosition;
    }

    public void setListSelectedPosition(List<Integer> listSelectedPosition) {
        this.listSelectedPosition = listSelectedPosition;
    }

    /**
     * Both fields have to be set for a discount to apply: with the defaults of 0 and false,
     * hasDiscount is false and getDiscountPrice returns 0.
     */
    private int OfferPercentage=0;
    private boolean IsApp=false;


    public boolean hasDiscount() {
        return IsApp&&OfferPercentage>0;
    }

    /**
     * Takes OfferPercentage percent of the stored ComboAmount and truncates toward zero through
     * the int cast. For example, a ComboAmount of 250 at 15 percent gives 37.5, which is returned
     * as 37.
     */
    public Integer getDiscountPrice() {
        if (hasDiscount()){
            return (int) (ComboAmount * ((double)OfferPercentage / 100));
        }else {
            return 0;
        }
    }
    /**
     * Returns the stored ComboAmount before any discount, which is the value getComboAmount starts
     * from.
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
     * Returns the discounted amount, not the raw field. With the 250 at 15 percent example it
     * returns 250 - 37 = 213; without a discount it returns ComboAmount unchanged.
     */
    public int getComboAmount ()
    {
        return ComboAmount-getDiscountPrice();
    }

    public void setComboAmount (int ComboAmount)
    {
        this.ComboAmount = ComboAmount;
    }

    public String getItemName ()
    {
        return ItemName;
    }

    public void setItemName (String ItemName)
    {
        this.ItemName = ItemName;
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
     * Goes through getComboItemPriceNumber, so the stored string is parsed and then rebuilt by
     * float-to-string conversion. A stored "120" therefore comes back as "120.0".
     */
    public String getComboItemPrice ()
    {
        return getComboItemPriceNumber()+"";
    }
    /**
     * Returns 0 in every case, so getComboItemPriceNumber gives the same value as
     * getComboItemNonFilterPriceNumber.
     */
    public float getDiscountItemPrice(){
        return 0.0F;
    }
    public float getComboItemPriceNumber(){
        return getComboItemNonFilterPriceNumber()-getDiscountItemPrice();
    }
    /**
     * Float.parseFloat throws NullPointerException when ComboItemPrice was never set and
     * NumberFormatException when it is not numeric. getComboItemPriceNumber and getComboItemPrice
     * pass these exceptions on to the caller.
     */
    public float getComboItemNonFilterPriceNumber ()
    {
        return Float.parseFloat(ComboItemPrice);
    }

    public void setComboItemPrice (String ComboItemPrice)
    {
        this.ComboItemPrice = ComboItemPrice;
    }

    public String getComboImagePath() {
        return ComboImagePath;
    }

    public void setComboImagePath(String comboImagePath) {
        ComboImagePath = comboImagePath;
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

    /**
     * Prints the raw ComboAmount field and the stored ComboItemPrice string, not the discounted or
     * parsed values. It leaves out the selection state, the offer fields, Narration and DoubleTax.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [ComboAmount = "+ComboAmount+", ItemCode = "+ItemCode+", ItemId = "+ItemId+", MinQty = "+MinQty+", GroupName = "+GroupName+", IsComboItem = "+IsComboItem+", ComboQty = "+ComboQty+", ComboItemPrice = "+ComboItemPrice+", ComboImagePath = "+ComboImagePath+", MaxQty = "+MaxQty+", GroupId = "+GroupId+", Priority = "+Priority+", ComboName = "+ComboName+", ItemName = "+ItemName+", ComboId = "+ComboId+", ItemPrice = "+ItemPrice+", IsDeal = "+IsDeal+", IsMainMenu = "+IsMainMenu+"]";
    }
}
