/*
 * Model for a chosen location: city, area and branch ids, branch code and name, and delivery fees,
 * all strings mapped from JSON by @SerializedName. address and addressId have no annotations and
 * are changed through their setters. No method computes anything; each getter returns the stored
 * value or null. Its simple name clashes with java.util.Map, so a file that uses both must write
 * one of them in full.
 */
package com.telrotor.optp.app.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Map {
    @SerializedName("CityId")
    @Expose
    String CityId;
    @SerializedName("AreaId")
    @Expose
    String AreaId;
    @SerializedName("BranchId")
    @Expose
    String BranchId;
    /**
     * Unannotated fields, both null until their setters run.
     */
    String address;
    String addressId;

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getDeliveryFees() {
        return DeliveryFees;
    }

    public void setDeliveryFees(String deliveryFees) {
        DeliveryFees = deliveryFees;
    }

    /**
     * Stored as text; callers must parse it before adding it to any totals.
     */
    @SerializedName("DeliveryFees")
    @Expose
    String DeliveryFees;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @SerializedName("BranchCode")
    @Expose
    String BranchCode;
    @SerializedName("BranchName")
    @Expose
    String BranchName;

    public String getCityId() {
        return CityId;
    }

    public void setCityId(String cityId) {
        CityId = cityId;
    }

    public String getAreaId() {
        return AreaId;
    }

    public void setAreaId(String areaId) {
        AreaId = areaId;
    }

    public String getBranchId() {
        return BranchId;
    }

    public void setBranchId(String branchId) {
        BranchId = branchId;
    }

    public String getBranchCode() {
        return BranchCode;
    }

    public void setBranchCode(String branchCode) {
        BranchCode = branchCode;
    }

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }
}
