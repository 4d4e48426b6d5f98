/*
 * Gson model for a city with string id, name and image fields, each mapped to the JSON key of the
 * same spelling. A missing key leaves its field null.
 */
package com.telrotor.optp.app.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cities {
    @SerializedName("CityId")
    @Expose
    String CityId;
    @SerializedName("CityName")
    @Expose
    String CityName;

    public String getCityId() {
        return CityId;
    }

    public void setCityId(String cityId) {
        CityId = cityId;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getCityImage() {
        return CityImage;
    }

    public void setCityImage(String cityImage) {
        CityImage = cityImage;
    }

    /**
     * Declared after its accessors; field order does not affect how Gson maps it.
     */
    @SerializedName("CityImage")
    @Expose
    String CityImage;


}
