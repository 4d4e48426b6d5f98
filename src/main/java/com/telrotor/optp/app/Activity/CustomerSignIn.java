package com.telrotor.optp.app.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.telrotor.optp.app.Model.Map;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Storage;
import com.telrotor.optp.app.Util.AccountSharedPref;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs a customer in from the "Data" of a sign-up answer the way LoginActivity signs in from a
 * login answer (its code is private there): the same preferences, the same hand-over of an
 * address saved while logged out (IUCustomerAddrress), then ParentAcitivity. Used by
 * RegisterActivity and SocialLoginActivity.
 */
final class CustomerSignIn {

    private CustomerSignIn() {
    }

    /**
     * Returns the toast text for a mobile number LoginActivity would not accept, else null: it
     * must be given, start with 0, hold digits only and have at most 12 of them.
     */
    static String checkMobileNumber(String number) {
        if (number.length() == 0) {
            return "Enter mobile number";
        } else if (!number.startsWith("0")) {
            return "Number must start from 0";
        } else if (!number.matches("\\d+")) {
            return "Mobile number must contain digits only";
        } else if (number.length() > 12) {
            return "Mobile number can have at most 12 digits";
        }
        return null;
    }

    /**
     * Handles a sign-up answer: on "200" the customer is signed in with its Data, else the
     * backend's Message is shown.
     */
    static Callback<JsonElement> signUpCallback(final Activity activity, final Runnable dismissDialog,
                                                final String successText, final String loginFrom) {
        return new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                dismissDialog.run();
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));
                    JSONObject resObj = jsonObject.getJSONObject("Response");
                    if (resObj.getString("Code").equals("200")) {
                        Toast.makeText(activity, successText, Toast.LENGTH_SHORT).show();
                        signIn(activity, jsonObject.getJSONObject("Data"), loginFrom);
                    } else {
                        Toast.makeText(activity, resObj.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dismissDialog.run();
                Toast.makeText(activity, "Unable to process your request...", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * loginFrom is "1" for the app's own account, "2" for Facebook. All four values are read
     * before anything is stored, so an incomplete Data leaves the customer logged out.
     */
    static void signIn(Activity activity, JSONObject data, String loginFrom) throws JSONException {
        String customerId = data.getString("CustomerAccountId");
        String email = data.getString("Email");
        String mobileNo = data.getString("MobileNo");
        String name = data.getString("CustomerName");

        AccountSharedPref.getIntance(activity);
        AccountSharedPref.setSkip_button(true);
        AccountSharedPref.setLogin_status("1");
        AccountSharedPref.setLoginFrom(loginFrom);
        AccountSharedPref.setReg_customerid(customerId);
        AccountSharedPref.setReg_email(email);
        AccountSharedPref.setReg_phone(mobileNo);
        AccountSharedPref.setReg_fname(name);
        Storage.getIntance(activity);
        Storage.mapListForOffline = Storage.getMapOffline();
        if (Storage.mapListForOffline.size() != 0) {
            AddNewAddressInService(activity);
        } else {
            openHome(activity);
        }
    }

    /**
     * Saves the guest address on the new account, as LoginActivity.AddNewAddressInService does,
     * and opens ParentAcitivity once the backend has answered (or failed).
     */
    private static void AddNewAddressInService(final Activity activity) {
        final Map address = Storage.mapListForOffline.get(0);
        if (Storage.getLastsaveAddressForHome().equals("")) {
            Storage.setLastSavedAddressForHome(address.getAddress());
        }
        if (address.getDeliveryFees() == null) {
            address.setDeliveryFees("50");
        }
        final ProgressDialog dialog = ProgressDialog.show(activity, "Please wait...", "Saving your address...", false, false);
        ApiInterface apiinterface = ApiClient.getClient().create(ApiInterface.class);
        apiinterface.AddNewAddress("true", AccountSharedPref.getReg_customerid(), "0", address.getCityId(), address.getAreaId(), address.getBranchId(),
                "No Sector", address.getAddress(), "0", "1").enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                dialog.dismiss();
                try {
                    JSONObject response_object = new JSONObject(String.valueOf(response.body())).getJSONObject("Response");
                    if (response_object.getString("Code").equals("200")) {
                        Toast.makeText(activity, "Address added successfully", Toast.LENGTH_SHORT).show();
                        address.setAddressId(response_object.getString("CustomerAddressId"));
                        Storage.setMapListForOffline(Storage.mapListForOffline);
                    } else {
                        Toast.makeText(activity, response_object.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openHome(activity);
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dialog.dismiss();
                openHome(activity);
            }
        });
    }

    private static void openHome(Activity activity) {
        Intent i = new Intent(activity, ParentAcitivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(i);
        activity.finish();
    }
}
