/*
 * Keeps app-wide ordering state as static in-memory fields plus accessors that read and write the
 * default shared preferences. getIntance must be called with a context before any accessor,
 * because it is the only place the static sharedPreferences field is assigned; otherwise each
 * accessor would dereference null. Each setter writes one key with commit, which blocks until the
 * write finishes. Each getter returns 0 or an empty string when its key is absent. The offline map
 * list is stored as a single JSON string through Gson.
 */
package com.telrotor.optp.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrotor.optp.app.Model.Map;
import com.telrotor.optp.app.Model.OrderDetail;

import java.util.ArrayList;
import java.util.List;

public class Storage {
    /**
     * These static fields live only in memory for the life of the process. Nothing in this class
     * writes them to preferences or reloads them, and they are separate from the similarly named
     * preference keys below.
     */
    public static int city_id;
    public static int area_id;
    public static int customer_address_id;
    public static String total_price;
    public static int cdelivery_fees;
    public static int branch_id;
    public static List<OrderDetail> orderDetailList = new ArrayList<>();
    public static List<Map> mapListForOffline = new ArrayList<>();

    /**
     * Shared by every static accessor, and replaced each time getIntance runs.
     */
    static SharedPreferences sharedPreferences;

    public static String city_id_pref = "city_id_pref";
    public static String area_id_pref = "area_id_pref";
    public static String branch_id_pref = "branch_id_pref";
    public static String customer_address_id_pref = "customer_address_id_pref";
    public static String customer_cdelivery_fees_pref = "customer_delivery_fees_pref";
    public static String fromPromoItem = "fromPromo";
    public static String mapoffline = "map";


    /**
     * Stores the string as given. getPromoItem returns an empty string until something has been
     * set.
     */
    public static void setPromoItem(String check) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(fromPromoItem, check);
        editor.commit();
    }

    public static String getPromoItem() {
        return sharedPreferences.getString(fromPromoItem, "");
    }


    public static String lastsave = "lastsave";

    public static void setCity_id(int cityId) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(city_id_pref, cityId);
        editor.commit();
    }

    /**
     * 0 also stands for never set, so a stored id of 0 cannot be told apart from no id at all. The
     * other int getters work the same way.
     */
    public static int getCity_id() {
        return sharedPreferences.getInt(city_id_pref, 0);
    }

    public static void setArea_id(int areaId) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(area_id_pref, areaId);
        editor.commit();
    }

    public static int getArea_id() {
        return sharedPreferences.getInt(area_id_pref, 0);
    }

    public static void setDeliveryFees(int fees) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(customer_cdelivery_fees_pref, fees);
        editor.commit();
    }

    public static int getDelivery_Fees() {
        return sharedPreferences.getInt(customer_cdelivery_fees_pref, 0);
    }

    public static void setBranch_id(int branchId) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(branch_id_pref, branchId);
        editor.commit();
    }

    public static int getBranch_id() {
        return sharedPreferences.getInt(branch_id_pref, 0);
    }

    public static void setCustomer_address_id(int customerAddressId) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(customer_address_id_pref, customerAddressId);
        editor.commit();
    }

    public static int getCustomer_address_id() {
        return sharedPreferences.getInt(customer_address_id_pref, 0);
    }

    /**
     * Binds the shared preferences to this context; the instance returned lets callers chain the
     * static accessors.
     */
    public static Storage getIntance(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return new Storage();
    }

    public static void setLastSavedAddressForHome(String lastAddress) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(lastsave, lastAddress);
        editor.commit();
    }

    public static String getLastsaveAddressForHome() {
        return sharedPreferences.getString(lastsave, "");
    }

    public static void setMapListForOffline(List<Map> list) {

        final Gson gson = new Gson();
        final SharedPreferences.Editor editor = Storage.sharedPreferences.edit();
        editor.putString(mapoffline, gson.toJson(list));
        editor.commit();
    }

    /**
     * An absent key yields an empty string, which Gson parses to null, and a list saved as null is
     * stored as JSON null, which also parses back to null. Both cases become an empty list, so
     * callers never get null from this method.
     */
    public static List<Map> getMapOffline() {

        String storeValuesOffline = Storage.sharedPreferences.getString(mapoffline, "");


        List<Map> map = new Gson().fromJson(storeValuesOffline, new TypeToken<List<Map>>() {
        }.getType());

        if (map == null)
            map = new ArrayList<>();

        return map;
    }

}
