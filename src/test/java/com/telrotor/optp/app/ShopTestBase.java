package com.telrotor.optp.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotor.optp.app.Activity.CartActivity;
import com.telrotor.optp.app.Activity.ParentAcitivity;
import com.telrotor.optp.app.Adapter.AdOnArrayAdapter;
import com.telrotor.optp.app.Fragments.DealsDetailFragment;
import com.telrotor.optp.app.Fragments.DealsFragment;
import com.telrotor.optp.app.Fragments.DetailFragment;
import com.telrotor.optp.app.Fragments.GroupFragment;
import com.telrotor.optp.app.Fragments.MenuFragment;
import com.telrotor.optp.app.Fragments.SubCategoryFragment;
import com.telrotor.optp.app.Model.Map;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;

/** Helpers of the ordering tests: a guest address, the screen shown, finding and tapping by text. */
public abstract class ShopTestBase extends AppTestBase {
    protected ParentAcitivity app;

    @Before
    public void resetOrdering() {
        DealsFragment.voucherModel = null;
        DealsFragment.PromoCode = "";
        DealsFragment.isFromPromoOffer = false;
        DealsDetailFragment.voucherModel = null;
        CartActivity.voucherModel = null;
        AdOnArrayAdapter.itemAdOns = null;
    }

    /** A guest address in Gulberg III (branch 11), stored as ManualAddAddressActivity stores it. */
    protected static void guestAddress() {
        Storage.setCity_id(1);
        Storage.setArea_id(101);
        Storage.setBranch_id(11);
        Storage.setDeliveryFees(50);
        Map map = new Map();
        map.setCityId("1");
        map.setAreaId("101");
        map.setBranchId("11");
        map.setDeliveryFees("50");
        map.setAddress("House 7, Gulberg III");
        Storage.mapListForOffline.add(map);
        Storage.setMapListForOffline(Storage.mapListForOffline);
        Storage.setLastSavedAddressForHome(map.getAddress());
    }

    protected Fragment shown() {
        return app.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected <T> T waitForScreen(Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(shown()));
        return type.cast(shown());
    }

    /** From the started app: the drawer entry -> its list -> the offer's screen. */
    protected View openOffer(String entry, Class<? extends Fragment> list, String offer,
                             Class<? extends Fragment> detail) {
        drawer(entry);
        tapText(waitForScreen(list).getView(), offer);
        return waitForScreen(detail).getView();
    }

    /** From the started app: Menu tab -> Fries -> Plain Fries -> the item screen of Plain Fries Regular. */
    protected View openPlainFriesRegular() {
        tap(app.findViewById(R.id.bb_menu_favorites));
        tapText(waitForScreen(MenuFragment.class).getView(), "Fries");
        tapText(waitForScreen(GroupFragment.class).getView(), "Plain Fries");
        tapText(waitForScreen(SubCategoryFragment.class).getView(), "Plain Fries Regular");
        return waitForScreen(DetailFragment.class).getView();
    }

    /** Lays the views out on a tall screen, so that every row of a list is built. */
    protected static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    protected static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static View waitForText(View root, String text) {
        View[] found = new View[1];
        waitFor("text " + text, () -> {
            layOut(root);
            found[0] = findText(root, text);
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the view showing this text as a user would: the view, its clickable row, or its list row. */
    protected static void tapText(View root, String text) {
        View view = waitForText(root, text);
        while (!(view instanceof CompoundButton) && !view.hasOnClickListeners()) {
            View parent = (View) view.getParent();
            if (parent instanceof AbsListView) {
                AbsListView list = (AbsListView) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            view = parent;
        }
        tap(view);
    }

    /** The text of the view with this id, read once the screen is laid out. */
    protected static String text(View root, int id) {
        layOut(root.getRootView());
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the action, then waits until the detail screen has loaded its add-ons again. */
    protected static void addOnsReloadAfter(View detail, Runnable action) {
        ListView addOns = detail.findViewById(R.id.adonList);
        ListAdapter before = addOns.getAdapter();
        action.run();
        waitFor("add-ons reloaded", () -> addOns.getAdapter() != before);
    }

    protected void tapText(String text) {
        tapText(app.getWindow().getDecorView(), text);
    }

    protected String textOf(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    /** Taps an entry of the drawer, once the server's entries are there. */
    protected void drawer(String label) {
        tapText(app.findViewById(R.id.menuList), label);
    }

    /** Types into the dialog_input box of the AlertDialog that is showing and presses Submit. */
    protected static void submitInput(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Saves the AdonsDialog that is showing, with the sub add-ons checked so far. */
    protected static void saveAddOns() {
        waitFor("add-ons dialog", () -> ShadowDialog.getLatestDialog() instanceof AdonsDialog
                && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.saveTv));
    }

    /** Picks a quantity in the NewQuantityDialog that is showing. */
    protected static void pickQuantity(int quantity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("quantity dialog", dialog);
        ListView list = dialog.findViewById(R.id.quantity_dialog_lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(String.valueOf(quantity))) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no quantity " + quantity + " offered");
    }
}
