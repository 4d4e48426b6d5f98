/*
 * Holds one deal-detail reply that Gson fills through ApiInterface.getDealDetails, matching the
 * JSON keys "ItemCategory" and "Response" to the fields of the same names.
 */
package com.telrotor.optp.app.Model.Deals.DealsDetail;

public class DealsDetailModel {
    /**
     * Each entry is one selectable item or combo of the deal; the array stays null if the reply
     * has no such key.
     */
    private ItemCategory[] ItemCategory;

    private Response Response;

    public ItemCategory[] getItemCategory ()
    {
        return ItemCategory;
    }

    public void setItemCategory (ItemCategory [] ItemCategory)
    {
        this.ItemCategory = ItemCategory;
    }

    public Response getResponse ()
    {
        return Response;
    }

    public void setResponse (Response Response)
    {
        this.Response = Response;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [ItemCategory = "+ItemCategory+", Response = "+Response+"]";
    }
}
