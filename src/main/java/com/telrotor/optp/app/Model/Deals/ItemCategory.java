/*
 * Holds one deal entry: its identifiers, name, media paths, quantity, active flag and an optional
 * voucher. getDiscountPrice picks a single reduction, in this order: a flat voucher amount, then a
 * voucher percentage, then the app-only offer percentage. getComboAmount subtracts that reduction
 * from the stored ComboAmount, and getNonFilterPrice returns the undiscounted amount.
 */
package com.telrotor.optp.app.Model.Deals;

public class ItemCategory {
    private int ComboAmount;

    private String ComboName;

    private String ComboId;

    private String Web_FileName;

    private String Web_MediaPath;

    private String APP_MediaPath;

    private String APP_FileName;


    /**
     * qty starts at 1, and the price methods never read it.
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

    public String getNarration() {
        return Narration;
    }

    public boolean isActive() {
        return IsActive;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }

    public void setNarration(String narration) {
        Narration = narration;
    }

    public String getVoucherName() {
        return VoucherName;
    }

    public void setVoucherName(String voucherName) {
        VoucherName = voucherName;
    }

    /**
     * VoucherName is declared after its accessors and is used neither in pricing nor in toString.
     */
    private String VoucherName;

    /**
     * Subtracts getDiscountPrice from the stored ComboAmount with no clamping, so a VoucherAmount
     * of 500 on a ComboAmount of 400 returns -100.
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
     * Shows the raw ComboAmount field and leaves out the voucher, offer, qty and Narration fields.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [ComboAmount = "+ComboAmount+", ComboName = "+ComboName+", ComboId = "+ComboId+", Web_FileName = "+Web_FileName+", Web_MediaPath = "+Web_MediaPath+", APP_MediaPath = "+APP_MediaPath+", APP_FileName = "+APP_FileName+"]";
    }

    private int OfferPercentage=0;
    private boolean IsApp=false;

    public int getOfferPercentage() {
        return OfferPercentage;
    }

    public void setOfferPercentage(int offerPercentage) {
        OfferPercentage = offerPercentage;
    }
    /**
     * A voucher alone is enough to make this true: even with IsApp false and OfferPercentage 0, a
     * positive VoucherAmount or VoucherPercentage counts as a discount.
     */
    public boolean hasDiscount() {

        return (IsApp&&OfferPercentage>0)||hasVoucher();
    }

    private boolean hasVoucher() {
        return VoucherAmount>0||VoucherPercentage>0;
    }

    /**
     * Applies exactly one rule, and the rules never add up. Example: ComboAmount 400,
     * VoucherAmount 0, VoucherPercentage 10 and OfferPercentage 20 with IsApp true gives 40, not
     * 80 or 120. Percentage results are truncated by the int cast.
     */
    public Integer getDiscountPrice() {

        if (hasDiscount()){
            if (hasVoucher()){

                if (VoucherAmount>0){
                    return VoucherAmount;
                }else {
                    return (int) (ComboAmount * ((double)VoucherPercentage / 100));
                }
            }else {
                return (int) (ComboAmount * ((double)OfferPercentage / 100));
            }

        }else {
            return 0;
        }
    }
    public Integer getNonFilterPrice() {
        return ComboAmount;
    }

    public boolean isApp() {
        return IsApp;
    }

    public void setApp(boolean app) {
        IsApp = app;
    }

    /**
     * VoucherAmount is checked before VoucherPercentage, so when both are positive the percentage
     * is ignored. IsAmount is stored but getDiscountPrice does not read it.
     */
    private int VoucherAmount=0;
    private int VoucherPercentage=0;
    private boolean IsAmount=false;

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

    public boolean isAmount() {
        return IsAmount;
    }

    public void setAmount(boolean amount) {
        IsAmount = amount;
    }

}
