/*
 * Builds the home screen: an image slider of banners, a column of tappable tab cards, and a
 * drop-down panel for picking the delivery address. onCreateView wires the views and starts three
 * asynchronous loads: slider banners, home tabs and, for a logged-in user, the customer's saved
 * addresses. Their Retrofit callbacks fill the views and turn on the navigation that taps trigger.
 * The chosen address is held in two places: the static fields of Storage (city_id, area_id,
 * branch_id, customer_address_id, cdelivery_fees) and Storage's setters and offline list. Changing
 * the address empties the cart and reloads the slider and tabs. The progress dialog lives in one
 * field that showDialog, dismissDialog and fetchVoucherDetail all share.
 */
package com.telrotor.optp.app.Fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.telrotor.optp.app.Activity.ManualAddAddressActivity;
import com.telrotor.optp.app.Activity.ParentAcitivity;
import com.telrotor.optp.app.Model.Banner;
import com.telrotor.optp.app.Model.CustomerAccountDetails;
import com.telrotor.optp.app.Model.CustomerAddress;
import com.telrotor.optp.app.Model.Deals.DealsModel;
import com.telrotor.optp.app.Model.Deals.ItemCategory;
import com.telrotor.optp.app.Model.Map;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Storage;
import com.telrotor.optp.app.Util.AccountSharedPref;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Two modes are decided by AccountSharedPref.getLogin_status(): "1" means a logged-in user whose
 * addresses come from the server; any other value means a guest whose single address is read from
 * Storage's offline map list.
 */
public class HomeFragment extends Fragment {
    NestedScrollView mainScrollVw;
    /**
     * topAddressLayout is the drop-down address panel, centerAddressLayout is the activity's
     * address bar that toggles it, and menuTabLayout receives the tab cards built in SetHomeTabs.
     */
    LinearLayout centerAddressLayout, topAddressLayout, menuTabLayout, addNewAddressLayout;
    ListView existingLocation;
    Context context;
    /**
     * One progress dialog shared by showDialog, dismissDialog and fetchVoucherDetail; whichever
     * method assigns it last owns the reference that the others dismiss.
     */
    ProgressDialog dialog;
    /**
     * Address strings in the same order as customerAccountDetails.getCustomerAddresses(), so one
     * list position indexes both; null until the first account fetch succeeds.
     */
    String[] existingLoc;
    /**
     * Slide image file names, rebuilt from scratch on every slider response.
     */
    List<String> file;
    SliderLayout mDemoSlider;
    /**
     * Screen size in pixels from the default display; only width is read, to size the slider.
     */
    int width, height;
    CustomerAccountDetails customerAccountDetails;
    AlertDialog alertDialog;
    TextView savedAddressForHomeTv;
    CustomerAddress selectedAddress;
    String[] areaNameArray;
    /**
     * Item categories from the last successful promo-code lookup, handed to the pushed
     * DealsFragment.
     */
    ItemCategory[] itemCategory;

