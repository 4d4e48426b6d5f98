/*
 * Gives tests of a signed-in customer their setup and order steps, all against the BackendServer
 * test backend and the app's static stores. signIn and newCustomer create an account and write the
 * login into AccountSharedPref, addAddress saves an address through post, and deliverTo copies an
 * address into Storage. addItem and addCombo append lines to Storage.orderDetailList, the cart
 * that CheckOutActivity reads once openCheckout starts it. proceed then taps through and fetches
 * the recorded order with lastOrderOf. resetVouchers runs before each test because the voucher
 * models it clears are static fields that outlive a single test.
 */
package com.telrotor.optp.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telrotor.optp.app.Activity.CartActivity;
import com.telrotor.optp.app.Activity.CheckOutActivity;
import com.telrotor.optp.app.Fragments.DealsDetailFragment;
import com.telrotor.optp.app.Fragments.DealsFragment;
import com.telrotor.optp.app.Model.ItemAdOn;
import com.telrotor.optp.app.Model.OrderDetail;
import com.telrotor.optp.app.Model.OrderDetailItem;
import com.telrotor.optp.app.Util.AccountSharedPref;
import com.telrotor.optp.stub.BackendServer;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the jobs of a signed-in customer: an account and addresses in the backend stand-in,
 * the login kept as LoginActivity keeps it, and cart lines built as the detail screens build them.
 */
public abstract class OrderingTestBase extends AppTestBase {
    private static final Random RANDOM = new Random();

    /**
     * The three voucher models are static fields, so without this a voucher set in one test would
     * still apply to the next test in the same JVM.
     */
    @Before
    public void resetVouchers() {
        CartActivity.voucherModel = null;
        DealsDetailFragment.voucherModel = null;
        DealsFragment.voucherModel = null;
    }

    /** A new account in the stand-in, signed in as LoginActivity records a successful CustomerLogin. */
    protected static BackendServer.Customer signIn(String name) {
        BackendServer.Customer c = newCustomer(name);
        // Called before the static setters below, with the application; deliverTo calls
        // Storage.getIntance in the same way.
        AccountSharedPref.getIntance(RuntimeEnvironment.getApplication());
        AccountSharedPref.setSkip_button(true);
        AccountSharedPref.setLogin_status("1");
        AccountSharedPref.setLoginFrom("1");
        AccountSharedPref.setReg_customerid(String.valueOf(c.id));
        AccountSharedPref.setReg_phone(c.mobile);
        AccountSharedPref.setReg_fname(c.name);
        return c;
    }

    protected static BackendServer.Customer newCustomer(String name) {
        // The phone is "0313" plus a random number from 0 to 9999999 padded to seven digits (42
        // gives "03130000042"), so separate customers seldom share a number.
        return server.addCustomer(name, "", String.format("0313%07d", RANDOM.nextInt(10000000)), "secret1", null);
    }

    /** Places a cash order of single items (itemId, quantity pairs) straight with the stand-in. */
    protected static BackendServer.Order placeOrder(BackendServer.Customer c, BackendServer.Address a, int... itemsAndQuantities) throws IOException {
        // A flat list alternating key, value, key, value, the same shape post takes as its
        // varargs.
        List<String> form = new ArrayList<>();
        for (String kv : new String[]{"CustomerAccountId", String.valueOf(c.id), "CustomerAddressId", String.valueOf(a.id),
                "BranchId", String.valueOf(a.branchId), "PaymentTypeId", "2", "ChannelId", "2", "OrderId", "0"}) form.add(kv);
        // Each (itemId, quantity) pair becomes one indexed line: arguments 5, 2, 9, 1 give
        // OrderDetail[0][ItemId]=5, OrderDetail[0][Quantity]=2, OrderDetail[1][ItemId]=9,
        // OrderDetail[1][Quantity]=1. An odd count throws ArrayIndexOutOfBoundsException at i + 1.
        for (int i = 0; i < itemsAndQuantities.length; i += 2) {
            String line = "OrderDetail[" + (i / 2) + "]";
            form.add(line + "[ItemId]");
            form.add(String.valueOf(itemsAndQuantities[i]));
            form.add(line + "[Quantity]");
            form.add(String.valueOf(itemsAndQuantities[i + 1]));
            form.add(line + "[ComboUniqueId]");
            form.add("");
        }
        // Only the id is read from the reply. The returned object is the order the server
        // recorded, so assertions check what was stored rather than what was sent.
        int id = post("OrderPlacement", form.toArray(new String[0])).getAsJsonObject("Response").get("OrderId").getAsInt();
        return server.order(id);
    }

    /** Saves an address with IUCustomerAddrress, as ManualAddAddressActivity sends it. */
    protected static BackendServer.Address addAddress(BackendServer.Customer c, int cityId, int areaId, String text) throws IOException {
        post("IUCustomerAddrress", "IsNew", "true", "CustomerAccountId", String.valueOf(c.id), "CustomerAddressId", "0",
                "CityId", String.valueOf(cityId), "AreaId", String.valueOf(areaId), "BranchId", "0", "Sector", "No Sector",
                "Address", text, "CustomerAddressTypeId", "0", "IsChannel", "1");
        // Relies on the server having appended the new address to this customer's list. If nothing
        // was added to an empty list, get(-1) throws.
        return c.addresses.get(c.addresses.size() - 1);
    }

    /** Makes the address the current one, as HomeFragment stores a chosen address. */
    protected static void deliverTo(BackendServer.Address a) {
        // Storage gets the application before the static setters write the address, area, branch
        // and fee the app reads as its current address.
        Storage.getIntance(RuntimeEnvironment.getApplication());
        Storage.setLastSavedAddressForHome(a.address);
        Storage.setCity_id(a.cityId);
        Storage.setArea_id(a.areaId);
        Storage.setBranch_id(a.branchId);
        Storage.setCustomer_address_id(a.id);
        Storage.setDeliveryFees(a.deliveryFees);
    }

