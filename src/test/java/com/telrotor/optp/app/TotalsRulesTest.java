/*
 * Checks how the checkout screen builds its totals and what the order posted to the test backend
 * server carries. OrderingTestBase helpers add items and combos, openCheckout shows the figures,
 * and proceed returns the order the server received. Delivery fee, voucher and the double-tax
 * add-back all go into the subtotal before the 16 % tax, and double-tax amounts are taken back
 * after it. Totals are compared as text rounded to whole rupees, so any change in rounding or
 * formatting fails these tests. The voucher reaches checkout through the static
 * CartActivity.voucherModel, which is set before openCheckout.
 */
package com.telrotor.optp.app;

import android.view.View;

import com.google.gson.Gson;
import com.telrotor.optp.app.Activity.CartActivity;
import com.telrotor.optp.app.Activity.CheckOutActivity;
import com.telrotor.optp.app.Model.Deals.DealsDetail.ItemCategory;
import com.telrotor.optp.app.Model.VoucherModel;
import com.telrotor.optp.stub.BackendServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The rules of CheckOutActivity.calculateTotalPrice (delivery fee, free-delivery threshold,
 * voucher, tax, double tax, combo quantity), the order form PlaceOrder posts, and
 * VoucherModel.getVoucherAmount. Lahore addresses: tax 16 %, free delivery from 2000 (the app's
 * offer, followed by another channel's).
 */
public class TotalsRulesTest extends OrderingTestBase {

    @Test
    public void deliveryIsFreeFromTheThresholdOnAndThePostedFeeFollows() throws Exception {
        BackendServer.Customer customer = signIn("Kamran Ali");
        deliverTo(addAddress(customer, 1, 101, "House 1, Gulberg III"));
        addItem(2002, "Chicken Burger", 450, 4, false);
        // Four burgers at 450 plus water make 1880, under the 2000 threshold, so the 50 fee
        // applies; 1930 × 1.16 = 2238.8, shown as Rs.2239.
        addItem(3003, "Mineral Water", 80, 1, false);
        CheckOutActivity below = openCheckout();
        assertEquals("Rs.50", text(below, R.id.deliveryfeesTv));
        assertEquals("Rs.2239", text(below, R.id.totalTv)); // (1880 + 50) * 1.16

        // The cola brings the items to exactly 2000, and that already counts as free delivery, so
        // the threshold is inclusive.
        addItem(3001, "Cola", 120, 1, false);
        CheckOutActivity at = openCheckout();
        assertEquals("Rs.0", text(at, R.id.deliveryfeesTv));
        assertEquals("Rs.2320", text(at, R.id.totalTv)); // 2000 * 1.16
        // The header fee and order amount posted by PlaceOrder must match the figures the screen
        // showed.
        BackendServer.Order order = proceed(at, customer);
        assertEquals("0", order.header.get("DeliveryFees"));
        assertEquals(2320, order.amount);
    }

    @Test
    public void cartVoucherComesOffBeforeTaxAndIsPostedWithTheOrder() throws Exception {
        BackendServer.Customer customer = signIn("Nadia Iqbal");
        deliverTo(addAddress(customer, 1, 101, "House 2, Gulberg III"));
        addItem(2001, "Zinger Burger", 520, 2, false);
        VoucherModel voucher = new VoucherModel();
        voucher.setTitle("SAVE100");
        // The boolean overload makes this a fixed-amount voucher rather than a percentage; its
        // minimum of 1000 is met by the 1040 of items.
        voucher.setAmount(true);
        voucher.setAmount(100.0);
        voucher.setMinAmount(1000);
        // CheckOutActivity reads the voucher from this static field, so it has to be set before
        // the screen opens.
        CartActivity.voucherModel = voucher;

        CheckOutActivity checkout = openCheckout();
        assertEquals("Rs.990", text(checkout, R.id.subtotalTv)); // 1040 + 50 - 100
        assertEquals("Rs.100", text(checkout, R.id.discountTv));
        // 990 × 1.16 = 1148.4, shown rounded down to Rs.1148.
        assertEquals("Rs.1148", text(checkout, R.id.totalTv));
        BackendServer.Order order = proceed(checkout, customer);
        assertEquals("false", order.header.get("IsPromoOffer"));
        assertEquals("SAVE100", order.header.get("VoucherCode"));
        assertEquals(1148, order.amount);
    }

    @Test
    public void doubleTaxItemIsTaxedTwiceWithoutItsAddOns() throws Exception {
        deliverTo(addAddress(newCustomer("Faisal Javed"), 1, 101, "House 3, Gulberg III"));
        // The true flag marks the item double-tax: only its own 520 is counted a second time, not
        // the 60 of the cheese add-on.
        addItem(2001, "Zinger Burger", 520, 1, true, addOn(5006, "Cheese Slice", 60, 1));
        CheckOutActivity checkout = openCheckout();
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.doubleTaxNoteL).getVisibility());
        assertEquals("Rs.1150", text(checkout, R.id.subtotalTv)); // 520 + 60 + 520 again + 50
        // 1150 × 0.16 = 184.
        assertEquals("Rs.184", text(checkout, R.id.taxTv));
        assertEquals("Rs.814", text(checkout, R.id.totalTv)); // 1150 + 184 - 520
    }

    @Test
    public void everyDoubleTaxComboIsTakenBackAfterTaxForItsQuantity() throws Exception {
        deliverTo(addAddress(newCustomer("Adeel Butt"), 1, 101, "House 5, Gulberg III"));
        // Double tax counts each combo's amount twice per unit of quantity and takes one amount
        // per unit back after tax; the tax here is 1750 × 0.16 = 280.
        addCombo("502", "Fries Combo", 450, 1, "1", 1002, "Plain Fries Large", 0).setDoubleTax("true");
        addCombo("503", "Drinks Combo", 200, 2, "2", 3002, "Lemonade", 0).setDoubleTax("true");
        CheckOutActivity checkout = openCheckout();
        assertEquals("Rs.1750", text(checkout, R.id.subtotalTv)); // 450 * 2 + 200 * 2 * 2 + 50
        assertEquals("Rs.1180", text(checkout, R.id.totalTv)); // 1750 + 280 - 450 - 200 * 2
    }

    @Test
    public void comboQuantityMultipliesOnlyTheComboLine() throws Exception {
        BackendServer.Customer customer = signIn("Rabia Hassan");
        deliverTo(addAddress(customer, 1, 101, "House 4, Gulberg III"));
        addItem(3001, "Cola", 120, 1, false);
        addCombo("502", "Fries Combo", 450, 2, "1", 1002, "Plain Fries Large", 0, "2", 3002, "Lemonade", 60);

        CheckOutActivity checkout = openCheckout();
        // The total is 1190 × 1.16 = 1380.4, shown as Rs.1380.
        assertEquals("Rs.1190", text(checkout, R.id.subtotalTv)); // 120 + (450 + 60) * 2 + 50
        assertEquals("Rs.1380", text(checkout, R.id.totalTv));
        BackendServer.Order order = proceed(checkout, customer);
        assertEquals(1380, order.amount);
        // One line for the cola and one for each item of the combo, with the lemonade last.
        assertEquals(3, order.lines.size());
        BackendServer.Line lemonade = order.lines.get(2);
        assertEquals("502", lemonade.get("ComboId"));
        // ComboAmount carries the combo price times its quantity, 450 × 2, while the lemonade's
        // TotalPrice is its own 60 extra times that same quantity.
        assertEquals("900.0", lemonade.get("ComboAmount"));
        assertEquals("2", lemonade.get("ComboQuantity"));
        assertEquals("60", lemonade.get("Price"));
        assertEquals("120", lemonade.get("TotalPrice"));
    }

    @Test
    public void voucherAmountIsTheFixedAmountOrTheWholePercentage() {
        VoucherModel amount = new VoucherModel();
        amount.setAmount(true);
        amount.setAmount(100.0);
        assertEquals(100, amount.getVoucherAmount(999));
        VoucherModel percentage = new VoucherModel();
        percentage.setAmount(false);
        // With the flag false, the percentage is taken of the amount passed in.
        percentage.setPercentage(15);
        assertEquals(149, percentage.getVoucherAmount(999)); // 149.85, fraction dropped
        assertEquals(0, percentage.getVoucherAmount(0));
    }

    /** A deal row's offer percentage counts only while the app offer is on, voucher or not. */
    @Test
    public void dealRowTakesNoOfferPercentageWithoutTheAppOffer() {
        // With IsApp false, neither OfferPercentage 15 nor VoucherPercentage 10 lowers the row, so
        // both getters return the raw JSON values.
        ItemCategory row = new Gson().fromJson("{ComboAmount:550,ComboItemPrice:100,IsApp:false,"
                + "OfferPercentage:15,VoucherPercentage:10}", ItemCategory.class);
        assertEquals(550, row.getComboAmount());
        assertEquals(100, row.getComboItemPrice());
    }
}
