/*
 * Lets a user pick a city, pick an area from a searchable list and type a street address, then
 * stores that choice through Storage and, for a logged-in user, also sends it to the server.
 * onCreate wires the views and calls GetCityList, whose response fills the city spinner. Choosing
 * a city calls GetCityAreasList, whose response fills the area list, and tapping an area fills
 * areaId, branchid and deliveryfees. The submit button checks those fields, saves them, and then
 * either opens ParentAcitivity at once or calls AddNewAddressInService, which opens it after the
 * server reports success. All steps share the activity's fields and the static areaList, and each
 * network reply updates them on its own callback.
 */
package com.telrotor.optp.app.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.telrotor.optp.app.Adapter.SearchAdapter;
import com.telrotor.optp.app.Model.Areas;
import com.telrotor.optp.app.Model.Cities;
import com.telrotor.optp.app.Model.Map;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Storage;
import com.telrotor.optp.app.Util.AccountSharedPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManualAddAddressActivity extends AppCompatActivity {
    Button submitAddressButton;
    EditText areaEdt;
    ListView areawLw;
    TextView selectedArea;
    EditText addressEdt;
    SearchAdapter searchAdapter;
    /**
     * Replaced by each area response; the area click handler reads the tapped entry from this list
     * by row position.
     */
    public static List<Areas> areaList;
    String[] existingLoc;
    int selectedPosition=-1;
    ProgressDialog dialog;
    /**
     * cityId and areaId hold "" until the user picks a city and an area, and the submit handler
     * checks for that; branchid stays null until an area is tapped.
     */
    String cityId="",areaId="",branchid,sector,branchname;
    /**
     * Parsed from the tapped area's fee string, so it keeps the previous area's value until
     * another area is tapped.
     */
    int deliveryfees;
    Spinner spinnerCity;
    LinearLayout spinnerCityL;
    /**
     * Built fresh on each valid submit; AddNewAddressInService reads its city, area and branch
     * ids, so it must be filled before that call.
     */
    Map mapSubmitAddressObject;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_add_address);
        submitAddressButton= findViewById(R.id.submitAddressButton);


        areawLw= findViewById(R.id.selectAreaLvw);
        // Keep the parent from taking over touches so the list can scroll
        areawLw.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false still lets the list handle the touch itself, so rows stay
                // scrollable and tappable.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        areaEdt= findViewById(R.id.areaEdt);
        selectedArea= findViewById(R.id.selectedAreaTv);
        selectedArea.setVisibility(View.GONE);
        addressEdt= findViewById(R.id.addressEdt);
        submitAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks run in order city, area, then address, and only the first missing one is
                // reported with a toast.
                if(cityId.equals("")){
                    Toast.makeText(ManualAddAddressActivity.this, "Select city", Toast.LENGTH_SHORT).show();
                }
                else if(areaId.equals("")){
                    Toast.makeText(ManualAddAddressActivity.this, "Select area", Toast.LENGTH_SHORT).show();
                }else if(addressEdt.getText().toString().equals("")){
                    Toast.makeText(ManualAddAddressActivity.this, "Enter your address", Toast.LENGTH_SHORT).show();
                }
                else{
                    Storage.getIntance(ManualAddAddressActivity.this);
                    // The ids arrive as strings, so Integer.parseInt throws NumberFormatException
                    // here if any of them is not numeric.
                    Storage.city_id=Integer.parseInt(cityId);
                    Storage.area_id=Integer.parseInt(areaId);
                    Storage.branch_id=Integer.parseInt(branchid);
                    Storage.cdelivery_fees=deliveryfees;
                    Storage.setArea_id(Storage.area_id);
                    Storage.setCity_id(Storage.city_id);
                    Storage.setBranch_id(Storage.branch_id);
                    Storage.setDeliveryFees(Storage.cdelivery_fees);
                    mapSubmitAddressObject=new Map();
                    mapSubmitAddressObject.setAddress(addressEdt.getText().toString());
                    mapSubmitAddressObject.setDeliveryFees(String.valueOf(Storage.getDelivery_Fees()));
                    mapSubmitAddressObject.setCityId(String.valueOf(Storage.getCity_id()));
                    mapSubmitAddressObject.setBranchId(String.valueOf(Storage.getBranch_id()));
                    mapSubmitAddressObject.setAreaId(String.valueOf(Storage.getArea_id()));
                    mapSubmitAddressObject.setDeliveryFees(String.valueOf(Storage.getDelivery_Fees()));
                    if(mapSubmitAddressObject.getDeliveryFees()==null){
                        mapSubmitAddressObject.setDeliveryFees("50");
                    }
                    // Replaces any earlier list with this single entry; index 0 is what the home
                    // address and AddNewAddressInService read back.
                    Storage.mapListForOffline=new ArrayList<>();
                    Storage.mapListForOffline.add(mapSubmitAddressObject);
                    Storage.setLastSavedAddressForHome(Storage.mapListForOffline.get(0).getAddress());
                    Storage.setMapListForOffline(Storage.mapListForOffline);
                    Storage.orderDetailList=new ArrayList<>();
                    AccountSharedPref.getIntance(ManualAddAddressActivity.this);
                    // Logged-in users go through the server first and navigate from its callback;
                    // everyone else leaves for ParentAcitivity straight away.
                    if(AccountSharedPref.getLogin_status().equals("1")){
                        AddNewAddressInService();
                    }
                    else{
                        Intent intent=new Intent(ManualAddAddressActivity.this,ParentAcitivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, if ParentAcitivity is already on the back
                        // stack, the activities above it, this one included, are removed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
        });
        MaterialRippleLayout.on(submitAddressButton)
                .rippleDuration(150)
                .rippleOverlay(true)
                .rippleAlpha(0.5f)
                .rippleColor(R.color.transparent)
                .rippleHover(true)
                .create();
        areaEdt= findViewById(R.id.areaEdt);
        areaEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, so a deletion gives 0; for
                // example, erasing one letter from "Mall" clears areaId and the user must tap an
                // area again before submitting.
                if(count==0){
                    areaId="";
                }
                // searchAdapter is null until the first area list arrives, so typing before then
                // filters nothing.
                if(searchAdapter!=null)
                    searchAdapter.getFilter().filter(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        spinnerCity= findViewById(R.id.updatespinnerCity);
        spinnerCityL= findViewById(R.id.spinnerCityL);
        spinnerCityL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards taps on the wrapper layout so the whole row opens the spinner's
                // dropdown.
                spinnerCity.performClick();

            }
        });
        GetCityList();
    }

    /**
     * Returns early while a dialog is showing so that dialogs never stack; the last argument makes
     * the new dialog non-cancelable by the user.
     */
    protected void showDialog(String message) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = ProgressDialog.show(ManualAddAddressActivity.this, "Please wait...", message, false, false);
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    private void GetCityList() {
        ApiInterface mApiService = ApiClient.getClient().create(ApiInterface.class);
        AccountSharedPref.getIntance(ManualAddAddressActivity.this);
        Call<JsonElement> mService = mApiService.GetCityList();


        mService.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Runs on both success and failure so that a waiting dialog is always closed.
                dismissDialog();
                try {
                    // A null body becomes the text "null", which JSONObject rejects with a
                    // JSONException, caught below.
                    JSONObject jsonObject=new JSONObject(String.valueOf(response.body()));

                    // Success is the string "200" under Response.Code; the city records are read
                    // from the Data array.
                    if(jsonObject.getJSONObject("Response").getString("Code").equals("200")){
                        Gson gson=new Gson();
                        JSONArray jsonArray=new JSONArray(jsonObject.getJSONArray("Data").toString());
                        final Cities cities[]=gson.fromJson(String.valueOf(jsonArray),Cities[].class);
                        String city[]=new String[cities.length];
                        for(int i=0;i<cities.length;i++){
                            city[i]=cities[i].getCityName();
                        }
                        // The spinner rows are in the same order as the cities array, which lets
                        // onItemSelected look up the city id by position.
                        spinnerCity.setAdapter(new ArrayAdapter<String>(ManualAddAddressActivity.this,
                                R.layout.row_existing_location, R.id.menuTv,city));

                        // A Spinner normally reports its initial selection once an adapter is set,
                        // so the first city's areas are requested without a tap.
                        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                cityId=cities[position].getCityId();
                                // The chosen area and the area list belong to the old city, so
                                // they are dropped.
                                areaId="";
                                selectedArea.setVisibility(View.GONE);
                                areawLw.setAdapter(null);
                                GetCityAreasList(cities[position].getCityId());
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                    else{
                        // Any other code shows the server's message and leaves the spinner empty.
                        Toast.makeText(ManualAddAddressActivity.this, jsonObject.getJSONObject("Response").getString("Message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dismissDialog();
            }
        });

    }
    /**
     * Asks for the areas of the given city and rebuilds the searchable list from them; called each
     * time a city is selected.
     */
    private void GetCityAreasList(final String cityId) {
        ApiInterface mApiService = ApiClient.getClient().create(ApiInterface.class);
        AccountSharedPref.getIntance(ManualAddAddressActivity.this);
        Call<JsonElement> mService;


        mService = mApiService.GetAreasList(cityId);
        mService.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                try {
                    JSONObject jsonObject=new JSONObject(String.valueOf(response.body()));

                    if(jsonObject.getJSONObject("Response").getString("Code").equals("200")){
                        Gson gson=new Gson();
                        JSONArray jsonArray=new JSONArray(jsonObject.getJSONArray("Data").toString());
                        Areas areas[]=gson.fromJson(String.valueOf(jsonArray),Areas[].class);
                        // Copies each parsed area field by field into a new Areas object, keeping
                        // the server's order.
                        areaList=new ArrayList<Areas>();
                        for(int i=0;i<areas.length;i++){
                            Areas areaList1=new Areas();
                            areaList1.setAreaId(areas[i].getAreaId());
                            areaList1.setSector(areas[i].getSector());
                            areaList1.setAreaName(areas[i].getAreaName());
                            areaList1.setBranchId(areas[i].getBranchId());
                            areaList1.setDeliveryFees(areas[i].getDeliveryFees());
                            areaList1.setBranchName(areas[i].getBranchName());
                            areaList.add(areaList1);
                        }
                        // Turns the area box back on, because an earlier error reply may have
                        // disabled it.
                        areaEdt.setEnabled(true);
                        searchAdapter=new SearchAdapter(ManualAddAddressActivity.this,areaList);
                        areawLw.setAdapter(searchAdapter);
                        areawLw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Fills the fields that the submit handler and
                                // AddNewAddressInService read later.
                                Areas areas=areaList.get(position);
                                selectedArea.setVisibility(View.VISIBLE);
                                areaId=areas.getAreaId();
                                sector=areas.getSector();
                                branchid=areas.getBranchId();
                                // The fee is a string from the server; a non-numeric value throws
                                // NumberFormatException on tap.
                                deliveryfees=Integer.parseInt(areas.getDeliveryFees());
                                selectedArea.setText("Selected Area : "+ areaList.get(position).getAreaName());
                            }
                        });
                    }else {
                        // For an error reply the selection is cleared, the list is emptied and the
                        // search box disabled; setText("") also fires the TextWatcher with count
                        // 0, which clears areaId again.
                        areaId="";
                        sector="";
                        areaEdt.setText("");
                        areaList=new ArrayList<Areas>();
                        searchAdapter=new SearchAdapter(ManualAddAddressActivity.this,areaList);
                        areawLw.setAdapter(searchAdapter);
                        areaEdt.setEnabled(false);
                        Toast.makeText(ManualAddAddressActivity.this, jsonObject.getJSONObject("Response").getString("Message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
            }
        });

    }
    /**
     * Sends the customer id together with the ids stored in mapSubmitAddressObject and the typed
     * address, so it must run only after the submit handler has built that object. The sector is
     * sent as the fixed text "No Sector" rather than the sector field.
     */
    private void AddNewAddressInService() {
        ApiInterface mApiService = ApiClient.getClient().create(ApiInterface.class);
        AccountSharedPref.getIntance(ManualAddAddressActivity.this);
        Call<JsonElement> mService= mApiService.AddNewAddress("true", AccountSharedPref.getReg_customerid(),"0",
                mapSubmitAddressObject.getCityId(),mapSubmitAddressObject.getAreaId(),mapSubmitAddressObject.getBranchId()
                ,"No Sector",addressEdt.getText().toString(),"0","1");
        mService.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    JSONObject jsonObject=new JSONObject(String.valueOf(response.body()));
                    if(jsonObject.getJSONObject("Response").getString("Code").equals("200")){
                        Toast.makeText(ManualAddAddressActivity.this, "Address added successfully", Toast.LENGTH_SHORT).show();
                        Storage.getIntance(ManualAddAddressActivity.this);
                        // Only updates the saved entry and navigates when the entry written by
                        // submit is still present; in every case the 200 path ends with finish().
                        if(Storage.mapListForOffline.size()!=0&&Storage.mapListForOffline.get(0)!=null){
                            Storage.orderDetailList=new ArrayList<>();
                            Storage.mapListForOffline.get(0).setAddress(addressEdt.getText().toString());
                            // The new address id is read from Response.CustomerAddressId and
                            // written onto the first entry before it is saved again.
                            Storage.mapListForOffline.get(0).setAddressId(jsonObject.getJSONObject("Response").getString("CustomerAddressId"));
                            Storage.setMapListForOffline(Storage.mapListForOffline);
                            Intent intent=new Intent(ManualAddAddressActivity.this, ParentAcitivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        finish();
                    }
                    else{
                        // For a non-200 reply the screen stays open with the server's message, so
                        // the user can submit again.
                        Toast.makeText(ManualAddAddressActivity.this, jsonObject.getJSONObject("Response").getString("Message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // A network failure only shows a toast; nothing saved by submit is rolled back,
                // and the user can press submit again.
                Toast.makeText(ManualAddAddressActivity.this, "Unable to process your request...", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