    /**
     * Sends a form-encoded POST to baseUrl + "cms/api/" + endpoint and parses the JSON reply into
     * a JsonObject. The arguments alternate key and value, and an odd count throws at i + 1.
     */
    protected static JsonObject post(String endpoint, String... keysAndValues) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Only pairs after the first are preceded by "&". Keys and values are UTF-8
            // URL-encoded, so the pair "Sector", "No Sector" becomes Sector=No+Sector.
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(keysAndValues[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "cms/api/" + endpoint).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws IOException from getInputStream on an error status, so a
        // failing endpoint fails the calling test.
        try (InputStream in = http.getInputStream()) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** A checked add-on with its quantity, as AdOnArrayAdapter leaves it. */
    protected static ItemAdOn addOn(int id, String name, int price, int qty) {
        ItemAdOn a = new ItemAdOn();
        a.setAddOnId(id);
        a.setAddOnName(name);
        a.setPrice(price);
        a.setAdOnQty(qty);
        // Checked, so the line counts this add-on as chosen.
        a.setChecked(true);
        return a;
    }

    /** A single item in the cart, as DetailFragment adds it (no offer: price = list price). */
    protected static OrderDetail addItem(int itemId, String name, int price, int qty, boolean doubleTax, ItemAdOn... addOns) {
        OrderDetail line = new OrderDetail();
        OrderDetailItem item = new OrderDetailItem();
        line.setComboAmount(0);
        line.setComboId("0");
        // Concatenation with "" gives the string "true" or "false".
        line.setDoubleTax("" + doubleTax);
        line.setPrice(price);
        item.setComboGroupId("0");
        item.setOfferId("");
        item.setComboUniqueId("");
        item.setItemId(String.valueOf(itemId));
        item.setItemName(name);
        List<ItemAdOn> list = new ArrayList<>();
        for (ItemAdOn a : addOns) list.add(a);
        item.setItemAdonsList(list);
        item.setQuantitySelected(qty);
        item.setNonFilterPrice(price);
        // The item total is quantity times list price (2 x 260 = 520). Add-ons are not added to it
        // here.
        item.setTotalPrice(qty * price);
        List<OrderDetailItem> items = new ArrayList<>();
        items.add(item);
        line.setOrderDetailItem(items);
        // The line goes into the shared static cart that the checkout screen is opened on.
        Storage.orderDetailList.add(line);
        return line;
    }

    /**
     * A combo in the cart, as CombosDetailFragment adds it: items given as groupId, itemId, name,
     * surcharge (ComboItemPrice), one of each.
     */
    protected static OrderDetail addCombo(String comboId, String name, int amount, int qty, Object... items) {
        OrderDetail line = new OrderDetail();
        line.setComboAmount(amount);
        // A random suffix below 100000 usually keeps two additions of the same combo apart, for
        // example "u-7-48213".
        line.setCombouniqueId("u-" + comboId + "-" + RANDOM.nextInt(100000));
        line.setNonFilterPrice(amount);
        line.setQty(qty);
        line.setComboId(comboId);
        line.setDoubleTax("false");
        line.setComboname(name);
        List<OrderDetailItem> list = new ArrayList<>();
        // The items arrive in fours: groupId as a String, itemId of any type, name as a String,
        // and surcharge as an Integer. A wrong type throws ClassCastException, and a count that is
        // not a multiple of four throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < items.length; i += 4) {
            OrderDetailItem item = new OrderDetailItem();
            item.setComboGroupId((String) items[i]);
            item.setOfferId("0");
            item.setItemId(String.valueOf(items[i + 1]));
            item.setItemName((String) items[i + 2]);
            item.setQuantitySelected(1);
            item.setTotalPrice((Integer) items[i + 3]);
            item.setPrice((Integer) items[i + 3]);
            item.setNonFilterPrice((Integer) items[i + 3]);
            list.add(item);
        }
        line.setOrderDetailItem(list);
        Storage.orderDetailList.add(line);
        return line;
    }

    /** Opens the checkout screen and waits for TaxInfo and GetFreeDeliveryOffer to fill the totals. */
    protected static CheckOutActivity openCheckout() {
        CheckOutActivity checkout = start(CheckOutActivity.class, new Intent());
        TextView total = checkout.findViewById(R.id.totalTv);
        // The test continues only once totalTv shows text beginning "Rs.".
        waitFor("checkout totals", () -> total.getText().toString().startsWith("Rs."));
        return checkout;
    }

    /** Places the cash order on the open checkout and returns what the stand-in recorded. */
    protected static BackendServer.Order proceed(CheckOutActivity checkout, BackendServer.Customer customer) {
        tap(checkout.findViewById(R.id.proceedOrderTv));
        // Blocks until the checkout has started its next screen, so the order request has been
        // sent before the lookup below.
        waitForStart(checkout);
        return lastOrderOf(customer);
    }

    protected static BackendServer.Order lastOrderOf(BackendServer.Customer customer) {
        BackendServer.Order last = null;
        // Scans every order and keeps the last one in server.orders() whose customer matches.
        // Returns null when the customer has none.
        for (BackendServer.Order o : server.orders()) if (o.customerId == customer.id) last = o;
        return last;
    }

    /** Waits until the activity has started another one, and returns that intent. */
    protected static Intent waitForStart(Activity activity) {
        // peekNextStartedActivity only looks at the queued intent and does not remove it, so the
        // intent is still there for started(activity).
        waitFor("next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return started(activity);
    }
}
