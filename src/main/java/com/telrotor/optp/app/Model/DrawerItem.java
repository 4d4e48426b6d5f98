/*
 * Gson model for a navigation entry holding Label, CategoryId and Type strings mapped from JSON.
 */
package com.telrotor.optp.app.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DrawerItem {

    @SerializedName("Label")
    @Expose
    String Label;

    /**
     * Both Label and Type receive the same string, and categoryId stays null until it is set or
     * deserialized.
     */
    public DrawerItem(String label) {
        this.Label = label;
        this.Type = label;
    }

    @SerializedName("CategoryId")
    @Expose
    String categoryId;

    public String getLabel() {
        return Label;
    }

    public void setLabel(String label) {
        Label = label;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    @SerializedName("Type")
    @Expose
    String Type;

}
