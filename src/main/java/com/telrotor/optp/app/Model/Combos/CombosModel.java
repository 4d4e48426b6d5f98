/*
 * Holds a combos response: an array of combo entries and a response status. toString embeds the
 * array's default identity text, not each entry's own output.
 */
package com.telrotor.optp.app.Model.Combos;

public class CombosModel {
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
