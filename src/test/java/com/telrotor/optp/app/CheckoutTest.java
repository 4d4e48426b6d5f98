/*
 * Drives the checkout screens end to end against the backend test server: cash orders, card orders
 * that the gateway declines or approves, checkouts that fail to load their totals, and vouchers.
 * Each test signs a customer in, saves a delivery address, fills the cart and opens checkout
 * through helpers it inherits. It then reads back the order the server recorded and compares it
 * with what the screens showed. The gateway's static approve switch is shared by all tests, so it
 * is reset to declining after each one.
 */
package com.telrotor.optp.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telrotor.optp.app.Activity.CartActivity;
import com.telrotor.optp.app.Activity.CheckOutActivity;
import com.telrotor.optp.app.Activity.OnlinePaymentActivity;
import com.telrotor.optp.app.Activity.ParentAcitivity;
import com.telrotor.optp.app.Activity.ThankYouActivity;
import com.telrotor.optp.gateway.PaymentGateway;
import com.telrotor.optp.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14: checking out and paying, cash or card. */
public class CheckoutTest extends OrderingTestBase {

    /**
     * The approve switch is a static field, so an approving state set by one test would otherwise
     * carry into the next test in the same run.
     */
    @After
    public void gatewayDeclinesAgain() throws Exception {
        // Puts the gateway back to declining, which the decline test relies on without setting it
        // itself.
        approveCards(false);
    }

    @Test
    public void cashOrderGoesFromCartThroughCheckoutToThankYou() throws Exception {
        BackendServer.Customer customer = signIn("Ayesha Khan");
        BackendServer.Address home = addAddress(customer, 1, 101, "House 5, Street 9, Gulberg III");
        ParentAcitivity app = startApp();
        // The saved address is loaded asynchronously after start, so the cart flow waits until it
        // is the current delivery address.
        waitFor("the saved address to become current", () -> Storage.getCustomer_address_id() == home.id);

        // An empty cart does not open.
        tap(app.findViewById(R.id.right_menu_cartL));
        // With no lines in the cart, the cart button only shows a toast.
        assertEquals("Cart is empty", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());

        addItem(2001, "Zinger Burger", 520, 2, false, addOn(5006, "Cheese Slice", 60, 1));
        addItem(3001, "Cola", 120, 1, false);
        tap(app.findViewById(R.id.right_menu_cartL));
        // Starts the cart from the exact intent the home screen launched, so any extras it carries
        // reach the cart.
        CartActivity cart = start(CartActivity.class, started(app));
        tap(cart.findViewById(R.id.cart_checkout_tv));
        assertEquals(CheckOutActivity.class.getName(), started(cart).getComponent().getClassName());

        CheckOutActivity checkout = openCheckout();
        assertEquals("Rs.50", text(checkout, R.id.deliveryfeesTv));
        // 1270 × 1.16 is 1473.2, and the screen shows 1473.
        assertEquals("Rs.1473", text(checkout, R.id.totalTv)); // (1040 + 60 + 120 + 50) * 1.16
        type(checkout, R.id.instructionEdt, "Ring the bell");
        type(checkout, R.id.alternateContactEdt, "03211234567");
        tap(checkout.findViewById(R.id.proceedOrderTv));

        // Placing the order is a server round trip, so the test waits until checkout launches its
        // next screen.
        Intent thanks = waitForStart(checkout);
        BackendServer.Order order = lastOrderOf(customer);
        assertEquals(ThankYouActivity.class.getName(), thanks.getComponent().getClassName());
        assertEquals(String.valueOf(order.id), thanks.getStringExtra("OrderId"));
        assertEquals("1473", thanks.getStringExtra("Amount"));
        assertEquals("35", thanks.getStringExtra("Time"));
        assertEquals("Order No: " + order.id, text(start(ThankYouActivity.class, thanks), R.id.orderNoTv));
        // A placed cash order empties the local cart.
        assertTrue(Storage.orderDetailList.isEmpty());

        assertEquals(1473, order.amount);
        assertEquals(home.id, order.addressId);
        assertEquals(11, order.branchId);
        // Cash orders send payment type "2"; the card order in the decline test is recorded with
        // type 1.
        assertEquals("2", order.header.get("PaymentTypeId"));
        assertEquals("50", order.header.get("DeliveryFees"));
        assertEquals("Ring the bell", order.header.get("Comments"));
        assertEquals("03211234567", order.header.get("AdditionalContactNo"));
        // No voucher was applied, so the header has no VoucherCode key at all, not even an empty
        // one.
        assertFalse(order.header.containsKey("VoucherCode"));
        assertEquals(2, order.lines.size());
        BackendServer.Line burger = order.lines.get(0);
        assertEquals("2001", burger.get("ItemId"));
        assertEquals("2", burger.get("Quantity"));
        assertEquals("520", burger.get("Price"));
        // TotalPrice is Price × Quantity (520 × 2) and leaves out the add-on, whose 60 is carried
        // on the add-on line.
        assertEquals("1040", burger.get("TotalPrice"));
        assertEquals(1, burger.addOns.size());
        assertEquals("5006", burger.addOns.get(0).get("AddonId"));
        assertEquals("60", burger.addOns.get(0).get("AddOnTotalPrice"));
        assertEquals("3001", order.lines.get(1).get("ItemId"));
        assertEquals(0, order.lines.get(1).addOns.size());
    }

