package com.telrotor.optp.app;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.telrotor.optp.app.Activity.CartActivity;
import com.telrotor.optp.app.Fragments.DealsDetailFragment;
import com.telrotor.optp.app.Fragments.DealsFragment;
import com.telrotor.optp.app.Util.NewQuantityDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SelectionRulesTest extends ShopTestBase {

    /**
     * A deal's group rules: a quantity over the group's maximum, a full group, and the shown price,
     * which takes an item's extra price once whatever add-ons are chosen with it.
     */
    @Test
    public void dealGroupsKeepTheirLimitsAndPriceTheExtras() {
        app = startApp();
        View deal = openOffer("Deals", DealsFragment.class, "Fries Duo Deal", DealsDetailFragment.class);
        tapText(deal, "Masala Fries");
        pickQuantity(1);
        saveAddOns();
        waitFor("extra price shown", () -> "680".equals(text(deal, R.id.deals_detail_price_tv)));
        tapText(deal, "Plain Fries Regular");
        pickQuantity(2);
        waitForToast("Limit Exceed");
        tapText(deal, "Cola");
        tapText(deal, "Lemonade");
        waitForToast("You have picked maximum from this group");
        assertEquals("680", text(deal, R.id.deals_detail_price_tv));
    }

    /** A deal item with an extra price and no add-ons, chosen and then unchosen, takes its price back. */
    @Test
    public void unchosenDealItemTakesItsExtraPriceBack() {
        app = startApp();
        drawer("Corporate Deals");
        submitInput("CORP2024");
        tapText(waitForScreen(DealsFragment.class).getView(), "Corporate Team Deal");
        View deal = waitForScreen(DealsDetailFragment.class).getView();
        tapText(deal, "Plain Fries Large");
        pickQuantity(1);
        waitFor("extra price added", () -> "2300".equals(text(deal, R.id.deals_detail_price_tv)));
        tapText(deal, "Plain Fries Large");
        assertEquals("2200", text(deal, R.id.deals_detail_price_tv));
    }

    /** A sub add-on keeps its chosen quantity when its row is drawn again. */
    @Test
    public void subAddOnQuantityOutlivesARedraw() {
        app = startApp();
        View deal = openOffer("Deals", DealsFragment.class, "Fries Duo Deal", DealsDetailFragment.class);
        tapText(deal, "Plain Fries Regular");
        pickQuantity(1);
        waitFor("add-ons dialog", () -> ShadowDialog.getLatestDialog() instanceof AdonsDialog);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(waitForText(dialog, "Garlic Mayo Dip"));
        ListView rows = dialog.findViewById(R.id.quantity_dialog_lv);
        ((Spinner) rows.getChildAt(0).findViewById(R.id.spinnerQty)).setSelection(1);
        waitFor("quantity 2", () -> "Rs.120".equals(text(dialog, R.id.priceTv)));
        ((BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
        layOut(dialog);
        settle();
        assertEquals("Rs.120", text(dialog, R.id.priceTv));
        saveAddOns();
        waitFor("add-ons priced", () -> "770".equals(text(deal, R.id.deals_detail_price_tv)));
    }

    /** An item's add-ons together may not exceed the item's quantity; the price follows the picks. */
    @Test
    public void itemAddOnsStayWithinTheItemQuantity() {
        app = startApp();
        View detail = openPlainFriesRegular();
        waitForText(detail, "Garlic Mayo Dip");
        addOnsReloadAfter(detail, () -> tap(detail.findViewById(R.id.plusQuantity)));
        addOnsReloadAfter(detail, () -> tap(detail.findViewById(R.id.plusQuantity)));
        tapText(detail, "Garlic Mayo Dip");
        pickQuantity(2);
        tapText(detail, "Cheese Sauce");
        pickQuantity(2);
        waitForToast("Adon quantity must not be greater than selected quantity");
        assertFalse(((CheckBox) waitForText(detail, "Cheese Sauce")).isChecked());
        assertEquals("870", text(detail, R.id.productPrice));
        tap(detail.findViewById(R.id.addTocartTv));
        assertEquals(0, Storage.orderDetailList.size());
    }

    /** The cart total after deleting its last line, an item with an add-on, is 0. */
    @Test
    public void deletingTheLastCartLineLeavesNothingToPay() {
        app = startApp();
        View detail = openPlainFriesRegular();
        tapText(detail, "Garlic Mayo Dip");
        pickQuantity(1);
        tap(detail.findViewById(R.id.addTocartTv));
        tap(app.findViewById(R.id.right_menu_cartL));
        CartActivity cart = start(CartActivity.class, started(app));
        View screen = cart.getWindow().getDecorView();
        assertEquals("310", text(screen, R.id.cart_price_tv));
        View row = waitForText(screen, "Plain Fries Regular");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        tap(row.findViewById(R.id.deleteCartL));
        assertEquals(0, Storage.orderDetailList.size());
        assertEquals("0", text(screen, R.id.cart_price_tv));
    }

    /** A quantity list whose lowest value is above its highest offers the highest, so it can close. */
    @Test
    public void quantityDialogAboveItsMaximumOffersTheMaximum() {
        app = startApp();
        int[] picked = new int[1];
        new NewQuantityDialog(app, 3, 2, quantity -> picked[0] = quantity).show();
        pickQuantity(2);
        assertEquals(2, picked[0]);
    }

    /** The cart total counts an item's add-ons as its row does: only those still chosen. */
    @Test
    public void cartTotalCountsTheAddOnsTheRowShows() {
        app = startApp();
        View detail = openPlainFriesRegular();
        tapText(detail, "Garlic Mayo Dip");
        pickQuantity(1);
        server.breaks(0, "GetItemCategory");
        tap(detail.findViewById(R.id.addTocartTv));
        settle();
        tap(detail.findViewById(R.id.plusQuantity)); // unchooses the add-ons the failed reload left
        tap(app.findViewById(R.id.right_menu_cartL));
        View screen = start(CartActivity.class, started(app)).getWindow().getDecorView();
        View row = waitForText(screen, "Plain Fries Regular");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        assertEquals(text(row, R.id.cart_lv_item_price_tv), text(screen, R.id.cart_price_tv));
    }
}