    /**
     * Stores num in the argument bundle; onCreateView never reads that bundle.
     */
    public static HomeFragment newInstance(int num) {
        Bundle args = new Bundle();
        args.putInt("", num);

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sizes a ListView to its rows so it can sit inside the scroll view, but the rows' total is
     * capped at 150 pixels. Example: 3 rows of 60 px give 180, capped to 150; with a 2 px divider
     * the height is 150 + 2 * (3 - 1) = 154.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        // A list with no adapter yet is left at its layout height.
        if (listAdapter == null) {
            return;
        }

        // Get total height of all items.
        int totalItemsHeight = 0;
        for (int itemPos = 0; itemPos < listAdapter.getCount(); itemPos++) {
            // Each row is built fresh with no recycled view and measured unconstrained (0, 0), so
            // the height is the row's natural height.
            View item = listAdapter.getView(itemPos, null, listView);
            item.measure(0, 0);
            totalItemsHeight += item.getMeasuredHeight();
        }

        // Cap the items' height at 150.
        int cappedItemsHeight;
        if (totalItemsHeight <= 150) {
            cappedItemsHeight = totalItemsHeight;
        } else {
            cappedItemsHeight = 150;
        }

        // Set list height.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows, so count - 1 of them are added on top of the capped row
        // height; an empty adapter gives 0 + divider * -1.
        params.height = cappedItemsHeight + (listView.getDividerHeight() *
                (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated from the activity's context and not attached to container, since
        // the fragment manager attaches the returned view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_fragment, container, false);
        mDemoSlider = view.findViewById(R.id.img_slider_home);

        // Display.getWidth and getHeight return the raw screen size in pixels.
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        width = windowManager.getDefaultDisplay().getWidth();
        height = windowManager.getDefaultDisplay().getHeight();

        // The activity's toolbar shows the delivered-to address bar on this screen instead of the
        // name area.
        getActivity().findViewById(R.id.deliveredLayout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.nameLayout).setVisibility(View.GONE);

        existingLocation = view.findViewById(R.id.existingAddressLw);

        mainScrollVw = view.findViewById(R.id.mainScrollView);

        // Any touch on the main scroll area closes the open address panel; returning false lets
        // the scroll view still handle the touch.
        mainScrollVw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (topAddressLayout.getVisibility() == View.VISIBLE) {
                    topAddressLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });

        savedAddressForHomeTv = getActivity().findViewById(R.id.addressTv);

        // Choosing an address asks for confirmation first, because the switch empties the cart and
        // changes the branch whose data is shown.
        existingLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                AccountSharedPref.getIntance(context);
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("Warning");
                dialog.setMessage("All your items from your cart will be removed.");
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The cart is replaced by a new empty list before the badge update, so
                        // ChangeTopQuantity shows 0.
                        Storage.orderDetailList = new ArrayList<>();
                        ChangeTopQuantity();

                        DealsDetailFragment.voucherModel = null;
                        DealsFragment.voucherModel = null;

                        // Logged-in path: position indexes both existingLoc and the account's
                        // address list, which GetAccountDetails builds in the same order.
                        if (AccountSharedPref.getLogin_status().equals("1")) {
                            savedAddressForHomeTv.setText("" + existingLoc[position]);
                            topAddressLayout.setVisibility(View.GONE);

                            Storage.getIntance(context);
                            Storage.setLastSavedAddressForHome(existingLoc[position]);
                            // The static fields are set first and then written through the Storage
                            // setters so the choice persists; the Map built next reads those
                            // persisted values back.
                            Storage.city_id = customerAccountDetails.getCustomerAddresses().get(position).getCityId();
                            Storage.area_id = customerAccountDetails.getCustomerAddresses().get(position).getAreaId();
                            Storage.branch_id = customerAccountDetails.getCustomerAddresses().get(position).getBranchId();
                            Storage.customer_address_id = customerAccountDetails.getCustomerAddresses().get(position).getCustomerAddressId();
                            Storage.cdelivery_fees = customerAccountDetails.getCustomerAddresses().get(position).getDeliveryFees();
                            Storage.setArea_id(Storage.area_id);
                            Storage.setCity_id(Storage.city_id);
                            Storage.setBranch_id(Storage.branch_id);
                            Storage.setCustomer_address_id(Storage.customer_address_id);
                            Storage.setDeliveryFees(Storage.cdelivery_fees);

                            Map model = new Map();
                            model.setAreaId(String.valueOf(Storage.getArea_id()));
                            model.setAddress(existingLoc[position]);
                            model.setBranchId(String.valueOf(Storage.getBranch_id()));
                            model.setCityId(String.valueOf(Storage.getCity_id()));
                            model.setDeliveryFees(String.valueOf(Storage.getDelivery_Fees()));
                            model.setAddressId(String.valueOf(Storage.getCustomer_address_id()));

                            // The offline list is reset to a single entry for the chosen address,
                            // which is the entry the guest branches and onResume read at index 0.
                            Storage.mapListForOffline = new ArrayList<>();
                            Storage.mapListForOffline.add(model);
                            Storage.setMapListForOffline(Storage.mapListForOffline);

                            // The slider and tabs are reloaded for the new address.
                            ReCallAllService();
                        } else {
                            // Guest path: the list adapter holds only the first offline address,
                            // so position is always 0 and that entry is re-applied.
                            // Integer.parseInt expects each stored id and fee to be a decimal
                            // integer string.
                            Storage.getIntance(context);
                            Storage.mapListForOffline = Storage.getMapOffline();
                            savedAddressForHomeTv.setText("" + Storage.mapListForOffline.get(0).getAddress());
                            Storage.setLastSavedAddressForHome(Storage.mapListForOffline.get(0).getAddress());
                            Storage.city_id = Integer.parseInt(Storage.mapListForOffline.get(0).getCityId());
                            Storage.area_id = Integer.parseInt(Storage.mapListForOffline.get(0).getAreaId());
                            Storage.branch_id = Integer.parseInt(Storage.mapListForOffline.get(0).getBranchId());
                            Storage.cdelivery_fees = Integer.parseInt(Storage.mapListForOffline.get(0).getDeliveryFees());
                            Storage.setArea_id(Storage.area_id);
                            Storage.setCity_id(Storage.city_id);
                            Storage.setBranch_id(Storage.branch_id);
                            Storage.setDeliveryFees(Storage.cdelivery_fees);
                        }
                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog = dialog.create();
                dialog.show();
            }
        });

        // Stops the enclosing NestedScrollView from taking over the gesture, so the address list
        // can scroll inside it; returning false leaves normal list handling in place.
        existingLocation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        topAddressLayout = view.findViewById(R.id.topLayout);
        menuTabLayout = view.findViewById(R.id.menuTabLayout);
        addNewAddressLayout = view.findViewById(R.id.addNewAddressLayout);
        // Adds a half-transparent ripple drawn over the "add new address" row with a 150 ms
        // duration.
        MaterialRippleLayout.on(addNewAddressLayout)
                .rippleDuration(150)
                .rippleOverlay(true)
                .rippleAlpha((float) 0.5)
                .rippleColor(R.color.red)
                .rippleHover(true)
                .create();

        addNewAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ManualAddAddressActivity.class));
            }
        });

        centerAddressLayout = getActivity().findViewById(R.id.deliveredLayout);
        // Toggles the address panel, but only opens it when the list has at least one address to
        // show.
        centerAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topAddressLayout.getVisibility() == View.VISIBLE) {
                    topAddressLayout.setVisibility(View.GONE);
                } else {
                    if (existingLocation.getCount() != 0) {
                        topAddressLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        getActivity().findViewById(R.id.homelogo).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.homeTv).setVisibility(View.GONE);

        // Makes the slider full width and slightly taller than wide. Example: width 1080 gives
        // 1080 / 0.98 = 1102.04, truncated to 1102.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.width = width;
        lp.height = (int) (width / 0.98);

        // The activity's left toolbar icon goes back when the navigation stack has more than one
        // fragment; at the root it opens the left drawer instead.
        ParentAcitivity.leftBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ParentAcitivity.mNavController.getCurrentStack().size() > 1) {
                    ParentAcitivity.mNavController.popFragment();
                } else {
                    ParentAcitivity.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });

        mDemoSlider.setLayoutParams(lp);

        // One loading dialog covers the requests started below; it is dismissed by whichever of
        // the tabs or account-details responses arrives first, while the slider response does not
        // touch it.
        showDialog("Loading...");
        SetSlider();
        SetHomeTabs();

        try {
            // The account fetch is asynchronous, so the static Storage fields are first filled
            // from the persisted values and may be overwritten when the response arrives.
            if (AccountSharedPref.getLogin_status().equals("1")) {
                GetAccountDetails();

                Storage.getIntance(context);
                Storage.city_id = Storage.getCity_id();
                Storage.area_id = Storage.getArea_id();
                Storage.branch_id = Storage.getBranch_id();
                Storage.customer_address_id = Storage.getCustomer_address_id();
                Storage.cdelivery_fees = Storage.getDelivery_Fees();
            } else {
                // Guest mode shows the last saved address and, when the offline list has an entry,
                // a one-row address list built from its first element.
                Storage.getIntance(context);
                Storage.mapListForOffline = Storage.getMapOffline();
                savedAddressForHomeTv.setText("" + Storage.getLastsaveAddressForHome());
                Storage.city_id = Storage.getCity_id();
                Storage.area_id = Storage.getArea_id();
                Storage.branch_id = Storage.getBranch_id();
                Storage.cdelivery_fees = Storage.getDelivery_Fees();
                if (Storage.mapListForOffline.size() != 0) {
                    ArrayAdapter<String> localityAdapter = new ArrayAdapter<String>(context, R.layout.row_existing_location, R.id.menuTv, new String[]{
                            Storage.mapListForOffline.get(0).getAddress()
                    });
                    existingLocation.setAdapter(localityAdapter);
                    setListViewHeightBasedOnChildren(existingLocation);

                }
            }
        } catch (Exception ex) {
        }

        // View.getOverlay exists from API level 18 (JELLY_BEAN_MR2), so the call is guarded by the
        // SDK version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mDemoSlider.getOverlay();
        }
        return view;
    }

    /**
     * Same loading sequence as in onCreateView without the account fetch; showDialog returns early
     * if the loading dialog is still up, so no second dialog stacks.
     */
    private void ReCallAllService() {
        showDialog("Loading...");
        SetSlider();
        SetHomeTabs();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The address panel always starts closed when the fragment comes back into view.
        if (topAddressLayout.getVisibility() == View.VISIBLE) {
            topAddressLayout.setVisibility(View.GONE);
        }

        AccountSharedPref.getIntance(context);
        if (AccountSharedPref.getLogin_status().equals("1")) {

            Storage.getIntance(context);
            // If no home address is saved yet but an earlier fetch produced addresses, the first
            // one becomes the default before the text is shown.
            if (Storage.getLastsaveAddressForHome().equals("")) {
                if (existingLoc != null && existingLoc.length > 0) {
                    Storage.setLastSavedAddressForHome(existingLoc[0]);
                }
            }

            // Addresses are fetched again because they may have changed on another screen, such as
            // the add-address activity; the text set on the next line comes from Storage and does
            // not wait for the response.
            GetAccountDetails();
            savedAddressForHomeTv.setText("" + Storage.getLastsaveAddressForHome());
            topAddressLayout.setVisibility(View.GONE);

        } else {
            Storage.getIntance(context);
            Storage.mapListForOffline = Storage.getMapOffline();
            // Guest mode rebuilds the one-row list and re-applies the first offline entry to the
            // static fields and the setters; addressId is parsed only when present, otherwise
            // customer_address_id keeps its current value.
            if (Storage.mapListForOffline.size() != 0 && Storage.mapListForOffline.get(0) != null) {
                ArrayAdapter<String> localityAdapter = new ArrayAdapter<String>(context, R.layout.row_existing_location, R.id.menuTv, new String[]{
                        Storage.mapListForOffline.get(0).getAddress()
                });
                existingLocation.setAdapter(localityAdapter);
                setListViewHeightBasedOnChildren(existingLocation);
                savedAddressForHomeTv.setText("" + Storage.mapListForOffline.get(0).getAddress());
                Storage.city_id = Integer.parseInt(Storage.mapListForOffline.get(0).getCityId());
                Storage.area_id = Integer.parseInt(Storage.mapListForOffline.get(0).getAreaId());
                Storage.branch_id = Integer.parseInt(Storage.mapListForOffline.get(0).getBranchId());
                Storage.cdelivery_fees = Integer.parseInt(Storage.mapListForOffline.get(0).getDeliveryFees());
                if (Storage.mapListForOffline.get(0).getAddressId() != null) {
                    Storage.customer_address_id = Integer.parseInt(Storage.mapListForOffline.get(0).getAddressId());
                }
                Storage.setArea_id(Storage.area_id);
                Storage.setCity_id(Storage.city_id);
                Storage.setBranch_id(Storage.branch_id);
                Storage.setDeliveryFees(Storage.cdelivery_fees);
                Storage.setCustomer_address_id(Storage.customer_address_id);
            }
        }
    }

    /**
     * Loads tab definitions through the shared ApiClient and turns each entry of the response's
     * Data array into a card with an image. A card tap dispatches on the entry's Type field.
     */
    private void SetHomeTabs() {
        ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
        ai.GetHomeTabs(true).enqueue(new Callback<JsonElement>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The loading dialog is dismissed before parsing, so it closes even when the body
                // cannot be parsed; a null body throws inside the try and only the stack trace is
                // printed.
                dismissDialog();
                try {
                    // Old cards are removed first, so reloading after an address change replaces
                    // the tabs instead of adding to them.
                    menuTabLayout.removeAllViews();
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    final JSONArray jsonArray = new JSONArray(jsonObject.getJSONArray("Data").toString());
                    // Each card wraps a LinearLayout that wraps an ImageView, all full width and
                    // wrap-content in height.
                    final CardView[] card = new CardView[jsonArray.length()];
                    LinearLayout[] image = new LinearLayout[jsonArray.length()];
                    final ImageView[] img = new ImageView[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        card[i] = new CardView(context);
                        card[i].setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        image[i] = new LinearLayout(context);
                        image[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        img[i] = new ImageView(context);
                        img[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                        // Glide loads the tab image asynchronously from the uploads folder on the
                        // server plus the entry's ImagePath.
                        Glide.with(context)
                                .load("https://food-app.example/cms/Uploads/" + jsonArray.getJSONObject(i).getString("ImagePath"))
                                .into(img[i]);

                        image[i].addView(img[i]);
                        card[i].addView(image[i]);

                        // The loop index is copied into a final local so the click listener can
                        // read its own entry of jsonArray later.
                        final int finalI = i;
                        card[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    switch (jsonArray.getJSONObject(finalI).getString("Type")) {

                                        case "Menu":
                                            // CategoryId "0" opens the full menu by category; any
                                            // other value opens that single category group,
                                            // clearing GroupFragment's static itemCategoryObj so
                                            // that group loads by categoryId.
                                            if (jsonArray.getJSONObject(finalI).getString("CategoryId").equals("0")) {
                                                MenuFragment menuFragment = new MenuFragment();
                                                menuFragment.id = "0";
                                                menuFragment.type = "Category";
                                                ParentAcitivity.mNavController.pushFragment(menuFragment);
                                            } else {
                                                GroupFragment groupFragment = new GroupFragment();
                                                GroupFragment.itemCategoryObj = null;
                                                GroupFragment.categoryId = Integer.parseInt(jsonArray.getJSONObject(finalI).getString("CategoryId"));
                                                ParentAcitivity.mNavController.pushFragment(groupFragment);
                                            }
                                            break;
                                        case "Deals":
                                            DealsFragment dealsFragment = new DealsFragment();
                                            dealsFragment.id = "0";
                                            dealsFragment.type = "Deals";
                                            ParentAcitivity.mNavController.pushFragment(dealsFragment);
                                            break;
                                        case "Combo":
                                            CombosFragment combosFragment = new CombosFragment();
                                            combosFragment.id = "0";
                                            combosFragment.type = "Combo";
                                            ParentAcitivity.mNavController.pushFragment(combosFragment);
                                            break;
                                        // Corporate deals use the saved promo code when Storage
                                        // holds a non-empty one; otherwise the user is asked to
                                        // type a code.
                                        case "Corporate Deals":

                                            Storage.getIntance(context);
                                            if (Storage.getPromoItem().equals("")) {
                                                getVoucher();
                                            } else {
                                                fetchVoucherDetail(Storage.getPromoItem());
                                            }
                                            break;
                                        case "FamilyBag":
                                            FamilyBagFragment familyBagFragment = new FamilyBagFragment();
                                            familyBagFragment.id = "0";
                                            familyBagFragment.type = "FamilyBag";
                                            ParentAcitivity.mNavController.pushFragment(familyBagFragment);
                                            // Types not listed here fall through the switch and
                                            // the tap does nothing; JSON errors during a tap are
                                            // swallowed.
                                            break;
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        });
                        menuTabLayout.addView(card[i]);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dismissDialog();
            }
        });
    }

    /**
     * Looks up the deals for a promo code at the current branch and, on success, opens them in a
     * DealsFragment. Example: response code "200" clears the message and pushes the fragment; any
     * other code shows the server's message.
     */
    private void fetchVoucherDetail(final String promo_code) {
        // Assigning a new dialog to the shared field replaces the reference that showDialog and
        // dismissDialog use.
        dialog = new ProgressDialog(getContext());
        dialog.setMessage("Please wait...");
        dialog.show();
        final ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Storage.getIntance(context);
        apiInterface.GetCodeDeals("0", "CodeDeals", promo_code, String.valueOf(Storage.getBranch_id())).enqueue(new Callback<DealsModel>() {
            @Override
            public void onResponse(Call<DealsModel> call, Response<DealsModel> response) {
                dialog.dismiss();
                // The default message stays in place when the body is null or parsing throws, so
                // the user then sees "Invalid Promo Code".
                String message = "Invalid Promo Code";
                try {
                    if (response.body().getResponse().getCode().equals("200")) {
                        itemCategory = response.body().getItemCategory();
                        message = null;

                        DealsFragment dealsFragment = new DealsFragment();
                        dealsFragment.title = "CORPORATE OFFERS";
                        dealsFragment.type = "Promo";
                        dealsFragment.detailType = "PromoDetails";
                        dealsFragment.itemCategory = itemCategory;
                        // PromoCode is a static on DealsFragment, so the code entered here is
                        // shared by every DealsFragment instance.
                        DealsFragment.PromoCode = promo_code;

                        ParentAcitivity.mNavController.pushFragment(dealsFragment);

                    } else {
                        message = response.body().getResponse().getMessage();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (message != null) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<DealsModel> call, Throwable t) {
                dialog.dismiss();
                // Network or conversion failures show a generic toast instead of the promo
                // message.
                Toast.makeText(getContext(), "Unable to process your request...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for a promo code in a dialog that can't be closed by tapping outside or pressing back,
     * only by Submit or Cancel.
     */
    private void getVoucher() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Please input promo code");
        builder.setCancelable(false);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input, null);
        final EditText input = view.findViewById(R.id.editText);
        builder.setView(view);
        builder.setPositiveButton(
                "Submit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The text is passed as typed, with no trimming; an empty field still
                        // sends a lookup.
                        String promo_code = input.getText().toString();
                        fetchVoucherDetail(promo_code);
                    }
                });
        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }


    /**
     * Shows the current cart size on the activity's quantity badge.
     */
    private void ChangeTopQuantity() {
        TextView totalItemTv = getActivity().findViewById(R.id.quantityTv);
        totalItemTv.setText("" + Storage.orderDetailList.size());
    }

    /**
     * Fetches the logged-in customer's account by the stored customer id and first name, fills the
     * address list and, when no home address is saved yet, makes the first address the default.
     */
    private void GetAccountDetails() {
        ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
        AccountSharedPref.getIntance(context);
        ai.GetCustomerDetails(AccountSharedPref.getReg_customerid(), AccountSharedPref.getReg_fname()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Dismisses the shared loading dialog whatever the result. A null body becomes the
                // string "null", which new JSONObject rejects with a JSONException that is caught
                // below.
                dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));

                    if (jsonObject.getJSONObject("Response").getString("Code").equals("200")) {
                        Gson gson = new Gson();
                        // Gson maps the Data object onto CustomerAccountDetails, whose address
                        // list order defines existingLoc's order.
                        customerAccountDetails = gson.fromJson(jsonObject.getJSONObject("Data").toString(), CustomerAccountDetails.class);
                        existingLoc = new String[customerAccountDetails.getCustomerAddresses().size()];
                        for (int i = 0; i < customerAccountDetails.getCustomerAddresses().size(); i++) {
                            existingLoc[i] = customerAccountDetails.getCustomerAddresses().get(i).getAddress();
                        }
                        Storage.getIntance(context);
                        // First-time default: with an empty saved address and at least one
                        // address, index 0 is persisted through the setters and copied into a
                        // one-entry offline list, so the guest branches and onResume later read
                        // the same choice.
                        if (Storage.getLastsaveAddressForHome().equals("") && existingLoc.length > 0) {
                            Storage.setLastSavedAddressForHome(existingLoc[0]);
                            savedAddressForHomeTv.setText("" + Storage.getLastsaveAddressForHome());
                            Storage.setArea_id(customerAccountDetails.getCustomerAddresses().get(0).getAreaId());
                            Storage.setCity_id(customerAccountDetails.getCustomerAddresses().get(0).getCityId());
                            Storage.setBranch_id(customerAccountDetails.getCustomerAddresses().get(0).getBranchId());
                            Storage.setCustomer_address_id(customerAccountDetails.getCustomerAddresses().get(0).getCustomerAddressId());
                            Storage.setDeliveryFees(customerAccountDetails.getCustomerAddresses().get(0).getDeliveryFees());

                            //For Home add Original address

                            Map model = new Map();
                            model.setAreaId(String.valueOf(Storage.getArea_id()));
                            model.setAddress(existingLoc[0]);
                            model.setBranchId(String.valueOf(Storage.getBranch_id()));
                            model.setCityId(String.valueOf(Storage.getCity_id()));
                            model.setDeliveryFees(String.valueOf(Storage.getDelivery_Fees()));
                            model.setAddressId(String.valueOf(Storage.getCustomer_address_id()));

                            Storage.mapListForOffline = new ArrayList<>();
                            Storage.mapListForOffline.add(model);
                            Storage.setMapListForOffline(Storage.mapListForOffline);
                        } else {
                            // Otherwise the persisted offline entry is copied into the static
                            // fields. Unlike onResume, this path parses getAddressId without a
                            // null check.
                            Storage.getIntance(context);
                            Storage.mapListForOffline = Storage.getMapOffline();
                            if (Storage.mapListForOffline.size() != 0 && Storage.mapListForOffline.get(0) != null) {

                                Storage.city_id = Integer.parseInt(Storage.mapListForOffline.get(0).getCityId());
                                Storage.area_id = Integer.parseInt(Storage.mapListForOffline.get(0).getAreaId());
                                Storage.branch_id = Integer.parseInt(Storage.mapListForOffline.get(0).getBranchId());
                                Storage.cdelivery_fees = Integer.parseInt(Storage.mapListForOffline.get(0).getDeliveryFees());
                                Storage.customer_address_id = Integer.parseInt(Storage.mapListForOffline.get(0).getAddressId());
                                Storage.setArea_id(Storage.area_id);
                                Storage.setCity_id(Storage.city_id);
                                Storage.setBranch_id(Storage.branch_id);
                                Storage.setDeliveryFees(Storage.cdelivery_fees);
                                Storage.setCustomer_address_id(Storage.customer_address_id);
                            }
                        }

                        // The list shows every address of the account, not just the offline entry,
                        // and is resized to its rows.
                        ArrayAdapter<String> localityAdapter = new ArrayAdapter<String>(context, R.layout.row_existing_location, R.id.menuTv, existingLoc);
                        existingLocation.setAdapter(localityAdapter);
                        setListViewHeightBasedOnChildren(existingLocation);

                    } else {
                        // A non-200 code shows the server's Message as a short toast.
                        Toast.makeText(context, jsonObject.getJSONObject("Response").getString("Message"), Toast.LENGTH_SHORT).show();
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
     * Returns early while a dialog is showing, so overlapping loads share one spinner; the new
     * dialog can be cancelled by the user.
     */
    protected void showDialog(String msg) {
        if (dialog != null && dialog.isShowing())
            return;
        dialog = ProgressDialog.show(getActivity(), "Please wait...", msg, false, true);
    }

    protected void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Loads slider banners through a Retrofit instance built just for this call. Its base URL
     * comes from the system property optp.server, or a fixed default when it is not set.
     */
    private void SetSlider() {

        // Logs full request and response bodies, allows up to three minutes for connect, write and
        // read, and retries on connection failure.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(3, TimeUnit.MINUTES);
        builder.writeTimeout(3, TimeUnit.MINUTES);
        builder.readTimeout(3, TimeUnit.MINUTES);
        builder.addInterceptor(interceptor);
        builder.retryOnConnectionFailure(true);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("optp.server", "https://food-app.example/"))
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Storage.getIntance(context);
        apiInterface.GetSlider("Slider").enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                try {

                    // Old slides are removed first, so a reload after an address change replaces
                    // the banners.
                    mDemoSlider.removeAllSliders();
                    file = new ArrayList<>();
                    JSONArray jsonArray;
                    JSONObject jsonObject;
                    jsonObject = new JSONObject(String.valueOf(response.body()));
                    jsonArray = jsonObject.getJSONArray("Data");
                    // Banner objects and the image names come from the same Data array in the same
                    // order, so slide i shows banner i.
                    final List<Banner> bannerList = new ArrayList<>();
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        bannerList.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), Banner.class));
                    }

                    // Reads each entry's "image" field; a missing field throws a JSONException
                    // that ends the whole slider setup.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        file.add(jsonArray.getJSONObject(i).getString("image"));

                    }
                    for (int i = 0; i < file.size(); i++) {
                        TextSliderView textSliderView = new TextSliderView(getContext());
                        textSliderView
                                .image("https://food-app.example/cms/Uploads/" + file.get(i))
                                .setScaleType(BaseSliderView.ScaleType.CenterInside)
                                .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                    @Override
                                    public void onSliderClick(BaseSliderView slider) {

                                        // The handler looks up the banner at the slider's current
                                        // position rather than the loop index, so it acts on the
                                        // banner on screen when tapped.
                                        switch (bannerList.get(mDemoSlider.getCurrentPosition()).getType()) {
                                            case "Menu":
                                                // Banner id "0" opens the full menu; any other id is
                                                // parsed as an integer category for GroupFragment.
                                                if (bannerList.get(mDemoSlider.getCurrentPosition()).getId().equals("0")) {
                                                    ParentAcitivity.mNavController.pushFragment(new MenuFragment());
                                                } else {
                                                    ParentAcitivity.mNavController.pushFragment(new GroupFragment(Integer.valueOf(bannerList.get(mDemoSlider.getCurrentPosition()).getId())));
                                                }
                                                break;
                                            case "Deals":
                                                // Deals, combos and family bags open their detail
                                                // fragments with the banner's id as a string.
                                                ParentAcitivity.mNavController.pushFragment(new DealsDetailFragment(bannerList.get(mDemoSlider.getCurrentPosition()).getId()));
                                                break;
                                            case "Combo":
                                                ParentAcitivity.mNavController.pushFragment(new CombosDetailFragment(bannerList.get(mDemoSlider.getCurrentPosition()).getId()));
                                                break;
                                            // Same promo-code flow as the Corporate Deals tab
                                            // card.
                                            case "Corporate Deals":
                                                Storage.getIntance(context);
                                                if (Storage.getPromoItem().equals("")) {
                                                    getVoucher();
                                                } else {
                                                    fetchVoucherDetail(Storage.getPromoItem());
                                                }
                                                break;
                                            case "FamilyBag":
                                                ParentAcitivity.mNavController.pushFragment(new FamilyBagDetailFragment(bannerList.get(mDemoSlider.getCurrentPosition()).getId()));
                                                break;
                                        }

                                    }
                                });

                        mDemoSlider.addSlider(textSliderView);
                    }
                    // Transformer and indicator are applied after all slides are added.
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
                    mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {

            }
        });

    }
}
