package com.telrotor.optp.app.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One saved address of a signed-in customer, from GetCustomerDetails. The ids and the fee are
 * primitive ints because callers store them straight into Storage's int fields; a missing key
 * reads as 0.
 */
public class CustomerAddress {

    @SerializedName("Address")
    @Expose
    private String address;
    @SerializedName("CityId")
    @Expose
    private int cityId;
    @SerializedName("AreaId")
    @Expose
    private int areaId;
    @SerializedName("BranchId")
    @Expose
    private int branchId;
    @SerializedName("CustomerAddressId")
    @Expose
    private int customerAddressId;
    @SerializedName("DeliveryFees")
    @Expose
    private int deliveryFees;

    public String getAddress() {
        return address;
    }

    public int getCityId() {
        return cityId;
    }

    public int getAreaId() {
        return areaId;
    }

    public int getBranchId() {
        return branchId;
    }

    public int getCustomerAddressId() {
        return customerAddressId;
    }

    public int getDeliveryFees() {
        return deliveryFees;
    }
}
