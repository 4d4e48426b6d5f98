/*
 * Plain holder of two public int fields, parent and child, both zero until assigned.
 */
package com.telrotor.optp.app.Model;

public class CheckedModel {

    public int parent;
    public int child;

}
