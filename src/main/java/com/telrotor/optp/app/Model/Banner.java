package com.telrotor.optp.app.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One slider banner from GetAppBanners ("Slider"). The element also carries "image" and
 * "category"; the slider reads the image straight from the JSON, so only the id and the Type the
 * tap dispatches on are mapped here.
 */
public class Banner {

    @SerializedName("id")
    @Expose
    private String id;

    /**
     * "Menu", "Deals", "Combo", "Corporate Deals" or "FamilyBag".
     */
    @SerializedName("Type")
    @Expose
    private String type;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
