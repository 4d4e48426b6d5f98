/*
 * Lets the signed-in customer pick one of their saved delivery addresses from a spinner, or open
 * the screen for adding a new one. GetAccountDetails loads the customer's account from the API,
 * builds the spinner entries with a hint at position 0, and keeps the parsed details in
 * customerAccountDetails. Submitting copies the chosen address's city, area, branch, address id
 * and delivery fee into Storage's static fields and persisted settings. It then replaces the
 * offline map list with a single entry for that address and closes the screen. The selection index
 * and the spinner entries must come from the same load, because the button maps one onto the
 * other.
 */
package com.telrotor.optp.app.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.telrotor.optp.app.Model.CustomerAccountDetails;
import com.telrotor.optp.app.Model.CustomerAddress;
import com.telrotor.optp.app.Model.Map;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Storage;
import com.telrotor.optp.app.Util.AccountSharedPref;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeAddressActivity extends AppCompatActivity {

    LinearLayout addNewAddressLayout;
    Button selectAddressBtn;
    /**
     * Spinner position of the chosen address. -1 means nothing is chosen yet, and the hint at
     * position 0 is never stored.
     */
    int selectedPosition = -1;
    ProgressDialog dialog;
    CustomerAccountDetails customerAccountDetails;
    /**
     * Spinner labels: index 0 is the hint, and index i+1 is the address at list index i.
     */
    String[] existingLoc;
    Spinner spinnerAlreadyAvailable;

    @Override
    protected void onResume() {
        super.onResume ();
        // onCreate assigns the spinner before its own first load, so every resume after creation,
        // such as a return from the add-address screen, reloads the list.
        if(spinnerAlreadyAvailable != null)
            GetAccountDetails ();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_change_address);


        addNewAddressLayout = findViewById (R.id.addNewAddressLayout);
        addNewAddressLayout.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                startActivity (new Intent (ChangeAddressActivity.this, ManualAddAddressActivity.class));
            }
        });

        MaterialRippleLayout.on(addNewAddressLayout)
                .rippleDuration(150)
                .rippleOverlay(true)
                .rippleAlpha(0.5f)
                .rippleColor(R.color.red)
                .rippleHover(true)
                .create();

        selectAddressBtn = findViewById (R.id.submitAddressButton);
        selectAddressBtn.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                // nothing chosen yet (position 0 is the " Select Address " hint)
                if (selectedPosition < 1) {
                    return;
                }
                showDialog ("Loading...");

                // spinner positions are shifted by one against the address list
                CustomerAddress selectedAddress = customerAccountDetails.getCustomerAddresses().get(selectedPosition - 1);
                Storage.getIntance(ChangeAddressActivity.this);
                Storage.setLastSavedAddressForHome(existingLoc[selectedPosition]);
                Storage.city_id = selectedAddress.getCityId();
                Storage.area_id = selectedAddress.getAreaId();
                Storage.branch_id = selectedAddress.getBranchId();
                Storage.customer_address_id = selectedAddress.getCustomerAddressId();
                Storage.cdelivery_fees = selectedAddress.getDeliveryFees ();

                // The setters persist the values just copied into the static fields.
                Storage.setArea_id (Storage.area_id);
                Storage.setCity_id (Storage.city_id);
                Storage.setBranch_id (Storage.branch_id);
                Storage.setCustomer_address_id (Storage.customer_address_id);
                Storage.setDeliveryFees (Storage.cdelivery_fees);
                // HomeFragment reloads the ids from the offline entry when it resumes, so that entry
                // holds the chosen address too, as HomeFragment's own address list stores it.
                Map model = new Map();
                model.setAddress(existingLoc[selectedPosition]);
                model.setCityId(String.valueOf(Storage.city_id));
                model.setAreaId(String.valueOf(Storage.area_id));
                model.setBranchId(String.valueOf(Storage.branch_id));
                model.setDeliveryFees(String.valueOf(Storage.cdelivery_fees));
                model.setAddressId(String.valueOf(Storage.customer_address_id));
                // A new list replaces any earlier entries, leaving only the chosen address.
                Storage.mapListForOffline = new ArrayList<>();
                Storage.mapListForOffline.add(model);
                Storage.setMapListForOffline(Storage.mapListForOffline);

                // The dialog shown above is dismissed at once, because every step here runs on the
                // main thread without a network call.
                dismissDialog ();
                finish ();
            }
        });
        spinnerAlreadyAvailable = findViewById (R.id.spinnerAlreadyAvailable);
        showDialog ("Loading...");
        GetAccountDetails ();
    }
    /**
     * Shows at most one progress dialog. A call made while one is visible keeps the existing
     * dialog and its message.
     */
    protected void showDialog(String msg) {

        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // Not cancelable, so the user waits until a callback dismisses it.
        dialog = ProgressDialog.show(ChangeAddressActivity.this, "Please wait...", msg, false, false);
    }
    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Requests the account by the stored customer id and first name. The dialog started by
     * onCreate is dismissed in both callbacks, while reloads from onResume run without one.
     */
    private void GetAccountDetails() {
        ApiInterface apiInterface = ApiClient.getClient ().create (ApiInterface.class);
        AccountSharedPref.getIntance (ChangeAddressActivity.this);
        Call<JsonElement> call = apiInterface.GetCustomerDetails (AccountSharedPref.getReg_customerid (), AccountSharedPref.getReg_fname ());
        call.enqueue (new Callback<JsonElement> () {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject (String.valueOf (response.body ()));
                    // Success is the string code 200 inside the Response object; any other code
                    // shows the server's message.
                    boolean isSuccess = jsonObject.getJSONObject ("Response").getString ("Code").equals ("200");
                    if (isSuccess) {
                        Gson gson = new Gson ();
                        JSONObject dataObject = jsonObject.getJSONObject ("Data");
                        customerAccountDetails = gson.fromJson (String.valueOf (dataObject), CustomerAccountDetails.class);
                        // One extra slot holds the hint; with two saved addresses the array has
                        // three entries.
                        existingLoc = new String[customerAccountDetails.getCustomerAddresses ().size () + 1];
                        existingLoc[0] = " Select Address ";
                        for (int i = 0; i < customerAccountDetails.getCustomerAddresses ().size (); i++) {
                            existingLoc[i + 1] = customerAccountDetails.getCustomerAddresses ().get (i).getAddress ();
                        }
                        final ArrayAdapter<String> adapter = new ArrayAdapter<String> (ChangeAddressActivity.this, R.layout.row_existing_location, R.id.menuTv, existingLoc);
                        adapter.setDropDownViewResource (R.layout.row_existing_location);

                        // limit the dropdown height through the spinner's private popup
                        try {
                            Field mPopup = Spinner.class.getDeclaredField("mPopup");
                            mPopup.setAccessible(true);
                            ListPopupWindow popupWindow = (ListPopupWindow) mPopup.get(spinnerAlreadyAvailable);
                            popupWindow.setHeight(500);
                        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {

                        }

                        spinnerAlreadyAvailable.setAdapter (adapter);

                        spinnerAlreadyAvailable.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener () {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                                // Because position 0 is ignored, picking the hint after a real
                                // address keeps the earlier choice.
                                if (i != 0) {
                                    selectedPosition = i;
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                    } else {
                        Toast.makeText (ChangeAddressActivity.this, jsonObject.getJSONObject ("Response").getString ("Message"), Toast.LENGTH_SHORT).show ();
                    }

                } catch (JSONException e) {
                    e.printStackTrace ();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // A failed request only closes the dialog; the spinner keeps its previous entries,
                // if it has any.
                dismissDialog ();

            }
        });
    }

}
