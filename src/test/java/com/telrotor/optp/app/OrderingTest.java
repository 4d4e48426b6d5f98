package com.telrotor.optp.app;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;

import com.telrotor.optp.app.Activity.CheckOutActivity;
import com.telrotor.optp.app.Activity.ParentAcitivity;
import com.telrotor.optp.app.Fragments.CombosDetailFragment;
import com.telrotor.optp.app.Fragments.CombosFragment;
import com.telrotor.optp.app.Fragments.DealsDetailFragment;
import com.telrotor.optp.app.Fragments.DealsFragment;
import com.telrotor.optp.app.Fragments.DetailFragment;
import com.telrotor.optp.app.Fragments.FamilyBagDetailFragment;
import com.telrotor.optp.app.Fragments.FamilyBagFragment;
import com.telrotor.optp.app.Fragments.GroupFragment;
import com.telrotor.optp.app.Fragments.MenuFragment;
import com.telrotor.optp.app.Fragments.SubCategoryFragment;
import com.telrotor.optp.app.Model.ItemAdOn;
import com.telrotor.optp.app.Model.OrderDetail;
import com.telrotor.optp.app.Model.OrderDetailItem;
import com.telrotor.optp.stub.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OrderingTest extends ShopTestBase {

    /** Job 7: Menu tab -> category -> group -> item -> add-ons and quantity -> two cart lines. */
    @Test
    public void menuItemWithAddOnsIsAddedToTheCart() {
        guestAddress();
        app = startApp();
        View detail = openPlainFriesRegular();
        waitForText(detail, "Garlic Mayo Dip");

        tap(detail.findViewById(R.id.minusQuantity));
        waitForToast("Quantity not less than 1");
        addOnsReloadAfter(detail, () -> tap(detail.findViewById(R.id.plusQuantity)));
        tapText(detail, "Garlic Mayo Dip");
        pickQuantity(2);
        assertEquals("620", textOf(R.id.productPrice));
        addOnsReloadAfter(detail, () -> tap(detail.findViewById(R.id.addTocartTv)));
        waitForToast("Product added in cart");

        addOnsReloadAfter(detail, () -> tap(detail.findViewById(R.id.minusQuantity)));
        tapText(detail, "Cheese Sauce");
        pickQuantity(1);
        assertEquals("340", textOf(R.id.productPrice));
        tap(detail.findViewById(R.id.addTocartTv));

        assertEquals(2, Storage.orderDetailList.size());
        assertLine(Storage.orderDetailList.get(0), 2, "Garlic Mayo Dip", 2);
        assertLine(Storage.orderDetailList.get(1), 1, "Cheese Sauce", 1);
        assertEquals("2", textOf(R.id.quantityTv));
    }

    /** Optional add-ons summing below the item quantity are refused with a message, not silently. */
    @Test
    public void addOnsBelowTheQuantityAreRefusedWithAMessage() {
        guestAddress();
        app = startApp();
        View detail = openPlainFriesRegular();
        waitForText(detail, "Garlic Mayo Dip");
        addOnsReloadAfter(detail, () -> tap(detail.findViewById(R.id.plusQuantity)));
        tapText(detail, "Garlic Mayo Dip");
        pickQuantity(1);
        tap(detail.findViewById(R.id.addTocartTv));
        assertEquals("Adon quantity must be equal to selected product quantity", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Storage.orderDetailList.size());
    }

    /** Group, group list and item screens keep their own entry when another category was opened over them. */
    @Test
    public void menuScreensKeepTheirOwnEntryUnderAnotherCategory() {
        guestAddress();
        app = startApp();
        openPlainFriesRegular();
        drawer("Burgers");
        tapText(waitForScreen(SubCategoryFragment.class).getView(), "Chicken Burger");
        assertEquals("Chicken Burger-Burgers", textOf(R.id.productName));
        app.onBackPressed();
        app.onBackPressed(); // the Burgers group screen leaves itself again
        waitForScreen(DetailFragment.class);
        assertEquals("Plain Fries Regular-Plain Fries", textOf(R.id.productName));
        app.onBackPressed();
        waitForText(waitForScreen(SubCategoryFragment.class).getView(), "Plain Fries Large");
        assertEquals("Plain Fries", textOf(R.id.homeTv));
        app.onBackPressed();
        waitForText(waitForScreen(GroupFragment.class).getView(), "Flavoured Fries");
        assertEquals("Fries", textOf(R.id.homeTv));
    }

    /** The menu and group screens close their loading dialog on a dropped connection and bear an HTTP error. */
    @Test
    public void menuScreensSurviveServerTrouble() {
        guestAddress();
        app = startApp();
        server.breaks(0, "GetItemCategory");
        tap(app.findViewById(R.id.bb_menu_favorites));
        waitFor("menu loading closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        drawer("Burgers");
        waitFor("group loading closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        server.breaks(500, "GetItemCategory");
        drawer("Menu");
        waitFor("menu loading closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        drawer("Burgers");
        waitFor("group loading closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        settle();
        assertTrue(shown() instanceof GroupFragment);
    }

    /** A quantity change clears the chosen add-ons and takes none of their prices off again. */
    @Test
    public void quantityChangeAfterAnAddOnKeepsTheItemPrice() {
        guestAddress();
        app = startApp();
        tap(app.findViewById(R.id.bb_menu_favorites));
        tapText(waitForScreen(MenuFragment.class).getView(), "Fries");
        tapText(waitForScreen(GroupFragment.class).getView(), "Flavoured Fries");
        tapText(waitForScreen(SubCategoryFragment.class).getView(), "Loaded Fries");
        View detail = waitForScreen(DetailFragment.class).getView();
        tapText(detail, "Jalapenos");
        pickQuantity(1);
        assertEquals("600", textOf(R.id.productPrice));
        addOnsReloadAfter(detail, () -> {
            tap(detail.findViewById(R.id.plusQuantity));
            layOut(detail);
        });
        assertEquals("1100", textOf(R.id.productPrice));
        tapText(detail, "Jalapenos");
        pickQuantity(1);
        tapText(detail, "Extra Cheese");
        pickQuantity(1);
        assertEquals("1230", textOf(R.id.productPrice));
    }

    /** Job 8: drawer "Deals" -> a deal -> one item per group -> quantity 2 -> cart. */
    @Test
    public void dealWithOneItemPerGroupIsAddedToTheCart() {
        guestAddress();
        app = startApp();
        View deal = openOffer("Deals", DealsFragment.class, "Burger Deal", DealsDetailFragment.class);
        tapText(deal, "Chicken Burger");
        tap(deal.findViewById(R.id.deals_detail_add_to_cart));
        waitForToast("Select max from all group");
        tapText(deal, "Plain Fries Large");
        tapText(deal, "Lemonade");
        waitFor("price with extras", () -> "959".equals(text(deal, R.id.deals_detail_price_tv)));
        tap(deal.findViewById(R.id.plusQuantity));
        assertEquals("1918", text(deal, R.id.deals_detail_price_tv));
        tap(deal.findViewById(R.id.deals_detail_add_to_cart));

        assertEquals(1, Storage.orderDetailList.size());
        OrderDetail line = Storage.orderDetailList.get(0);
        assertEquals("302", line.getComboId());
        assertEquals(799, line.getComboAmount());
        assertEquals(2, line.getQty());
        assertEquals("[2002 x1 +0, 1002 x1 +100, 3002 x1 +60]", items(line));
        assertEquals("1", textOf(R.id.quantityTv));
    }

    /** The deal screens stay up on an HTTP error, on add to cart without details, and when left early. */
    @Test
    public void dealScreensSurviveAnHttpErrorAndBeingLeftEarly() {
        offerScreensSurvive("Deals", DealsFragment.class, "Burger Deal", DealsDetailFragment.class,
                R.id.deals_detail_add_to_cart);
    }

    /** A deal picked after going back to the deals list is no promo offer and builds no voucher. */
    @Test
    public void dealPickedAfterGoingBackBuildsNoVoucher() {
        guestAddress();
        app = startApp();
        openOffer("Deals", DealsFragment.class, "Burger Deal", DealsDetailFragment.class);
        app.onBackPressed();
        tapText(waitForScreen(DealsFragment.class).getView(), "Burger Deal");
        assertNull(DealsFragment.voucherModel);
    }

    /** A deal item whose add-ons fail to load (error status, lost connection) is left unchosen. */
    @Test
    public void dealItemWhoseAddOnsFailToLoadIsLeftUnchosen() {
        guestAddress();
        app = startApp();
        pickAfterFailedAddOns(openOffer("Deals", DealsFragment.class, "Burger Deal", DealsDetailFragment.class), "859");
    }

    /** A deal item refused with "Limit Exceed" is left unchosen: the next tap asks again. */
    @Test
    public void dealItemOverTheGroupLimitStaysUnchosen() {
        guestAddress();
        app = startApp();
        View deal = openOffer("Deals", DealsFragment.class, "Fries Duo Deal", DealsDetailFragment.class);
        tapText(deal, "Plain Fries Regular");
        pickQuantity(1);
        saveAddOns();
        tapText(deal, "Masala Fries");
        pickQuantity(2);
        waitForToast("Limit Exceed");
        assertEquals("650", text(deal, R.id.deals_detail_price_tv));
        tapText(deal, "Masala Fries");
        pickQuantity(1);
        saveAddOns();
        waitFor("extra price added", () -> "680".equals(text(deal, R.id.deals_detail_price_tv)));
    }

    /** Job 9: drawer "Combo" -> a combo -> a drink with an extra price -> cart. */
    @Test
    public void comboIsAddedToTheCart() {
        guestAddress();
        app = startApp();
        View combo = openOffer("Combo", CombosFragment.class, "Fries Combo", CombosDetailFragment.class);
        tapText(combo, "Plain Fries Large");
        tap(combo.findViewById(R.id.combos_detail_add_to_cart));
        waitForToast("Select max from all group");
        tapText(combo, "Lemonade");
        waitFor("price with the drink", () -> "510".equals(text(combo, R.id.deals_detail_price_tv)));
        tap(combo.findViewById(R.id.combos_detail_add_to_cart));

        OrderDetail line = Storage.orderDetailList.get(0);
        assertEquals("502", line.getComboId());
        assertEquals(450, line.getComboAmount());
        assertEquals(1, line.getQty());
        assertEquals("[1002 x1 +0, 3002 x1 +60]", items(line));
        assertEquals("1", textOf(R.id.quantityTv));
    }

    /** The combo screens stay up on an HTTP error, on add to cart without details, and when left early. */
    @Test
    public void comboScreensSurviveAnHttpErrorAndBeingLeftEarly() {
        offerScreensSurvive("Combo", CombosFragment.class, "Fries Combo", CombosDetailFragment.class,
                R.id.combos_detail_add_to_cart);
    }

    /** A combo, deal or family bag screen that the system recreates loads its offer again. */
    @Test
    public void offerScreensLoadAgainWhenRecreated() {
        guestAddress();
        ActivityController<ParentAcitivity> controller = Robolectric.buildActivity(ParentAcitivity.class).setup();
        app = controller.get();
        recreateWith(controller, "Combo", CombosFragment.class, "Fries Combo", CombosDetailFragment.class);
        recreateWith(controller, "Deals", DealsFragment.class, "Burger Deal", DealsDetailFragment.class);
        recreateWith(controller, "Family Bag", FamilyBagFragment.class, "Family Bag", FamilyBagDetailFragment.class);
    }

    /** A combo item whose add-ons fail to load (error status, lost connection) is left unchosen. */
    @Test
    public void comboItemWhoseAddOnsFailToLoadIsLeftUnchosen() {
        guestAddress();
        app = startApp();
        pickAfterFailedAddOns(openOffer("Combo", CombosFragment.class, "Fries Combo", CombosDetailFragment.class), "510");
    }

    /** Job 10: drawer "Family Bag" -> the bag -> quantities per group, two drinks in one group -> cart. */
    @Test
    public void familyBagIsAddedToTheCart() {
        guestAddress();
        app = startApp();
        View bag = openOffer("Family Bag", FamilyBagFragment.class, "Family Bag", FamilyBagDetailFragment.class);
        tapText(bag, "Chicken Burger");
        pickQuantity(4);
        tapText(bag, "Plain Fries Large");
        pickQuantity(2);
        tapText(bag, "Cola");
        pickQuantity(3);
        tap(bag.findViewById(R.id.deals_detail_add_to_cart));
        waitForToast("Select max from all group");
        tapText(bag, "Mineral Water");
        pickQuantity(1);
        tap(bag.findViewById(R.id.deals_detail_add_to_cart));

        OrderDetail line = Storage.orderDetailList.get(0);
        assertEquals("401", line.getComboId());
        assertEquals(1999, line.getComboAmount());
        assertEquals("[2002 x4 +0, 1002 x2 +0, 3001 x3 +0, 3003 x1 +0]", items(line));
        assertEquals("1", textOf(R.id.quantityTv));
    }

    /** The family bag screens stay up on an HTTP error, on add to cart without details, and when left early. */
    @Test
    public void familyBagScreensSurviveAnHttpErrorAndBeingLeftEarly() {
        offerScreensSurvive("Family Bag", FamilyBagFragment.class, "Family Bag", FamilyBagDetailFragment.class,
                R.id.deals_detail_add_to_cart);
    }

    /** An item's extra price counts once per line: the bag screen, the checkout and the order agree. */
    @Test
    public void familyBagExtraPriceCountsOnceThroughToTheOrder() throws Exception {
        BackendServer.Customer customer = OrderingTestBase.signIn("Usman Tariq");
        OrderingTestBase.deliverTo(OrderingTestBase.addAddress(customer, 1, 101, "House 8, Gulberg III"));
        app = startApp();
        View bag = openOffer("Family Bag", FamilyBagFragment.class, "Family Bag", FamilyBagDetailFragment.class);
        tapText(bag, "Chicken Burger");
        pickQuantity(4);
        tapText(bag, "Loaded Fries");
        pickQuantity(2);
        saveAddOns();
        tapText(bag, "Mineral Water");
        pickQuantity(4);
        waitFor("extra price added", () -> "2149".equals(text(bag, R.id.deals_detail_price_tv)));
        tap(bag.findViewById(R.id.deals_detail_add_to_cart));

        CheckOutActivity checkout = OrderingTestBase.openCheckout();
        assertEquals("Rs.2149", text(checkout, R.id.subtotalTv)); // free delivery from 2000
        BackendServer.Order order = OrderingTestBase.proceed(checkout, customer);
        assertEquals(text(checkout, R.id.totalTv), "Rs." + order.amount);
    }

    /** Job 11: drawer "Corporate Deals" -> wrong code, then a right one -> promo deal with its voucher. */
    @Test
    public void corporateDealByPromoCodeCarriesItsVoucher() {
        guestAddress();
        app = startApp();
        drawer("Corporate Deals");
        submitInput("NOSUCHCODE");
        waitForToast("Invalid Promo Code");
        drawer("Corporate Deals");
        submitInput("CORP2024");
        View deals = waitForScreen(DealsFragment.class).getView();
        assertEquals("CORPORATE OFFERS", textOf(R.id.homeTv));
        tapText(deals, "Corporate Lunch Deal");
        assertEquals("601", DealsFragment.voucherModel.getProductID());
        View deal = waitForScreen(DealsDetailFragment.class).getView();
        tapText(deal, "Chicken Burger");
        pickQuantity(2);
        tapText(deal, "Plain Fries Regular");
        pickQuantity(2);
        saveAddOns();
        tapText(deal, "Mineral Water");
        pickQuantity(2);
        tap(deal.findViewById(R.id.deals_detail_add_to_cart));

        OrderDetail line = Storage.orderDetailList.get(0);
        assertEquals("601", line.getComboId());
        assertEquals("CORP2024", line.getComboDiscountCode());
        assertEquals("[2002 x2 +0, 1001 x2 +0, 3003 x2 +0]", items(line));
        assertEquals("CORP2024", Storage.getPromoItem());
        assertNull(DealsFragment.voucherModel);
        assertEquals("601", DealsDetailFragment.voucherModel.getProductID());
        assertEquals("10% off", DealsDetailFragment.voucherModel.getTitle());
        assertEquals(120, DealsDetailFragment.voucherModel.getVoucherAmount(1200));
    }

    /**
     * Under an HTTP error the drawer entry's list shows "No Data Found", list and offer screens are
     * left before their answer, and add to cart on an offer screen without its details adds nothing.
     */
    private void offerScreensSurvive(String entry, Class<? extends Fragment> listScreen, String offer,
                                     Class<? extends Fragment> offerScreen, int addToCart) {
        guestAddress();
        app = startApp();
        waitForText(app.findViewById(R.id.menuList), entry);
        server.breaks(500, "GetItemCategory");
        drawer(entry);
        waitForToast("No Data Found");
        openAndLeave(app.findViewById(R.id.menuList), entry);
        server.repaired();
        drawer(entry);
        openAndLeave(waitForScreen(listScreen).getView(), offer);
        View list = waitForScreen(listScreen).getView();
        waitForText(list, offer);
        server.breaks(500, "GetItemCategory");
        ShadowToast.reset();
        tapText(list, offer);
        waitForToast("No Data Found");
        tap(waitForScreen(offerScreen).getView().findViewById(addToCart));
        assertEquals(0, Storage.orderDetailList.size());
    }

    /** Opens the entry of the list and goes back before its screen has its answer. */
    private void openAndLeave(View list, String entry) {
        View row = waitForText(list, entry);
        while (!(row.getParent() instanceof AbsListView)) row = (View) row.getParent();
        AbsListView rows = (AbsListView) row.getParent();
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        app.onBackPressed();
        settle();
    }

    /** Opens the offer from the drawer, recreates the app and waits for the offer again. */
    private void recreateWith(ActivityController<ParentAcitivity> controller, String entry,
                              Class<? extends Fragment> list, String offer, Class<? extends Fragment> detail) {
        waitForText(openOffer(entry, list, offer, detail), offer);
        app = controller.recreate().get();
        waitForText(waitForScreen(detail).getView(), offer);
    }

    /** Lemonade (+60) tapped under an error status, then a dropped connection, then once more. */
    private static void pickAfterFailedAddOns(View screen, String priceWithLemonade) {
        server.breaks(500, "GetItemCategory");
        tapText(screen, "Lemonade");
        waitFor("add-ons answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        server.breaks(0, "GetItemCategory");
        tapText(screen, "Lemonade");
        waitFor("add-ons failure", () -> !ShadowDialog.getLatestDialog().isShowing());
        server.repaired();
        tapText(screen, "Lemonade");
        waitFor("price with Lemonade", () -> priceWithLemonade.equals(text(screen, R.id.deals_detail_price_tv)));
    }

    private static String items(OrderDetail line) {
        StringBuilder text = new StringBuilder();
        for (OrderDetailItem item : line.getOrderDetailItem()) {
            text.append(text.length() == 0 ? "" : ", ").append(item.getItemId()).append(" x")
                    .append(item.getQuantitySelected()).append(" +").append((int) item.getPrice());
        }
        return "[" + text + "]";
    }

    private static void assertLine(OrderDetail line, int quantity, String addOn, int addOnQuantity) {
        assertEquals(250, line.getPrice(), 0);
        OrderDetailItem item = line.getOrderDetailItem().get(0);
        assertEquals("1001", item.getItemId());
        assertEquals("Plain Fries Regular", item.getItemName());
        assertEquals(quantity, item.getQuantitySelected());
        assertEquals(250f * quantity, item.getTotalPrice(), 0);
        assertEquals(1, item.getItemAdonsList().size());
        ItemAdOn chosen = item.getItemAdonsList().get(0);
        assertEquals(addOn, chosen.getAddOnName());
        assertEquals(addOnQuantity, chosen.getAdOnQty());
    }
}
