/*
 * Holds one package-private String, orderid, with no accessors.
 */
package com.telrotor.optp.app.Model;

public class OrderHistory {

    String orderid;

}
