/*
 * Gson model for an item category: a numeric id, a name, and two pairs of file name and media
 * path, one pair for the app and one for the web. Each field maps to a JSON key written
 * differently from the field name, such as aPPFileName to "APP_FileName". Renaming a field
 * therefore keeps the mapping, but editing an annotation changes which key is read. Absent keys
 * leave fields null.
 */
package com.telrotor.optp.app.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemCategory {

    @SerializedName("ItemCategoryId")
    @Expose
    private Integer itemCategoryId;
    @SerializedName("CategoryName")
    @Expose
    private String categoryName;
    /**
     * The getter and setter are spelled getAPPFileName and setAPPFileName, with the field's
     * lowercase a dropped.
     */
    @SerializedName("APP_FileName")
    @Expose
    private String aPPFileName;
    @SerializedName("APP_MediaPath")
    @Expose
    private String aPPMediaPath;
    @SerializedName("Web_FileName")
    @Expose
    private String webFileName;
    @SerializedName("Web_MediaPath")
    @Expose
    private String webMediaPath;

    /**
     * Returns a boxed Integer that is null when ItemCategoryId was absent.
     */
    public Integer getItemCategoryId() {
        return itemCategoryId;
    }

    public void setItemCategoryId(Integer itemCategoryId) {
        this.itemCategoryId = itemCategoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getAPPFileName() {
        return aPPFileName;
    }

    public void setAPPFileName(String aPPFileName) {
        this.aPPFileName = aPPFileName;
    }

    public String getAPPMediaPath() {
        return aPPMediaPath;
    }

    public void setAPPMediaPath(String aPPMediaPath) {
        this.aPPMediaPath = aPPMediaPath;
    }

    public String getWebFileName() {
        return webFileName;
    }

    public void setWebFileName(String webFileName) {
        this.webFileName = webFileName;
    }

    public String getWebMediaPath() {
        return webMediaPath;
    }

    public void setWebMediaPath(String webMediaPath) {
        this.webMediaPath = webMediaPath;
    }

}
