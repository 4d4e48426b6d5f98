package com.telrotor.optp.app.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Data" object of GetCustomerDetails: the customer's saved addresses, in the order the
 * address lists show them.
 */
public class CustomerAccountDetails {

    /**
     * Starts empty, so an answer without the key gives an empty list rather than null.
     */
    @SerializedName("CustomerAddresses")
    @Expose
    private List<CustomerAddress> customerAddresses = new ArrayList<>();

    public List<CustomerAddress> getCustomerAddresses() {
        return customerAddresses;
    }
}
