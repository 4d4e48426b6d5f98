/*
 * Checks the cart screen after two items are added through the menu, tracing the total through a
 * fixed voucher, a percentage voucher, a voucher's minimum amount, a deleted line and a removed
 * voucher. The item screen appends to Storage.orderDetailList, which the cart reads, so every line
 * is added before the cart opens. AppTestBase empties that list and repairs the backend before
 * each test, so the line counts start at zero.
 */
package com.telrotor.optp.app;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotor.optp.app.Activity.CartActivity;
import com.telrotor.optp.app.Fragments.DetailFragment;
import com.telrotor.optp.app.Fragments.MenuFragment;
import com.telrotor.optp.app.Fragments.SubCategoryFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CartTest extends ShopTestBase {

    /** Job 12: the cart of two menu lines: totals, a wrong voucher, a right one, a delete, remove voucher. */
    @Test
    public void cartShowsTotalsTakesVouchersAndDeletesLines() {
        guestAddress();
        app = startApp();
        tap(app.findViewById(R.id.bb_menu_favorites));
        tapText(waitForScreen(MenuFragment.class).getView(), "Burgers");
        tapText(waitForScreen(SubCategoryFragment.class).getView(), "Zinger Burger");
        // The first item is added once and the second twice below, giving two cart lines.
        addToCart(waitForScreen(DetailFragment.class).getView(), false);
        // Back to the subcategory list to pick the second item.
        tap(app.findViewById(R.id.left_menu_back));
        tapText(waitForScreen(SubCategoryFragment.class).getView(), "Chicken Burger");
        addToCart(waitForScreen(DetailFragment.class).getView(), true);

        tap(app.findViewById(R.id.right_menu_cartL));
        Intent opened = started(app);
        assertEquals(CartActivity.class.getName(), opened.getComponent().getClassName());
        CartActivity cart = start(CartActivity.class, opened);
        View screen = cart.getWindow().getDecorView();
        // The second item's line shows quantity 2 and price 900, and the total is 900 + 520 =
        // 1420.
        assertEquals("X2", text(row(screen, "Chicken Burger"), R.id.cart_lv_item_qty));
        assertEquals("900", text(row(screen, "Chicken Burger"), R.id.cart_lv_item_price_tv));
        assertEquals("520", text(row(screen, "Zinger Burger"), R.id.cart_lv_item_price_tv));
        assertEquals("1420", text(screen, R.id.cart_price_tv));

        tap(cart.findViewById(R.id.inputVoucher));
        // An unknown code is refused first, then SAVE100 takes 100 off: 1420 - 100 = 1320.
        submitInput("NOSUCHVOUCHER");
        waitForToast("Invalid Voucher");
        submitInput("SAVE100");
        waitFor("voucher applied", () -> "1320".equals(text(screen, R.id.cart_price_tv)));
        assertEquals("Voucher: SAVE100", text(screen, R.id.inputVoucher));

        // Deleting the first item leaves 900, below the voucher's 1000 minimum, so the voucher is
        // dropped and the total returns to 900.
        tap(row(screen, "Zinger Burger").findViewById(R.id.deleteCartL));
        layOut(screen);
        assertEquals(1, Storage.orderDetailList.size());
        waitForToast("Min. amount to avail this voucher is Rs 1000.0");
        assertNull(CartActivity.voucherModel);
        assertEquals("900", text(screen, R.id.cart_price_tv));

        tap(cart.findViewById(R.id.inputVoucher));
        // SAVE100 is still refused at 900, while OFF15 takes 15 percent: 900 × 0.85 = 765.
        submitInput("SAVE100");
        waitForToast("Min. amount to avail this voucher is Rs 1000.0");
        submitInput("OFF15");
        waitFor("percentage voucher applied", () -> "765".equals(text(screen, R.id.cart_price_tv)));
        // Removing the voucher restores the full 900 and the prompt text.
        tap(cart.findViewById(R.id.removeVoucher));
        assertNull(CartActivity.voucherModel);
        assertEquals("900", ((TextView) cart.findViewById(R.id.cart_price_tv)).getText().toString());
        assertEquals("Do you have a voucher?", text(screen, R.id.inputVoucher));
    }

    /** An HTTP error from the voucher lookup is taken as an invalid voucher. */
    @Test
    public void voucherLookupSurvivesAnHttpError() {
        CartActivity cart = start(CartActivity.class, new Intent());
        tap(cart.findViewById(R.id.inputVoucher));
        // The voucher lookup breaks after the screen opens; its HTTP error must read as an invalid
        // voucher, and no voucher is stored.
        server.breaks(500, "GetVoucherDetail");
        submitInput("SAVE100");
        waitForToast("Invalid Voucher");
        assertNull(CartActivity.voucherModel);
    }

    /** On the item screen: quantity 1 or 2, then add to cart. */
    private void addToCart(View detail, boolean two) {
        ListView addOns = detail.findViewById(R.id.adonList);
        waitFor("add-ons loaded", () -> addOns.getAdapter() != null);
        if (two) {
            // One tap on plus raises the quantity from 1 to 2.
            tap(detail.findViewById(R.id.plusQuantity));
        }
        // Counted before the tap, so the assertion proves that exactly one line was added,
        // whatever the quantity.
        int lines = Storage.orderDetailList.size();
        tap(detail.findViewById(R.id.addTocartTv));
        assertEquals(lines + 1, Storage.orderDetailList.size());
    }

    private static View row(View screen, String title) {
        // Climbs from the matched text view to the ListView's direct child, the whole row, so its
        // price and quantity views can be found.
        View view = waitForText(screen, title);
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
