/*
 * Drives the account screens end to end under Robolectric, against the local backend server that
 * AppTestBase starts once and repairs before every test. Each test opens activities with start(),
 * fills fields with type() and taps with tap(). It then waits with waitFor, waitForToast or
 * settle, because backend answers reach the screens only as the main looper is idled. Results are
 * read from three places: the preferences in AccountSharedPref, the offline address list and ids
 * in Storage, and the customer records the server holds. server.breaks makes the named backend
 * calls answer with an HTTP error, and server.repaired undoes it.
 */
package com.telrotor.optp.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.telrotor.optp.app.Activity.ForgetPasswordActivity;
import com.telrotor.optp.app.Activity.LoginActivity;
import com.telrotor.optp.app.Activity.ManualAddAddressActivity;
import com.telrotor.optp.app.Activity.ParentAcitivity;
import com.telrotor.optp.app.Activity.RegisterActivity;
import com.telrotor.optp.app.Activity.SocialLoginActivity;
import com.telrotor.optp.app.Model.Map;
import com.telrotor.optp.app.Util.AccountSharedPref;
import com.telrotor.optp.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-6 and 18: the guest address, signing in, registering, password reset, Facebook, logout. */
public class AccountTest extends AppTestBase {
    /**
     * Shared by all tests; newMobile draws numbers from it and retries any number the server
     * already holds, so no fixed seed is needed.
     */
    private static final Random RANDOM = new Random();

    @Before
    public void atStart() {
        // As the launcher does before any of these screens opens.
        AccountSharedPref.getIntance(RuntimeEnvironment.getApplication());
        // An installed app is signed: LoginActivity logs its key hash. Robolectric's package has none.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // One signature gives LoginActivity's key-hash logging something to read; no check in
        // these tests depends on its value.
        info.signatures = new Signature[]{new Signature("0a0b0c")};
        // On a device Facebook's init provider (from its library manifest, not merged here) does
        // this at process start; the login screen inflates Facebook's button before doing it.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
    }

    /** Job 2: Skip on the login screen, choose city and area, type the address, see it at home. */
    @Test
    public void guestSetsADeliveryAddress() {
        // A null intent opens the login screen as the launcher would, with no extras.
        LoginActivity login = start(LoginActivity.class, null);
        // Skip sets the guest flag in the preferences, which the next assertion reads back.
        tap(login.findViewById(R.id.skipTv));
        assertTrue(AccountSharedPref.getSkip());
        // started() returns the intent the login screen fired on Skip, which must name the address
        // screen.
        Intent next = started(login);
        assertEquals(ManualAddAddressActivity.class.getName(), next.getComponent().getClassName());

        // Reusing that intent opens the address screen exactly as Skip would have.
        ManualAddAddressActivity add = start(ManualAddAddressActivity.class, next);
        ListView areas = add.findViewById(R.id.selectAreaLvw);
        // Lahore, the first city, is chosen by itself and its three areas load.
        waitFor("areas of Lahore", () -> areas.getAdapter() != null && areas.getCount() == 3);
        // Typing filters the list, and "model" narrows the three areas to the single one checked
        // below.
        type(add, R.id.areaEdt, "model");
        waitFor("area search", () -> areas.getCount() == 1);
        // The row view is built from the adapter, so the click works even before the list has laid
        // out its children.
        areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0);
        assertEquals("Selected Area : Model Town", text(add, R.id.selectedAreaTv));

        // With the address field still empty, submit must only toast, and the offline list stays
        // empty.
        tap(add.findViewById(R.id.submitAddressButton));
        assertEquals("Enter your address", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Storage.getMapOffline().size());

        type(add, R.id.addressEdt, "House 12, Street 4");
        tap(add.findViewById(R.id.submitAddressButton));
        // The save appends to Storage's offline list, which AppTestBase empties before each test,
        // so index 0 is this address.
        Map saved = Storage.getMapOffline().get(0);
        assertEquals("House 12, Street 4", saved.getAddress());
        // The ids and the fee come from the server's data for the chosen area, and the area and
        // branch are also copied into Storage as ints.
        assertEquals("1", saved.getCityId());
        assertEquals("102", saved.getAreaId());
        assertEquals("11", saved.getBranchId());
        assertEquals("100", saved.getDeliveryFees());
        assertEquals(102, Storage.getArea_id());
        assertEquals(11, Storage.getBranch_id());
        assertEquals("House 12, Street 4", Storage.getLastsaveAddressForHome());

