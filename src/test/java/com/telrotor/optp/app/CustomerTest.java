/*
 * Tests the customer-facing account screens against the backend test server: switching the
 * delivery address on home or at checkout, the order history list, and tracking an order by
 * number. Each test seeds customers, addresses or orders on the server, then drives the activities
 * and fragments through inherited helpers. It checks what the screens show and what ends up in the
 * shared Storage state. Several tests make one endpoint answer HTTP 500 and check that the screen
 * stays usable.
 */
package com.telrotor.optp.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.roughike.bottombar.BottomBar;
import com.telrotor.optp.app.Activity.ChangeAddressActivity;
import com.telrotor.optp.app.Activity.CheckOutActivity;
import com.telrotor.optp.app.Activity.LoginActivity;
import com.telrotor.optp.app.Activity.ParentAcitivity;
import com.telrotor.optp.app.Fragments.OrderHistoryFragment;
import com.telrotor.optp.app.Fragments.TrackOrderFragment;
import com.telrotor.optp.stub.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15, 16 and 17: a customer's saved addresses, order history and order tracking. */
public class CustomerTest extends OrderingTestBase {

    @Test
    public void choosingAnotherSavedAddressOnHomeEmptiesTheCart() throws Exception {
        BackendServer.Customer customer = signIn("Hina Raza");
        BackendServer.Address home = addAddress(customer, 1, 101, "House 5, Gulberg III");
        BackendServer.Address office = addAddress(customer, 2, 201, "Office 7, Clifton Block 5");
        ParentAcitivity app = startApp();
        ListView addresses = app.findViewById(R.id.existingAddressLw);
        // The address list fills asynchronously, so the test waits until both saved rows are in
        // its adapter.
        waitFor("both saved addresses", () -> addresses.getAdapter() != null && addresses.getAdapter().getCount() == 2);
        // The first saved address becomes current by default.
        assertEquals(home.id, Storage.getCustomer_address_id());
        addItem(3001, "Cola", 120, 1, false);
        tap(app.findViewById(R.id.deliveredLayout));
        // Tapping the delivery bar opens the panel holding the saved-address list.
        assertEquals(View.VISIBLE, app.findViewById(R.id.topLayout).getVisibility());

        // Cancelling the warning keeps the address and the cart.
        tap(chooseRow(addresses, 1).getButton(AlertDialog.BUTTON_NEGATIVE));
        // Cancelling the change warning leaves the one cart line and the current address as they
        // were.
        assertEquals(1, Storage.orderDetailList.size());
        assertEquals(home.id, Storage.getCustomer_address_id());

        tap(chooseRow(addresses, 1).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(Storage.orderDetailList.isEmpty());
        // After confirming, the cart is emptied and its badge reads 0.
        assertEquals("0", text(app, R.id.quantityTv));
        assertEquals(office.address, text(app, R.id.addressTv));
        assertEquals(office.address, Storage.getLastsaveAddressForHome());
        assertEquals(office.id, Storage.getCustomer_address_id());
        assertEquals(2, Storage.getCity_id());
        assertEquals(201, Storage.getArea_id());
        // Branch, fees, city and area all come from the server for the new area: area 201 gives
        // branch 21 and a fee of 60.
        assertEquals(21, Storage.getBranch_id());
        assertEquals(60, Storage.getDelivery_Fees());
    }

    @Test
    public void changingAddressAtCheckoutEmptiesTheCartAndStoresTheChoice() throws Exception {
        BackendServer.Customer customer = signIn("Omar Farooq");
        BackendServer.Address home = addAddress(customer, 1, 103, "22 DHA Phase 5");
        BackendServer.Address office = addAddress(customer, 2, 202, "Tower 1, Defence Phase 6");
        // A controller is kept so the home screen can be paused and resumed the way it would be
        // while checkout covers it.
        ActivityController<ParentAcitivity> app = Robolectric.buildActivity(ParentAcitivity.class).setup();
        waitFor("the first address to become current", () -> Storage.getCustomer_address_id() == home.id);
        addItem(2002, "Chicken Burger", 450, 1, false);
        app.pause();
        CheckOutActivity checkout = openCheckout();
        tap(checkout.findViewById(R.id.changeAddressBtn));
        // Confirming the warning empties the cart, closes checkout and opens the address changer.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(Storage.orderDetailList.isEmpty());
        assertTrue(checkout.isFinishing());
        Intent next = started(checkout);
        assertEquals(ChangeAddressActivity.class.getName(), next.getComponent().getClassName());

        ChangeAddressActivity change = start(ChangeAddressActivity.class, next);
        Spinner spinner = change.findViewById(R.id.spinnerAlreadyAvailable);
        // The spinner holds a hint row plus the two saved addresses, so three entries.
        waitFor("the saved addresses", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
        // With only the hint selected, the button does nothing.
        tap(change.findViewById(R.id.submitAddressButton));
        assertFalse(change.isFinishing());

        // Position 2 is the second saved address, because the hint sits at 0.
        spinner.setSelection(2);
        // Gives the spinner's selection listener time to run before submit reads the choice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(change.findViewById(R.id.submitAddressButton));
        assertTrue(change.isFinishing());

        // Back on the home screen, once GetCustomerDetails has answered, the choice stands.
        Object offlineList = Storage.mapListForOffline;
        app.resume();
        // The home screen replaces this list object when its reload finishes, so comparing the
        // reference, not the contents, shows the reload has happened.
        waitFor("the home screen's address reload", () -> Storage.mapListForOffline != offlineList);
        assertEquals(office.address, text(app.get(), R.id.addressTv));
        assertEquals(office.id, Storage.getCustomer_address_id());
        assertEquals(2, Storage.getCity_id());
        assertEquals(202, Storage.getArea_id());
        assertEquals(21, Storage.getBranch_id());
        // Area 202 has a fee of 90, unlike 60 for area 201.
        assertEquals(90, Storage.getDelivery_Fees());
    }

    /** An HTTP error from the saved-address request leaves the list empty. */
    @Test
    public void savedAddressesSurviveAnHttpError() {
        signIn("Tariq Mehmood");
        server.breaks(500, "GetCustomerDetails");
        ChangeAddressActivity change = start(ChangeAddressActivity.class, new Intent());
        settle();
        // After the HTTP error, no adapter is ever set on the spinner.
        assertNull(((Spinner) change.findViewById(R.id.spinnerAlreadyAvailable)).getAdapter());
    }

    @Test
    public void orderHistoryNeedsLoginThenListsTheCustomersOrders() throws Exception {
        ParentAcitivity guest = startApp();
        ListView drawer = drawerOf(guest);
        // Order History sits second from the end of the drawer; a guest is sent to login instead.
        drawer.performItemClick(null, drawer.getAdapter().getCount() - 2, 0); // "Order History"
        assertEquals(LoginActivity.class.getName(), started(guest).getComponent().getClassName());

        BackendServer.Customer customer = signIn("Zara Sheikh");
        // The helper's item arguments come in pairs of item id and quantity: 1001 × 2 and 3001 ×
        // 1.
        BackendServer.Order order = placeOrder(customer, addAddress(customer, 1, 101, "House 9, Gulberg III"), 1001, 2, 3001, 1);
        ParentAcitivity app = startApp();
        tap(((BottomBar) app.findViewById(R.id.bottomBar)).getTabWithId(R.id.bb_menu_orderhistory));
        Fragment shown = app.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof OrderHistoryFragment);
        ListView orders = shown.getView().findViewById(R.id.orderListView);
        waitFor("the order history", () -> orders.getAdapter() != null);
        assertEquals(1, orders.getAdapter().getCount());
        // The row is built straight from the adapter, so its text can be read without the list
        // laying out its children.
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals(String.valueOf(order.id), text(row, R.id.orderId));
        // 670 × 1.16 is 777.2, which is shown as 777.
        assertEquals("Rs.777", text(row, R.id.orderAmount)); // (500 + 120 + 50) * 1.16
        assertEquals("2 Plain Fries Regular\n1 Cola\n", text(row, R.id.orderDetail));
    }

    @Test
    public void orderHistorySurvivesAnHttpError() {
        signIn("Sana Malik");
        server.breaks(500, "GetOrderHistory");
        ParentAcitivity app = startApp();
        tap(((BottomBar) app.findViewById(R.id.bottomBar)).getTabWithId(R.id.bb_menu_orderhistory));
        // With history failing, the test waits for the loading dialog to close and checks that the
        // history fragment is still shown.
        waitFor("loading closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        settle();
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OrderHistoryFragment);
    }

    @Test
    public void trackingAnOrderNumberShowsItsStatus() throws Exception {
        // The customer is created but not signed in; tracking by number needs no login.
        BackendServer.Customer customer = newCustomer("Usman Tariq");
        BackendServer.Order order = placeOrder(customer, addAddress(customer, 1, 102, "7 Model Town"), 2001, 1);
        ParentAcitivity app = startApp();
        ListView drawer = drawerOf(app);
        // Order Tracking sits third from the end of the drawer.
        drawer.performItemClick(null, drawer.getAdapter().getCount() - 3, 0); // "Order Tracking"
        // Lets the fragment transaction commit before the container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TrackOrderFragment);
        View status = app.findViewById(R.id.statusTv);

        // An empty number is not sent.
        tap(app.findViewById(R.id.trackL));
        assertEquals("Please enter your order number", ShadowToast.getTextOfLatestToast());

        type(app, R.id.trackEdt, "999999");
        tap(app.findViewById(R.id.trackL));
        waitForToast("No order found with number 999999");
        // An unknown number gives a toast and leaves the status line hidden.
        assertEquals(View.GONE, status.getVisibility());

        type(app, R.id.trackEdt, String.valueOf(order.id));
        tap(app.findViewById(R.id.trackL));
        waitFor("the order status", () -> status.getVisibility() == View.VISIBLE);
        assertEquals("Your Order " + order.id + " status is Received !", text(app, R.id.statusTv));
    }

    @Test
    public void trackingSurvivesAnHttpError() {
        server.breaks(500, "OrderStatus");
        ParentAcitivity app = startApp();
        ListView drawer = drawerOf(app);
        drawer.performItemClick(null, drawer.getAdapter().getCount() - 3, 0); // "Order Tracking"
        type(app, R.id.trackEdt, "1");
        tap(app.findViewById(R.id.trackL));
        // A server error gives a different toast from an unknown order number.
        waitForToast("No record found");
    }

    private static AlertDialog chooseRow(ListView list, int position) {
        // Clicks with a real row view and uses the position as the row id as well; the click opens
        // the change warning dialog, which is returned.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static ListView drawerOf(ParentAcitivity app) {
        ListView drawer = app.findViewById(R.id.menuList);
        // The drawer's entries are filled in later, so callers get it only after its adapter is
        // set.
        waitFor("drawer entries", () -> drawer.getAdapter() != null);
        return drawer;
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
