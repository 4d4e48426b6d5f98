/*
 * Holds a combo-detail response: an array of item rows and a response status. toString embeds the
 * array's default identity text, not the rows' own toString output.
 */
package com.telrotor.optp.app.Model.Combos.ComboDetail;

public class ComboDetailModel {
    private ItemCategory[] ItemCategory;

    private Response Response;

    public ItemCategory[] getItemCategory ()
    {
        return ItemCategory;
    }

    public void setItemCategory (ItemCategory[] ItemCategory)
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