        // After the save the address screen starts the home screen, which shows the address kept
        // in Storage.
        Intent home = started(add);
        assertEquals(ParentAcitivity.class.getName(), home.getComponent().getClassName());
        ParentAcitivity app = start(ParentAcitivity.class, home);
        assertEquals("House 12, Street 4", text(app, R.id.addressTv));
    }

    /** The address screen survives HTTP errors, and tells a signed-in customer when the save is lost. */
    @Test
    public void addressScreenSurvivesAnHttpErrorAndReportsALostSave() {
        // The cities call fails while the screen first opens, and settle lets that failed answer
        // arrive before the backend is repaired.
        server.breaks(500, "GetAllCities");
        start(ManualAddAddressActivity.class, null);
        settle();
        server.repaired();
        // A customer is signed in through the preferences alone, without the login screen, using a
        // fresh number that no earlier record holds.
        AccountSharedPref.setLogin_status("1");
        AccountSharedPref.setReg_customerid(String.valueOf(server.addCustomer("Nida Aslam", "", newMobile(), "pw1234", null).id));
        ManualAddAddressActivity add = start(ManualAddAddressActivity.class, null);
        ListView areas = add.findViewById(R.id.selectAreaLvw);
        waitFor("areas of Lahore", () -> areas.getAdapter() != null && areas.getCount() == 3);
        areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0);
        type(add, R.id.addressEdt, "House 3, Street 8");
        // From here both the address save and the areas lookup answer with HTTP 500.
        server.breaks(500, "IUCustomerAddrress", "GetAreas");
        tap(add.findViewById(R.id.submitAddressButton));
        settle();
        // After the failed save the screen stays open instead of finishing.
        assertFalse(add.isFinishing());
        server.breaks(0, "IUCustomerAddrress");
        tap(add.findViewById(R.id.submitAddressButton));
        waitForToast("Unable to process your request...");
        assertFalse(add.isFinishing());
        // Karachi's areas answer with the HTTP error.
        ((Spinner) add.findViewById(R.id.updatespinnerCity)).setSelection(1);
        // There is nothing to wait for here; the check is that idling through the failing areas
        // answer throws nothing.
        settle();
    }

    /** The address screen: a city without delivery areas clears and locks the area search. */
    @Test
    public void addressScreenRefusesACityWithoutAreas() {
        ManualAddAddressActivity add = start(ManualAddAddressActivity.class, null);
        ListView areas = add.findViewById(R.id.selectAreaLvw);
        waitFor("areas of Lahore", () -> areas.getAdapter() != null && areas.getCount() == 3);
        Spinner cities = add.findViewById(R.id.updatespinnerCity);

        // Index 2 is the third city in the server's list, the one without delivery areas.
        cities.setSelection(2);
        waitForToast("We do not deliver in Islamabad yet");
        settle();
        // The three areas of the first city are cleared and the area field is disabled, so no
        // search can be typed.
        assertEquals(0, areas.getCount());
        assertFalse(add.findViewById(R.id.areaEdt).isEnabled());
        // A valid address is typed so that the refusal below can only come from the missing area.
        type(add, R.id.addressEdt, "Street 9, F-7");
        tap(add.findViewById(R.id.submitAddressButton));
        assertEquals("Select area", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Storage.getMapOffline().size());

        // Choosing a city that has areas enables the search again, so the lock is undone and not
        // permanent.
        cities.setSelection(1);
        waitFor("areas of Karachi", () -> areas.getCount() == 2);
        assertTrue(add.findViewById(R.id.areaEdt).isEnabled());
    }

    /** Changing the city drops the area chosen in the old one, so an area of the new city is asked for. */
    @Test
    public void changingTheCityDropsTheChosenArea() {
        ManualAddAddressActivity add = start(ManualAddAddressActivity.class, null);
        ListView areas = add.findViewById(R.id.selectAreaLvw);
        waitFor("areas of Lahore", () -> areas.getAdapter() != null && areas.getCount() == 3);
        Spinner cities = add.findViewById(R.id.updatespinnerCity);
        cities.setSelection(1);
        waitFor("areas of Karachi", () -> areas.getCount() == 2);
        // The first area of the second city is chosen, so there is a choice the city change must
        // drop.
        areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0);
        assertEquals("Selected Area : Clifton Block 5", text(add, R.id.selectedAreaTv));

        // Going back to the first city must clear that choice: the label hides and submit asks for
        // an area again.
        cities.setSelection(0);
        waitFor("areas of Lahore", () -> areas.getCount() == 3);
        assertEquals(View.GONE, add.findViewById(R.id.selectedAreaTv).getVisibility());
        type(add, R.id.addressEdt, "House 4, Street 2");
        tap(add.findViewById(R.id.submitAddressButton));
        assertEquals("Select area", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Storage.getMapOffline().size());
    }

    /** Job 3: a wrong password is refused; the right one signs in and hands over the guest address. */
    @Test
    public void signInWithMobileNumberAndPassword() {
        // A fresh number per test keeps records left by earlier tests from matching.
        String mobile = newMobile();
        BackendServer.Customer customer = server.addCustomer("Ayesha Khan", "ayesha@example.com", mobile, "secret1", null);
        // A guest address is already in Storage, so a successful sign-in sends it to the server.
        saveGuestAddress("Flat 3, Main Boulevard");

        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.emailEdt, mobile);
        // secret2 differs from the stored secret1, so the server refuses this sign-in.
        type(login, R.id.passEdt, "secret2");
        tap(login.findViewById(R.id.sign_in));
        waitForToast("Incorrect password");
        // A refused sign-in leaves the status empty, as it was before any login.
        assertEquals("", AccountSharedPref.getLogin_status());

        type(login, R.id.passEdt, "secret1");
        tap(login.findViewById(R.id.sign_in));
        // Waiting for the address toast, not the login one, makes sure the hand-over of the guest
        // address has also finished.
        waitForToast("Address added successfully");
        assertEquals("1", AccountSharedPref.getLogin_status());
        // LoginFrom 1 marks a password sign-in, and the Facebook test expects 2.
        assertEquals("1", AccountSharedPref.getLoginFrom());
        assertEquals(String.valueOf(customer.id), AccountSharedPref.getReg_customerid());
        assertEquals("Ayesha Khan", AccountSharedPref.getReg_fname());
        assertTrue(login.isFinishing());

        // The server now holds the guest address with area 101 and branch 11 from
        // saveGuestAddress, and Storage records the id the server gave it.
        assertEquals(1, customer.addresses.size());
        BackendServer.Address address = customer.addresses.get(0);
        assertEquals("Flat 3, Main Boulevard", address.address);
        assertEquals(101, address.areaId);
        assertEquals(11, address.branchId);
        assertEquals(String.valueOf(address.id), Storage.getMapOffline().get(0).getAddressId());
    }

    /** Sign-in, and the hand-over of the guest address after it, survive an HTTP error. */
    @Test
    public void signInSurvivesAnHttpError() {
        String mobile = newMobile();
        BackendServer.Customer customer = server.addCustomer("Asad Khan", "", mobile, "secret1", null);
        saveGuestAddress("Flat 8, Main Boulevard");
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.emailEdt, mobile);
        type(login, R.id.passEdt, "secret1");
        // Only CustomerLogin fails at first, so the status must stay empty.
        server.breaks(500, "CustomerLogin");
        tap(login.findViewById(R.id.sign_in));
        settle();
        assertEquals("", AccountSharedPref.getLogin_status());

        server.repaired();
        // Now sign-in works but the address save fails: the login toast still shows, and the
        // server keeps no address.
        server.breaks(500, "IUCustomerAddrress");
        tap(login.findViewById(R.id.sign_in));
        waitForToast("Login Successfully");
        settle();
        assertEquals(0, customer.addresses.size());
    }

    /** Back on the home screen after signing in from its drawer, the drawer greets the customer. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void drawerShowsTheCustomerAfterSigningIn() {
        String mobile = newMobile();
        server.addCustomer("Zainab Ali", "", mobile, "secret1", null);
        saveGuestAddress("House 9, Main Boulevard");
        // The controller is kept so the home screen can be paused and resumed around the login
        // screen, as happens when one screen opens over another.
        ActivityController<ParentAcitivity> home = Robolectric.buildActivity(ParentAcitivity.class).setup();
        ParentAcitivity app = home.get();
        ListView drawer = app.findViewById(R.id.menuList);
        waitFor("drawer entries", () -> drawer.getAdapter() != null);
        // The last row's child index is its position minus the first visible position; the tall
        // screen from @Config lets that row be laid out.
        int last = drawer.getCount() - 1;
        assertEquals("LOGIN", lastRow(drawer));
        // This clicks the laid-out child, the same view a finger would touch.
        drawer.performItemClick(drawer.getChildAt(last - drawer.getFirstVisiblePosition()), last, last);
        home.pause();

        // The intent the drawer fired opens the login screen.
        LoginActivity login = start(LoginActivity.class, started(app));
        type(login, R.id.emailEdt, mobile);
        type(login, R.id.passEdt, "secret1");
        tap(login.findViewById(R.id.sign_in));
        waitForToast("Address added successfully");
        assertTrue(login.isFinishing());
        // The home screen is resumed after the login screen finishes, and the checks below read
        // the drawer and greeting after that.
        home.resume();
        assertEquals("LOGOUT", lastRow(drawer));
        assertEquals(View.VISIBLE, app.findViewById(R.id.userName).getVisibility());
        assertEquals("Welcome Zainab Ali", text(app, R.id.userName));
    }

    /** Job 4: register from the login screen; differing passwords and a taken number are refused. */
    @Test
    public void registerANewAccount() {
        String mobile = newMobile();
        LoginActivity login = start(LoginActivity.class, null);
        tap(login.findViewById(R.id.login_register_tv));
        Intent next = started(login);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        RegisterActivity register = start(RegisterActivity.class, next);
        // The two passwords differ by one character, so the screen refuses before any server call
        // and no customer exists.
        fillRegistration(register, mobile, "pass123", "pass124");
        tap(register.findViewById(R.id.registerBtn));
        assertEquals("confirm password must be same", ShadowToast.getTextOfLatestToast());
        assertNull(server.customerByMobile(mobile));

        type(register, R.id.confirmPassEdt, "pass123");
        tap(register.findViewById(R.id.registerBtn));
        waitForToast("Registered successfully");
        BackendServer.Customer customer = server.customerByMobile(mobile);
        assertEquals("Hamza Raza", customer.name);
        assertEquals("hamza@example.com", customer.email);
        assertEquals("pass123", customer.password);
        assertEquals("1", AccountSharedPref.getLogin_status());
        assertEquals(String.valueOf(customer.id), AccountSharedPref.getReg_customerid());
        // A successful registration opens the home screen and finishes the register screen.
        assertEquals(ParentAcitivity.class.getName(), started(register).getComponent().getClassName());
        assertTrue(register.isFinishing());

        // A second register screen with the same number: the server refuses it and keeps the first
        // password.
        RegisterActivity again = start(RegisterActivity.class, next);
        fillRegistration(again, mobile, "other1", "other1");
        tap(again.findViewById(R.id.registerBtn));
        waitForToast("An account with this mobile number already exists");
        assertEquals("pass123", server.customerByMobile(mobile).password);

        // Signup answers with HTTP 500; a fresh number keeps this attempt off the duplicate path,
        // and the screen stays open.
        server.breaks(500, "CustomerSignup");
        RegisterActivity failing = start(RegisterActivity.class, next);
        fillRegistration(failing, newMobile(), "pass123", "pass123");
        tap(failing.findViewById(R.id.registerBtn));
        settle();
        assertFalse(failing.isFinishing());
    }

    /** Job 5: the forget dialog asks for the OTP, the reset screen sets a new password that signs in. */
    @Test
    public void resetAForgottenPassword() {
        String mobile = newMobile();
        BackendServer.Customer customer = server.addCustomer("Bilal Ahmed", "", mobile, "oldpass", null);
        LoginActivity login = start(LoginActivity.class, null);

        // The first attempt submits the dialog without a number, which only toasts.
        tap(login.findViewById(R.id.forgetTv));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Enter phone number", ShadowToast.getTextOfLatestToast());

        // The dialog is opened again, so getLatestAlertDialog now returns the new one.
        tap(login.findViewById(R.id.forgetTv));
        AlertDialog forget = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) forget.findViewById(R.id.numberEdt)).setText(mobile);
        tap(forget.getButton(AlertDialog.BUTTON_POSITIVE));
        waitForToast("Otp code send on your phone number");
        Intent next = started(login);
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());

        ForgetPasswordActivity reset = start(ForgetPasswordActivity.class, next);
        type(reset, R.id.numberEdt, mobile);
        // lastOtp reads the code the server issued for the OTP request above.
        type(reset, R.id.otpEdt, server.lastOtp());
        type(reset, R.id.passEdt, "newpass9");
        type(reset, R.id.confirmPassEdt, "newpass9");
        tap(reset.findViewById(R.id.submitL));
        waitForToast("Password updated successfully");
        assertTrue(reset.isFinishing());
        // The customer object holds the server's record, so the new password shows there directly.
        assertEquals("newpass9", customer.password);

        // The login screen is still alive under the reset screen, so the new password is tried on
        // it.
        type(login, R.id.emailEdt, mobile);
        type(login, R.id.passEdt, "newpass9");
        tap(login.findViewById(R.id.sign_in));
        waitForToast("Login Successfully");
        assertEquals(ParentAcitivity.class.getName(), started(login).getComponent().getClassName());
    }

    /** The OTP request and the password update survive an HTTP error. */
    @Test
    public void passwordResetSurvivesAnHttpError() {
        // Both the OTP request and the password update fail from the start.
        server.breaks(500, "GetForgetPasswordOTP", "UpdatePassword");
        LoginActivity login = start(LoginActivity.class, null);
        tap(login.findViewById(R.id.forgetTv));
        AlertDialog forget = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) forget.findViewById(R.id.numberEdt)).setText("03451234567");
        tap(forget.getButton(AlertDialog.BUTTON_POSITIVE));
        settle();
        // When the OTP request fails, no reset screen is started.
        assertNull(started(login));

        // Opened with no intent, since the dialog never led here.
        ForgetPasswordActivity reset = start(ForgetPasswordActivity.class, null);
        type(reset, R.id.numberEdt, "03451234567");
        type(reset, R.id.otpEdt, "1234");
        type(reset, R.id.passEdt, "newpass9");
        type(reset, R.id.confirmPassEdt, "newpass9");
        tap(reset.findViewById(R.id.submitL));
        settle();
        assertFalse(reset.isFinishing());
    }

    /** Job 6: from where Facebook hands over, the customer adds a mobile number and is signed in. */
    @Test
    public void signInWithFacebookCompletesTheAccount() {
        String mobile = newMobile();
        // The screen reads these extras as the hand-over from Facebook; the FBID is built from the
        // fresh number, so it matches no earlier account.
        Intent handOver = new Intent(RuntimeEnvironment.getApplication(), SocialLoginActivity.class)
                .putExtra("email", "sara@example.com").putExtra("name", "Sara Ali").putExtra("FBID", "fb" + mobile);
        SocialLoginActivity social = start(SocialLoginActivity.class, handOver);
        assertEquals("Sara Ali", text(social, R.id.nameEdt));
        assertEquals("sara@example.com", text(social, R.id.emailEdt));

        // Submitting without a mobile number only toasts.
        tap(social.findViewById(R.id.submitBtn));
        assertEquals("Enter mobile number", ShadowToast.getTextOfLatestToast());

        type(social, R.id.numberEdt, mobile);
        tap(social.findViewById(R.id.submitBtn));
        waitForToast("Login Successfully");
        BackendServer.Customer customer = server.customerByMobile(mobile);
        assertEquals("fb" + mobile, customer.fbId);
        assertEquals("Sara Ali", customer.name);
        assertEquals("1", AccountSharedPref.getLogin_status());
        // LoginFrom 2 marks a social sign-in, against 1 for the password sign-in.
        assertEquals("2", AccountSharedPref.getLoginFrom());
        assertEquals(String.valueOf(customer.id), AccountSharedPref.getReg_customerid());
        assertEquals(ParentAcitivity.class.getName(), started(social).getComponent().getClassName());
    }

    /** Job 18: the drawer's last row logs out, forgets the address and opens the login screen. */
    @Test
    public void logOutFromTheDrawer() {
        String mobile = newMobile();
        BackendServer.Customer customer = server.addCustomer("Omar Farooq", "", mobile, "pw1234", null);
        saveGuestAddress("Shop 7, Liberty Market");
        // The signed-in state is written straight into the preferences, with an address in
        // Storage, so logout has something to clear.
        AccountSharedPref.setLogin_status("1");
        AccountSharedPref.setReg_customerid(String.valueOf(customer.id));
        AccountSharedPref.setReg_fname(customer.name);

        ParentAcitivity app = startApp();
        ListView drawer = app.findViewById(R.id.menuList);
        waitFor("drawer entries", () -> drawer.getAdapter() != null);
        int last = drawer.getCount() - 1;
        assertEquals("Welcome Omar Farooq", text(app, R.id.userName));
        // This clicks a row view built by the adapter rather than a laid-out child, so this test
        // needs no tall-screen qualifier.
        drawer.performItemClick(drawer.getAdapter().getView(last, null, drawer), last, last);
        settle();

        assertEquals("Logout", ShadowToast.getTextOfLatestToast());
        // Logout sets the status to "0", not the empty value seen before any login, and it also
        // empties the saved address and the offline list.
        assertEquals("0", AccountSharedPref.getLogin_status());
        assertEquals("", Storage.getLastsaveAddressForHome());
        assertEquals(0, Storage.getMapOffline().size());
        assertEquals(LoginActivity.class.getName(), started(app).getComponent().getClassName());
        assertTrue(app.isFinishing());
    }

    /** LoginActivity's number rules: a leading 0 is added once, an email is left alone, then checks. */
    @Test
    public void loginChecksTheNumberBeforeCallingTheBackend() {
        LoginActivity login = start(LoginActivity.class, null);
        EditText number = login.findViewById(R.id.emailEdt);
        // Both the hint and the phone input type ask for a mobile number.
        assertEquals("Mobile number (starts with 0)", number.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_PHONE, number.getInputType());
        // With the field empty, the first check toasts before anything else runs.
        tap(login.findViewById(R.id.sign_in));
        assertEquals("Email is required", ShadowToast.getTextOfLatestToast());

        // A number typed without its leading 0 gets one as it is typed, so 3001234567 becomes
        // 03001234567.
        type(login, R.id.emailEdt, "3001234567");
        assertEquals("03001234567", text(login, R.id.emailEdt));
        // The field is cleared first so the next text is not appended to the number.
        type(login, R.id.emailEdt, "");
        // Text with letters is left as typed, with no 0 put in front.
        type(login, R.id.emailEdt, "ali@mail.pk");
        assertEquals("ali@mail.pk", text(login, R.id.emailEdt));
        tap(login.findViewById(R.id.sign_in));
        // Sign-in then shows the leading-0 rule as an error on the field, not as a toast.
        assertEquals("Number must start from 0", ((EditText) login.findViewById(R.id.emailEdt)).getError().toString());

        // A valid number passes, so the next check, the empty password, toasts.
        type(login, R.id.emailEdt, "03001234567");
        tap(login.findViewById(R.id.sign_in));
        assertEquals("Password is required", ShadowToast.getTextOfLatestToast());
    }

    /** The label that the drawer's last row shows as the screen has laid the list out. */
    private static String lastRow(ListView drawer) {
        // settle lets the list lay out after the latest change, so getChildAt sees the current
        // rows.
        settle();
        // The child index is the adapter position minus the first visible position, because
        // ListView keeps only the visible rows as children.
        View row = drawer.getChildAt(drawer.getCount() - 1 - drawer.getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.drawerTv)).getText().toString();
    }

    private static String newMobile() {
        String mobile;
        do {
            // "0345" and seven random digits, zero-padded, so 42 gives 03450000042.
            mobile = String.format("0345%07d", RANDOM.nextInt(10000000));
        } while (server.customerByMobile(mobile) != null);
        return mobile;
    }

    /** An address chosen while logged out, as ManualAddAddressActivity stores it (Gulberg III). */
    private static void saveGuestAddress(String text) {
        // Area 101 and branch 11 are the ids the sign-in test expects the server to receive.
        Map address = new Map();
        address.setAddress(text);
        address.setCityId("1");
        address.setAreaId("101");
        address.setBranchId("11");
        address.setDeliveryFees("50");
        List<Map> list = new ArrayList<>();
        list.add(address);
        // Both the list and the home address are set, the two values the address screen's save is
        // checked for.
        Storage.setMapListForOffline(list);
        Storage.setLastSavedAddressForHome(text);
    }

    /**
     * Name and email are fixed, while the mobile number and both passwords change per attempt.
     */
    private static void fillRegistration(RegisterActivity register, String mobile, String password, String confirm) {
        type(register, R.id.nameEdt, "Hamza Raza");
        type(register, R.id.emailEdt, "hamza@example.com");
        type(register, R.id.numberEdt, mobile);
        type(register, R.id.passEdt, password);
        type(register, R.id.confirmPassEdt, confirm);
    }
}
