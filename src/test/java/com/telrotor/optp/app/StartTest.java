package com.telrotor.optp.app;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.telrotor.optp.app.Activity.ParentAcitivity;
import com.telrotor.optp.app.Fragments.CombosDetailFragment;
import com.telrotor.optp.app.Fragments.DealsDetailFragment;
import com.telrotor.optp.app.Fragments.HomeFragment;
import com.telrotor.optp.app.Util.AccountSharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    /** Job 1: home with slider, cards and drawer; the first-open popup leads to its offer, once. */
    @Test
    public void openingTheAppShowsHomeDrawerAndTheFirstOpenPopupOnce() {
        ParentAcitivity app = startApp();
        assertTrue(shownFragment(app) instanceof HomeFragment);

        ListView drawer = app.findViewById(R.id.menuList);
        waitFor("drawer entries", () -> drawer.getAdapter() != null);
        // Home, the six server tabs, Order Tracking, Order History and the login row.
        assertEquals(10, drawer.getAdapter().getCount());
        assertEquals("Burgers", rowText(drawer, 2));
        assertEquals("LOGIN", rowText(drawer, 9));

        ViewGroup cards = app.findViewById(R.id.menuTabLayout);
        waitFor("home cards", () -> cards.getChildCount() == 6);
        SliderLayout slider = app.findViewById(R.id.img_slider_home);
        waitFor("banner slides", () -> slider.getCurrentSlider() != null);
        // The slides cycle by themselves: hold them on the first, a deal banner.
        slider.stopAutoCycle();
        slider.setCurrentPosition(0);
        assertTrue(slider.getCurrentSlider().getUrl().endsWith("banners/fries-duo.jpg"));

        waitFor("first-open popup", () -> popupsShown() == 1);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(AccountSharedPref.getFirstTimeopenApp());
        tap(popup.findViewById(R.id.btnOrder));
        assertFalse(popup.isShowing());
        // The popup offer is a combo ("Type" Combo, id 501).
        assertTrue(shownFragment(app) instanceof CombosDetailFragment);

        // Tapping the first slide opens its deal.
        tap(slider.getCurrentSlider().getView());
        assertTrue(shownFragment(app) instanceof DealsDetailFragment);

        // The second start shows no popup.
        startApp();
        settle();
        assertEquals(1, popupsShown());
    }

    /** An HTTP error from the popup request shows no popup and leaves it for the next start. */
    @Test
    public void popupRequestSurvivesAnHttpError() {
        server.breaks(500, "GetAppBanners");
        ActivityController<ParentAcitivity> app = Robolectric.buildActivity(ParentAcitivity.class).create();
        settle();
        server.repaired();
        app.start().resume().visible();
        settle();
        assertEquals(0, popupsShown());
        assertFalse(AccountSharedPref.getFirstTimeopenApp());
    }

    /** Home bears an HTTP error from the slider and from the signed-in customer's details. */
    @Test
    public void homeSurvivesAnHttpError() {
        OrderingTestBase.signIn("Ayesha Khan");
        AccountSharedPref.setFirstTimeopenApp(true);
        server.breaks(500, "GetAppBanners", "GetCustomerDetails");
        ParentAcitivity app = startApp();
        ViewGroup cards = app.findViewById(R.id.menuTabLayout);
        waitFor("home cards", () -> cards.getChildCount() == 6);
        settle();
        assertTrue(shownFragment(app) instanceof HomeFragment);
    }

    /** Job 20: start and resume run the update check and the remote config without harm. */
    @Test
    public void startAndResumeRunTheUpdateCheckAndRemoteConfig() {
        ActivityController<ParentAcitivity> app = Robolectric.buildActivity(ParentAcitivity.class).setup();
        settle();
        app.pause().resume();
        settle();
        assertFalse(app.get().isFinishing());
        assertEquals("ok", FirebaseRemoteConfig.getInstance().getString("text_check"));
    }

    private static Fragment shownFragment(ParentAcitivity app) {
        return app.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.drawerTv)).getText().toString();
    }

    private static long popupsShown() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PopupDialog).count();
    }
}
