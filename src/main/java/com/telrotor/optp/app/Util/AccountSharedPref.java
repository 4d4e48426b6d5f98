/*
 * Keeps account, chat, cart and onboarding values in the app's default SharedPreferences through
 * static getters and setters, each keyed by one of the string constants below. getIntance must run
 * before any accessor, because it assigns the static sharedPreferences field that every accessor
 * reads; until then that field is null and any call throws a NullPointerException. Each setter
 * opens its own editor and calls commit(), which writes synchronously on the calling thread.
 * String getters return "" and boolean getters false for a key never stored, so an unset value
 * looks the same as an empty or false one.
 */
package com.telrotor.optp.app.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AccountSharedPref {
    /**
     * Assigned only by getIntance and shared by every static accessor; all data lives in the
     * preferences file, not in instances of this class.
     */
    static SharedPreferences sharedPreferences;
    /**
     * These strings are preference key names, not stored values; changing one makes data already
     * saved under the old name unreachable.
     */
    public static String firsttimeopen = "close";
    public static String skip_button = "skippress";
    public static String chatName = "chatname";
    public static String chatEmail = "chatemail";
    public static String loginFromlocalORSocial = "loginfrom";


    /**
     * Keys for the registered customer's profile, addresses and orders, all stored as strings.
     */
    public static String reg_customerid = "customer_id";
    public static String reg_addressid = "address_id";
    public static String reg_fname = "reg_fname";
    public static String reg_lastname = "reg_lastname";
    public static String reg_email = "reg_email";
    public static String reg_address = "reg_address";
    public static String reg_city = "reg_city";
    public static String reg_phone = "reg_phone";
    public static String reg_gender = "reg_gender";
    public static String orders = "orders";
    public static String ship_address = "ship_address";
    public static String bill_address = "bill_address";

    /**
     * Keys for the password, the login state, the cart contents and the date the cart was first
     * opened.
     */
    public static String password = "password";
    public static String login_status = "login_status";
    public static String usercart = "cart";
    public static String savefirsttimecartdate= "firsttimecartdate";



    /**
     * Saves the first-open flag; until this is called the getter reads false.
     */
    public static void setFirstTimeopenApp(boolean b) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(firsttimeopen, b);
        editor.commit();


    }
    /**
     * Returns a boxed Boolean unboxed from getBoolean, so it is never null and defaults to false.
     */
    public static Boolean getFirstTimeopenApp() {

        return sharedPreferences.getBoolean(firsttimeopen,false);


    }
    /**
     * Saves the skip-button flag read back by getSkip.
     */
    public static void setSkip_button(boolean b) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(skip_button, b);
        editor.commit();


    }
    /**
     * Reads false until setSkip_button has stored a value.
     */
    public static boolean getSkip() {

        return sharedPreferences.getBoolean(skip_button,false);


    }
    public static void setChatName(String v) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(chatName, v);
        editor.commit();


    }
    public static void setChatEmail(String v) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(chatEmail, v);
        editor.commit();


    }
    /**
     * Returns "" when setChatName has never been called.
     */
    public static String getChatName() {

        return sharedPreferences.getString(chatName,"");


    }
    public static String getChatEmail() {

        return sharedPreferences.getString(chatEmail,"");


    }
    /**
     * Stores the login source as a free string; nothing here checks which values are allowed.
     */
    public static void setLoginFrom(String v) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(loginFromlocalORSocial, v);
        editor.commit();


    }
    /**
     * Returns "" when no login source was saved.
     */
    public static String getLoginFrom() {

        return sharedPreferences.getString(loginFromlocalORSocial,"");


    }

    /**
     * Uses the default preferences file, so every Context of the app reaches the same store.
     * Calling it again only re-points the static field; the instance returned lets callers chain
     * the static accessors.
     */
    public static AccountSharedPref getIntance(Context context) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return new AccountSharedPref();

    }

    /**
     * Returns "" until setReg_customerid has stored an id.
     */
    public static String getReg_customerid() {


        return sharedPreferences.getString(reg_customerid, "");


    }

    public static void setReg_customerid(String v) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(reg_customerid, v);
        editor.commit();


    }

    public static String getReg_addressid() {


        return sharedPreferences.getString(reg_addressid, "");


    }

    public static void setReg_addressid(String v) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(reg_addressid, v);
        editor.commit();


    }

    public static String getReg_fname() {


        return sharedPreferences.getString(reg_fname, "");


    }

    /**
     * The parameter shadows the static key field of the same name, so the key must be qualified
     * with the class name; without it the name value itself would become the key.
     */
    public static void setReg_fname(String reg_fname) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AccountSharedPref.reg_fname, reg_fname);

        editor.commit();


    }

    public static String getReg_lastname() {


        return sharedPreferences.getString(reg_lastname, "");


    }

    public static void setReg_lastname(String v) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(reg_lastname, v);
        editor.commit();


    }

    public static String getReg_email() {


        return sharedPreferences.getString(reg_email, "");


    }

    public static void setReg_email(String v) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(reg_email, v);
        editor.commit();


    }

    public static String getReg_city() {


        return sharedPreferences.getString(reg_city, "");


    }

    public static void setReg_city(String v) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(reg_city, v);
        editor.commit();


    }

    public static String getReg_address() {


        return sharedPreferences.getString(reg_address, "");


    }

    public static void setReg_address(String v) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(reg_address, v);
        editor.commit();


    }

    public static String getReg_phone() {


        return sharedPreferences.getString(reg_phone, "");


    }

    public static void setReg_phone(String v) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(reg_phone, v);
        editor.commit();


    }

    public static String getReg_gender() {


        return sharedPreferences.getString(reg_gender, "");


    }

    public static void setReg_gender(String v) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(reg_gender, v);
        editor.commit();


    }

    /**
     * Orders are kept as one string; any structure inside it is built and parsed by callers, and
     * "" means nothing was saved.
     */
    public static String getOrders() {


        return sharedPreferences.getString(orders, "");


    }

    /**
     * Replaces the whole stored orders string rather than appending to it.
     */
    public static void setOrders(String v) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(orders, v);
        editor.commit();


    }

    public static String getShip_address() {


        return sharedPreferences.getString(ship_address, "");


    }

    /**
     * Overwrites the saved shipping address with the given string in full.
     */
    public static void setShip_address(String v) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ship_address, v);
        editor.commit();


    }

    public static String getBill_address() {


        return sharedPreferences.getString(bill_address, "");


    }

    /**
     * Overwrites the saved billing address with the given string in full.
     */
    public static void setBill_address(String v) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(bill_address, v);
        editor.commit();


    }

    public static String getPassword() {
        return sharedPreferences.getString(password, "");
    }

    public static void setPassword(String v) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(password, v);
        editor.commit();
    }

    public static String getLogin_status() {


        return sharedPreferences.getString(login_status, "");


    }

    /**
     * Stores the login state as a free string; getLogin_status returns "" when none was set.
     */
    public static void setLogin_status(String v) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(login_status, v);
        editor.commit();


    }

    /**
     * Replaces the whole cart string; entries are not merged with what was stored before.
     */
    public static void setCartList(String list)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(usercart, list);
        editor.commit();
    }

    /**
     * Returns "" for an empty or never-saved cart, so callers parsing it must handle an empty
     * string.
     */
    public static String getCartList()
    {
        return sharedPreferences.getString(usercart, "");
    }

    /**
     * Stores the date exactly as passed, with no parsing or format check.
     */
    public static void setDateWhenUserFirstTimeGotoCart(String date){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(savefirsttimecartdate, date);
        editor.commit();
    }

    /**
     * Returns "" until setDateWhenUserFirstTimeGotoCart has run, which lets callers tell whether
     * the cart was ever opened.
     */
    public static String getDateWhenUserFirstTimeGotoCart(){
        return sharedPreferences.getString(savefirsttimecartdate, "");
    }
}