    /** HTTP errors from the tax and payment-type requests leave no totals, and no order goes out. */
    @Test
    public void checkoutWithoutItsTotalsPlacesNoOrder() throws Exception {
        BackendServer.Customer customer = signIn("Usman Tariq");
        deliverTo(addAddress(customer, 1, 101, "House 8, Gulberg III"));
        addItem(3001, "Cola", 120, 1, false);
        // Both requests answer with HTTP 500, so checkout never learns its tax or payment types.
        server.breaks(500, "TaxInfo", "GetPaymentType");
        CheckOutActivity checkout = start(CheckOutActivity.class, new Intent());
        settle();
        // Without payment types, the card option stays hidden.
        assertEquals(View.GONE, checkout.findViewById(R.id.ccPaymentContainer).getVisibility());
        tap(checkout.findViewById(R.id.proceedOrderTv));
        settle();
        // Tapping proceed without totals sends nothing to the server.
        assertNull(lastOrderOf(customer));
    }

    @Test
    public void declinedCardCancelsTheOrderAndReturnsHome() throws Exception {
        BackendServer.Customer customer = signIn("Bilal Ahmed");
        deliverTo(addAddress(customer, 1, 102, "12 Model Town"));
        addItem(2002, "Chicken Burger", 450, 1, false);
        CheckOutActivity checkout = openCheckout();
        Intent payIntent = orderByCard(checkout);
        BackendServer.Order order = lastOrderOf(customer);
        // Card orders are created on the server before payment, so the payment screen gets the new
        // order id.
        assertEquals(String.valueOf(order.id), payIntent.getStringExtra("orderID"));
        assertEquals(638L, payIntent.getLongExtra("amount", 0)); // (450 + 100) * 1.16
        OnlinePaymentActivity payment = start(OnlinePaymentActivity.class, payIntent);

        // A card number of four digits is refused before the gateway is asked.
        type(payment, R.id.cardNumberEdt, "4111");
        tap(payment.findViewById(R.id.payBtn));
        assertEquals("Enter a valid card number", ShadowToast.getTextOfLatestToast());
        // A short card number is refused locally, and the payment screen stays open.
        assertFalse(payment.isFinishing());

        // The gateway declines by default, so paying with a valid card still ends with
        // RESULT_CANCELED.
        Intent next = pay(checkout, payIntent, payment, Activity.RESULT_CANCELED);
        // The decline is written back to the server order: status 5, here against 2 after an
        // approved payment.
        assertEquals(5, order.statusId);
        assertEquals(1, order.paymentTypeId);
        assertEquals("The card payment service is not available", order.paymentCancelReason);
        // After a declined card, checkout returns to the home screen instead of the thank-you
        // screen.
        assertEquals(ParentAcitivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void approvedCardMarksTheOrderPaidAndThanks() throws Exception {
        // Only this test approves cards; the @After method turns approval off again.
        approveCards(true);
        BackendServer.Customer customer = signIn("Sana Malik");
        deliverTo(addAddress(customer, 2, 201, "Flat 3, Clifton Block 5"));
        addItem(3002, "Lemonade", 180, 2, false);
        CheckOutActivity checkout = openCheckout();
        Intent payIntent = orderByCard(checkout);
        BackendServer.Order order = lastOrderOf(customer);

        Intent next = pay(checkout, payIntent, start(OnlinePaymentActivity.class, payIntent), Activity.RESULT_OK);
        assertEquals(2, order.statusId);
        // The server stores the transaction id as "TXN-" plus the order id.
        assertEquals("TXN-" + order.id, order.transactionId);
        assertEquals(ThankYouActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(order.id), next.getStringExtra("OrderId"));
        // 420 × 1.13 is 474.6, which is shown as 475, so the total is rounded rather than cut off.
        assertEquals("475", next.getStringExtra("Amount")); // (360 + 60) * 1.13
    }

    /** The cart's voucher ends with the order it was given for: the next cart starts without one. */
    @Test
    public void cartVoucherEndsWithItsOrder() throws Exception {
        BackendServer.Customer customer = signIn("Hina Shah");
        deliverTo(addAddress(customer, 1, 101, "House 6, Gulberg III"));
        addItem(2001, "Zinger Burger", 520, 2, false);
        CartActivity cart = start(CartActivity.class, new Intent());
        tap(cart.findViewById(R.id.inputVoucher));
        ShopTestBase.submitInput("SAVE100");
        // The voucher is checked through the server, so the test waits until the cart's voucher
        // label changes.
        waitFor("voucher applied", () -> "Voucher: SAVE100".equals(text(cart, R.id.inputVoucher)));
        CheckOutActivity checkout = openCheckout();
        // proceed places the order and returns the server's record, whose header carries the
        // cart's voucher.
        assertEquals("SAVE100", proceed(checkout, customer).header.get("VoucherCode"));

        addItem(2001, "Zinger Burger", 520, 2, false);
        CartActivity next = start(CartActivity.class, new Intent());
        // A new cart after the order shows the voucher prompt again and the undiscounted price,
        // 520 × 2 = 1040.
        assertEquals("Do you have a voucher?", text(next, R.id.inputVoucher));
        assertEquals("1040", text(next, R.id.cart_price_tv));
    }

    /** Chooses card, places the order and returns the payment screen's intent. */
    private static Intent orderByCard(CheckOutActivity checkout) {
        View card = checkout.findViewById(R.id.ccPaymentContainer);
        // The card option only appears once payment types have loaded, so tapping it earlier would
        // be lost.
        waitFor("the card option", () -> card.getVisibility() == View.VISIBLE);
        tap(checkout.findViewById(R.id.ccPayment));
        tap(checkout.findViewById(R.id.proceedOrderTv));
        Intent payIntent = waitForStart(checkout);
        assertEquals(OnlinePaymentActivity.class.getName(), payIntent.getComponent().getClassName());
        // As with cash, placing a card order empties the cart before payment is taken.
        assertTrue(Storage.orderDetailList.isEmpty());
        return payIntent;
    }

    /** Pays with a well-formed card and hands the payment screen's result back to the checkout. */
    private static Intent pay(CheckOutActivity checkout, Intent payIntent, OnlinePaymentActivity payment, int expected) {
        type(payment, R.id.cardNumberEdt, "4111111111111111");
        type(payment, R.id.expiryEdt, "12/29");
        type(payment, R.id.cvvEdt, "123");
        tap(payment.findViewById(R.id.payBtn));
        // The payment screen finishes only after the gateway answers, and its result is readable
        // only then.
        waitFor("the payment outcome to be reported", payment::isFinishing);
        ShadowActivity shadow = shadowOf(payment);
        assertEquals(expected, shadow.getResultCode());
        // Robolectric does not pass a result between activities started on their own, so the
        // payment result is handed to checkout by hand, as its onActivityResult would receive it.
        shadowOf(checkout).receiveResult(payIntent, shadow.getResultCode(), shadow.getResultIntent());
        // Checkout reacts to the result by starting either home or the thank-you screen, and that
        // intent is returned.
        return waitForStart(checkout);
    }

    /** The gateway stand-in declines unless a test switches it to approving. */
    private static void approveCards(boolean approves) throws Exception {
        // The field is private and static, so it is reached by reflection and set with a null
        // target.
        Field field = PaymentGateway.class.getDeclaredField("approves");
        field.setAccessible(true);
        field.set(null, approves);
    }
}
