/*
 * Holds one combo entry: its identifiers, name, web and app media paths and file names, an active
 * flag and a quantity. It also holds an app-only percentage offer. getComboAmount returns the
 * stored ComboAmount reduced by that offer, while getNonFilterPrice returns the undiscounted
 * amount.
 */
package com.telrotor.optp.app.Model.Combos;

public class ItemCategory {
    private int ComboAmount;

    private String ComboName;

    private String ComboId;

    private String Web_FileName;

    private String Web_MediaPath;

    private String APP_MediaPath;

    private String APP_FileName;


    /**
     * qty starts at 1 rather than 0, and the price methods never read it.
     */
    private int qty = 1;
    private boolean IsActive;

    private String Narration;

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public boolean isActive() {
        return IsActive;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }

    public String getNarration() {
        return Narration;
    }

    public void setNarration(String narration) {
        Narration = narration;
    }

    private int OfferPercentage=0;
    private boolean IsApp=false;


    public boolean hasDiscount() {
        return IsApp&&OfferPercentage>0;
    }

    /**
     * A discount applies only when IsApp is true and OfferPercentage is positive. It is
     * OfferPercentage percent of ComboAmount, truncated by the int cast; for example, 199 at 10
     * percent gives 19.9, returned as 19.
     */
    public Integer getDiscountPrice() {
        if (hasDiscount()){
            return (int) (ComboAmount * ((double)OfferPercentage / 100));
        }else {
            return 0;
        }
    }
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
     * Returns ComboAmount minus getDiscountPrice, so 199 with the 10 percent app offer gives 180.
     */
    public int getComboAmount ()
    {
        return ComboAmount-getDiscountPrice();
    }

    public void setComboAmount (int ComboAmount)
    {
        this.ComboAmount = ComboAmount;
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

    public String getWeb_FileName ()
    {
        return Web_FileName;
    }

    public void setWeb_FileName (String Web_FileName)
    {
        this.Web_FileName = Web_FileName;
    }

    public String getWeb_MediaPath ()
    {
        return Web_MediaPath;
    }

    public void setWeb_MediaPath (String Web_MediaPath)
    {
        this.Web_MediaPath = Web_MediaPath;
    }

    public String getAPP_MediaPath ()
    {
        return APP_MediaPath;
    }

    public void setAPP_MediaPath (String APP_MediaPath)
    {
        this.APP_MediaPath = APP_MediaPath;
    }

    public String getAPP_FileName ()
    {
        return APP_FileName;
    }

    public void setAPP_FileName (String APP_FileName)
    {
        this.APP_FileName = APP_FileName;
    }

    /**
     * Shows the raw ComboAmount field rather than the discounted amount, and leaves out qty,
     * IsActive, Narration and the offer fields.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [ComboAmount = "+ComboAmount+", ComboName = "+ComboName+", ComboId = "+ComboId+", Web_FileName = "+Web_FileName+", Web_MediaPath = "+Web_MediaPath+", APP_MediaPath = "+APP_MediaPath+", APP_FileName = "+APP_FileName+"]";
    }

}
