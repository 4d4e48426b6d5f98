/*
 * Callback contract through which an implementer receives two int totals: the updated overall
 * price and the add-on price.
 */
package com.telrotor.optp.app.Model;

public interface AdapterListener {
    void onTotalPriceUpdate(int updatePrice);
    void totalAddonPrice(int addonPrice);
}
