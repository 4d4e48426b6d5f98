/*
 * Shows one menu item from a JSON argument, with quantity controls from 1 to 10, a price and a
 * struck-through original price, and an add-on list loaded from the server. Each quantity change
 * recomputes the price, unchecks the add-ons and reloads them so each add-on's maximum matches the
 * new quantity. The add-to-cart button checks the selected add-ons against the quantity, reading
 * the adapter's static list. If they pass, it appends an order entry to the static
 * Storage.orderDetailList and updates the cart count in the activity header. onCreateView parses
 * itemCategoryList before LoadAdons or CalculatePrice run, since both read it.
 */
package com.telrotor.optp.app.Fragments;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.telrotor.optp.app.Adapter.AdOnArrayAdapter;
import com.telrotor.optp.app.Model.ItemAdOn;
import com.telrotor.optp.app.Model.ItemCategoryList;
import com.telrotor.optp.app.Model.OrderDetail;
import com.telrotor.optp.app.Model.OrderDetailItem;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Storage;
import com.telrotor.optp.app.Util.BoldRedText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailFragment extends Fragment {

    TextView productName, productPrice, productQuantity, discount, addToCartTv, plusQuantity, minusQuantity;
    TextView narration;
    ImageView productImage;

    /**
     * Used only to give a 300 ms vibration when an item is added to the cart.
     */
    Vibrator vibrator;
    ListView adonsLv;
    /**
     * Set in onAttach; used for the Storage branch lookup and as the adapter's context.
     */
    Context con;
    ItemCategoryList itemCategoryList;
    /**
     * Replaced by a new list at the start of each add-on response; stays null until the first
     * response arrives.
     */
    List<ItemAdOn> adOnList;
    AdOnArrayAdapter adOnArrayAdapter;

    /**
     * Set by CalculatePrice to quantity times unit price; UpdateAdOnList passes it to the
     * adapter's static price total.
     */
    int totalPrice;
    /**
     * Static, so it holds the string given to the most recent newInstance call. onCreateView parses
     * the fragment's own "objectString" argument instead.
     */
    public static String objectStrng = "";
    /**
     * Kept between 1 and 10 by the minus and plus buttons.
     */
    int quantity = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        con = context;
    }

    /**
     * The page is stored under an empty key. onCreateView reads the objectString argument.
     */
    public static DetailFragment newInstance(int page, String objectString) {
        Bundle args = new Bundle();
        args.putInt("", page);
        args.putString("objectString", objectString);

        objectStrng = objectString;

        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {


        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.detail_fragment, container, false);
        narration = view.findViewById(R.id.categoryChildMenuNarrationTv);
        productImage = view.findViewById(R.id.productImage);
        productName = view.findViewById(R.id.productName);
        productPrice = view.findViewById(R.id.productPrice);
        discount = view.findViewById(R.id.discount);
        productQuantity = view.findViewById(R.id.quantity);
        addToCartTv = view.findViewById(R.id.addTocartTv);
        minusQuantity = view.findViewById(R.id.minusQuantity);
        minusQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantity > 1) {
                    quantity -= 1;
                    CalculatePrice();
                    // reset selected adons and reload them for the new quantity.
                    UpdateAdOnList();
                    // Reloading makes each new add-on carry a maximum equal to the new quantity.
                    LoadAdons();

                } else {
                    ShowToast("Quantity not less than 1");
                }

            }
        });
        adonsLv = view.findViewById(R.id.adonList);
        // This view shows the original price, so it is drawn struck through.
        discount.setPaintFlags(discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        addToCartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ItemAdOn> tempList = new ArrayList<>();
                // Ends as 0 when any add-on is mandatory and the checked quantities have not yet
                // reached the product quantity; otherwise it is -1.
                Integer adOnLooptoggle = -1;
                // Set to 1 when the running sum of checked add-on quantities is below the product
                // quantity after the last checked add-on.
                int woringQuantityflag = 0;
                // With no adapter list, the toggle stays -1 and the flag stays 0, so the item is
                // added with no add-ons.
                if (AdOnArrayAdapter.itemAdOns != null) {
                    // check if adon list has mandatory.
                    for (int i = 0; i < AdOnArrayAdapter.itemAdOns.size(); i++) {
                        // The loop stops at the first mandatory add-on, so the toggle ends at 0 if
                        // any add-on is mandatory.
                        if (AdOnArrayAdapter.itemAdOns.get(i).getMandatory()) {
                            adOnLooptoggle = 0;
                            break;
                        } else {
                            adOnLooptoggle = -1;
                        }
                    }
                    //get all selected Adons.
                    int tempquantityCheck = 0;
                    // Trace with quantity 2 and a mandatory add-on: two checked add-ons of
                    // quantity 1 give sums 1 then 2, so the toggle becomes -1 and the item is
                    // added. A single one leaves the toggle at 0 and the flag at 1. None checked
                    // gives "Please select 2 adon".
                    for (int i = 0; i < AdOnArrayAdapter.itemAdOns.size(); i++) {
                        if (adOnLooptoggle == 0 && AdOnArrayAdapter.itemAdOns.get(i).isChecked()) {
                            tempquantityCheck += AdOnArrayAdapter.itemAdOns.get(i).getAdOnQty();
                            tempList.add(AdOnArrayAdapter.itemAdOns.get(i));
                            if (tempquantityCheck < quantity) {
                                woringQuantityflag = 1;
                            } else {
                                // Once the sum reaches the quantity, later checked add-ons go
                                // through the second branch but are still collected.
                                adOnLooptoggle = -1;
                                woringQuantityflag = 0;
                            }
                        } else if (adOnLooptoggle == -1 && AdOnArrayAdapter.itemAdOns.get(i).isChecked()) {
                            tempquantityCheck += AdOnArrayAdapter.itemAdOns.get(i).getAdOnQty();
                            tempList.add(AdOnArrayAdapter.itemAdOns.get(i));
                            // Any sum at or above the quantity clears the flag, so a sum larger
                            // than the quantity also passes.
                            if (tempquantityCheck < quantity) {
                                woringQuantityflag = 1;
                            } else {
                                woringQuantityflag = 0;
                            }
                        }
                    }
                }
                if (adOnLooptoggle == 0) {
                    if (woringQuantityflag == 1) {
                        Toast.makeText(getActivity(), "Adon quantity must be equal to selected product quantity", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Please select " + quantity + " adon", Toast.LENGTH_SHORT).show();
                    }
                } else if (adOnLooptoggle == -1) {
                    // Without mandatory add-ons, a checked sum below the quantity adds nothing either.
                    if (woringQuantityflag == 1) {
                        Toast.makeText(getActivity(), "Adon quantity must be equal to selected product quantity", Toast.LENGTH_SHORT).show();
                    } else {
                        // implement for add_to_cart
                        OrderDetail orderDetail = new OrderDetail();
                        OrderDetailItem orderdetailItem = new OrderDetailItem();
                        List<OrderDetailItem> orderDetailItems = new ArrayList<>();
                        // Only the item fields carry data on this path; combo, offer and redeem
                        // fields get "0", 0 or empty values.
                        orderDetail.setComboAmount(0);
                        orderdetailItem.setComboGroupId("0");
                        orderDetail.setComboId("0");
                        orderDetail.setRedeemPoint(0);
                        orderDetail.setDoubleTax("" + itemCategoryList.isDoubleTax());
                        orderDetail.setImage(itemCategoryList.getItemImagePath());
                        orderDetail.setPrice(itemCategoryList.getPrice());
                        orderdetailItem.setComboGroupId("0");
                        orderdetailItem.setOfferId("");
                        orderdetailItem.setComboUniqueId("");
                        orderdetailItem.setItemId(String.valueOf(itemCategoryList.getItemId()));
                        orderdetailItem.setItemName(itemCategoryList.getItemName());
                        orderdetailItem.setItemAdonsList(tempList);
                        orderdetailItem.setQuantitySelected(quantity);
                        // The discount price is cast to int before it is multiplied, so any
                        // fraction is dropped first: 12.5 at quantity 3 gives 36.
                        orderdetailItem.setDiscountPrice(quantity * (int) itemCategoryList.getDiscountPrice());
                        // Unlike the discount and total, this is the single-unit original price
                        // and is not multiplied by quantity.
                        orderdetailItem.setNonFilterPrice(itemCategoryList.getNonFilterPrice().intValue());
                        // For example, a price of 250 at quantity 2 gives 500.
                        orderdetailItem.setTotalPrice(quantity * itemCategoryList.getPrice());
                        orderDetailItems.add(orderdetailItem);
                        orderDetail.setOrderDetailItem(orderDetailItems);
                        // Each tap appends a new entry, even for the same item, so the header
                        // count shows entries rather than units.
                        Storage.orderDetailList.add(orderDetail);
                        vibrator.vibrate(300);
                        ChangeTopQuantity();
                        Toast.makeText(getActivity(), "Product added in cart", Toast.LENGTH_SHORT).show();
                        // The quantity is unchanged, so this just redraws the price; LoadAdons
                        // then rebuilds the add-on list from a new server response.
                        CalculatePrice();
                        LoadAdons();
                    }
                }
            }
        });
        plusQuantity = view.findViewById(R.id.plusQuantity);
        plusQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound of 10 matches the "not greater than 10" message.
                if (quantity < 10) {
                    quantity += 1;
                    CalculatePrice();
                    UpdateAdOnList();
                    LoadAdons();

                } else {
                    ShowToast("Quantity not greater than 10");
                }
            }
        });

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // Parses this fragment's own argument, not the static objectStrng that the most recent
        // newInstance call overwrote.
        itemCategoryList = new Gson().fromJson(getArguments().getString("objectString"), ItemCategoryList.class);


        // The quantity is 1 here, so the unit price is shown until CalculatePrice runs.
        productPrice.setText("" + itemCategoryList.getPrice());
        productName.setText(itemCategoryList.getItemName() + "-" + itemCategoryList.getGroupName());

        // The original-price view is shown only for discounted items; otherwise it keeps its
        // layout visibility.
        if (itemCategoryList != null && itemCategoryList.hasDiscount()) {
            discount.setVisibility(View.VISIBLE);
            discount.setText("" + itemCategoryList.getNonFilterPrice());
        }

        narration.setText(itemCategoryList.getNarration());
        // The activity header is cast to BoldRedText and shows the item's group name at size 17.
        final BoldRedText t = getActivity().findViewById(R.id.homeTv);

        t.setTextSize(17);
        t.setText(itemCategoryList.getGroupName());

        LoadAdons();

        String url = "";
        url = "https://images.example/cms/Uploads/" + itemCategoryList.getItemImagePath();
        // The item image path is appended to the server upload folder; SOURCE caching stores the
        // downloaded original on disk, and dontTransform skips Glide's transformations.
        Glide.with(getActivity()).load(url)
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(productImage);

        return view;
    }

    /**
     * Unchecks every add-on and refreshes the list. It must run after CalculatePrice, or the
     * adapter gets the total for the previous quantity. It does nothing before the first add-on
     * response, while adOnList is null.
     */
    private void UpdateAdOnList() {
        if (adOnList != null) {
            for (int i = 0; i < adOnList.size(); i++) {
                adOnList.get(i).setChecked(false);
            }
            adOnArrayAdapter.notifyDataSetChanged();
            AdOnArrayAdapter.productPriceTotal = String.valueOf(totalPrice);
        }
    }

    /**
     * Shows the number of order entries in the cart, not the number of units.
     */
    private void ChangeTopQuantity() {
        TextView countItemTv = getActivity().findViewById(R.id.quantityTv);
        countItemTv.setText("" + Storage.orderDetailList.size());
    }

    /**
     * Requests the "Addons" list for this item and branch and parses each element of the
     * "ItemCategory" array with Gson. It caps each add-on at the current quantity, then binds a
     * new adapter that is given the price and quantity views. A null body leaves an empty adOnList
     * with the old adapter still shown; parse errors are only logged and network failures are
     * ignored.
     */
    private void LoadAdons() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonElement> call = apiInterface.GetAdOns(String.valueOf(itemCategoryList.getItemId()), "Addons", "" + Storage.getIntance(con).getBranch_id());
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {

                    adOnList = new ArrayList<>();
                    if (response.body() == null) {
                        return;
                    }
                    JSONObject jObj = new JSONObject(response.body().toString());
                    JSONArray jArr1 = jObj.getJSONArray("ItemCategory");
                    Gson gson = new Gson();
                    for (int i = 0; i < jArr1.length(); i++) {
                        adOnList.add(gson.fromJson(String.valueOf(jArr1.getJSONObject(i)), ItemAdOn.class));
                        adOnList.get(i).setMaxQty(quantity);
                    }
                    adOnArrayAdapter = new AdOnArrayAdapter(con, adOnList, productPrice, productQuantity);
                    adonsLv.setAdapter(adOnArrayAdapter);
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
     * Shows the quantity and the total, e.g. price 120 at quantity 3 gives 360; a discounted item
     * with original price 150 shows 450 struck through.
     */
    private void CalculatePrice() {
        productQuantity.setText("" + quantity);
        totalPrice = quantity * itemCategoryList.getPrice();
        productPrice.setText("" + totalPrice);
        if (itemCategoryList != null && itemCategoryList.hasDiscount()) {
            discount.setVisibility(View.VISIBLE);
            discount.setText("" + itemCategoryList.getNonFilterPrice().intValue() * quantity);
        }
    }

    void ShowToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

}
