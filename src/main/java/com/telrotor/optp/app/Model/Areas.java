/*
 * Gson model for one area record. Every field is a String mapped by @SerializedName to the JSON
 * key of the same spelling: area id and name, sector, branch id and name, and delivery fees.
 * Renaming a field keeps the mapping, but editing an annotation changes which key is read. A key
 * absent from the JSON leaves its field null, and the getters return it as stored.
 */
package com.telrotor.optp.app.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Areas {
    @SerializedName("AreaId")
    @Expose
    String AreaId;
    @SerializedName("AreaName")
    @Expose
    String AreaName;
    @SerializedName("Sector")
    @Expose
    String Sector;
    @SerializedName("BranchId")
    @Expose
    String BranchId;

    @SerializedName("BranchName")
    @Expose
    String BranchName;

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }

    public String getBranchId() {
        return BranchId;
    }

    public void setBranchId(String branchId) {
        BranchId = branchId;
    }

    /**
     * Held as text, so a caller must parse it before any arithmetic; a missing key gives null
     * rather than zero.
     */
    @SerializedName("DeliveryFees")
    @Expose
    String DeliveryFees;

    public String getDeliveryFees() {
        return DeliveryFees;
    }

    public void setDeliveryFees(String deliveryFees) {
        DeliveryFees = deliveryFees;
    }

    public String getAreaId() {
        return AreaId;
    }

    public void setAreaId(String areaId) {
        AreaId = areaId;
    }

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String areaName) {
        AreaName = areaName;
    }

    public String getSector() {
        return Sector;
    }

    public void setSector(String sector) {
        Sector = sector;
    }
}
