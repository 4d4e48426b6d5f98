/*
 * Shows one family-bag deal: it resolves a deal id, fetches the deal's grouped items over
 * Retrofit, and builds a header plus an expandable list whose adapter reports price changes back
 * here. The header's quantity buttons and the adapter callbacks update totalPrice, addOnPrice and
 * the combo's qty, and refresh() combines these into the shown price. Adding to cart first checks
 * each group's summed selection against its maximum. It then copies the adapter's static item
 * array into an OrderDetail appended to Storage.orderDetailList. setupUI, and so the add-to-cart
 * path, rely on getData having filled itemCategoryArray and itemCategory.
 */
package com.telrotor.optp.app.Fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telrotor.optp.app.Activity.ParentAcitivity;
import com.telrotor.optp.app.Adapter.NewExpandableAdapter;
import com.telrotor.optp.app.Model.AdapterListener;
import com.telrotor.optp.app.Model.Deals.DealsDetail.DealsDetailModel;
import com.telrotor.optp.app.Model.ItemAdOn;
import com.telrotor.optp.app.Model.OrderDetail;
import com.telrotor.optp.app.Model.OrderDetailItem;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FamilyBagDetailFragment extends Fragment {
    Context con;
    /**
     * The list item this screen was opened with. When only an id was given, getData builds one
     * from the first returned row, so the header, quantity and cart code always have a combo to
     * read after a successful response.
     */
    com.telrotor.optp.app.Model.Deals.ItemCategory itemCategory;
    ProgressDialog dialog;
    ImageView deals_detail_iv;
    TextView quantity, title, price, narration, discount;
    String dealID;
    /**
     * totalPrice is the per-unit price last reported by the adapter, starting at the combo amount.
     * addOnPrice is the add-on part of it, which refresh() leaves out of the extra units.
     */
    int totalPrice=0,addOnPrice=0;
    Vibrator vibrator;
    /**
     * Rows returned for the deal. This is null until the response arrives and again after the view
     * is destroyed, and the add-to-cart handler checks for that.
     */
    com.telrotor.optp.app.Model.Deals.DealsDetail.ItemCategory[] itemCategoryArray;

    /**
     * Values passed through these constructors are not restored when the system recreates the
     * fragment, hence the lint suppression. Only dealID is also copied into the arguments in
     * onCreateView.
     */
    @SuppressLint("ValidFragment")
    public FamilyBagDetailFragment(com.telrotor.optp.app.Model.Deals.ItemCategory itemCategory) {
        this.itemCategory = itemCategory;
    }

    @SuppressLint("ValidFragment")
    public FamilyBagDetailFragment(String id) {
        this.dealID = id;
    }

    /**
     * Used on recreation; dealID is then read back from the arguments bundle.
     */
    public FamilyBagDetailFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        con = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deals_detail, container, false);
        getActivity().findViewById(R.id.deliveredLayout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.nameLayout).setVisibility(View.VISIBLE);
        // The activity's shared back icon is rebound to pop this fragment, but only when the
        // current stack holds more than one fragment, so the root fragment is never popped.
        ParentAcitivity.leftBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int fragmentSize = ParentAcitivity.mNavController.getCurrentStack().size();
                if (fragmentSize > 1)
                    ParentAcitivity.mNavController.popFragment();

            }
        });
        generateRandomString();
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Shown before the request starts; both getData callbacks dismiss it.
        showDialog("Loading...");
        // When opened from the list, the combo id comes from the passed item; otherwise the dealID
        // from the String constructor is used as is. It is kept in the arguments, so a fragment
        // that the system recreates through the no-argument constructor loads the same deal.
        if (itemCategory != null) {
            dealID = itemCategory.getComboId();
        }
        if (dealID == null && getArguments() != null) {
            dealID = getArguments().getString("dealID");
        }
        Bundle args = new Bundle();
        args.putString("dealID", dealID);
        setArguments(args);
        getData(view);
        RelativeLayout deals_detail_add_to_cart = view.findViewById(R.id.deals_detail_add_to_cart);

        deals_detail_add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to add until the deal's details have arrived.
                if (itemCategoryArray == null) return;

                // maxMap keeps the first maximum seen for each group id, while selectedMap sums
                // the user's chosen quantities across all rows of that group. For example, group A
                // with max 2 and two rows at 1 each sums to 2 and passes; a single row at 1 fails.
                TreeMap<String, Integer> maxMap = new TreeMap<>();
                TreeMap<String, Integer> selectedMap = new TreeMap<>();
                boolean isAllSelected = true;
                for (com.telrotor.optp.app.Model.Deals.DealsDetail.ItemCategory item : itemCategoryArray) {
                    if (!maxMap.containsKey(item.getGroupId())) {
                        maxMap.put(item.getGroupId(), item.getMaxQty());
                    }
                    selectedMap.put(item.getGroupId(),
                            (selectedMap.containsKey(item.getGroupId()) ? selectedMap.get(item.getGroupId()) : 0) + item.getQuantitySelectedByUser());
                }

                // every group needs at least its maximum quantity selected
                for (String key : maxMap.keySet()) {
                    // A group absent from selectedMap, or one summing to zero, fails even when its
                    // maximum is 0.
                    if (!(selectedMap.containsKey(key) && selectedMap.get(key) > 0 && selectedMap.get(key) >= maxMap.get(key))) {

                        isAllSelected = false;
                        break;
                    }
                }
                if (!isAllSelected) {
                    Toast.makeText(con, "Select max from all group", Toast.LENGTH_SHORT).show();
                } else {
                    AddInCart();
                }

            }
        });
        return view;

    }

    /**
     * Builds one cart entry. The amount, discount, qty and non-filter price come from the header's
     * itemCategory; the combo id, image, name and tax come from the first row of the adapter's
     * static array; and addOnPrice becomes the add-on total. Only rows marked checked become
     * OrderDetailItems, and each one carries fresh ItemAdOn copies of just its checked add-ons.
     */
    private void AddInCart() {
        String TotalPrice = price.getText().toString();
        String dealPrice = TotalPrice.substring(3, TotalPrice.length());

        // dealPrice is only logged; the stored amounts come from the model objects, not from the
        // shown text.
        Log.d("deal prce", "asf " + dealPrice);
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setComboAmount(NewExpandableAdapter.itemCategory[0].getComboAmount());
        orderDetail.setDiscount(itemCategory.getDiscountPrice());
        // set diccount total price
        orderDetail.setComboAmount(itemCategory.getComboAmount());
        // set total price
        orderDetail.setQty(itemCategory.getQty());
        // set qty
        orderDetail.setAddOnTotal(addOnPrice);
        // set addon total price
        orderDetail.setNonFilterPrice(itemCategory.getNonFilterPrice());
        //set nonfiletr price
        orderDetail.setComboId(NewExpandableAdapter.itemCategory[0].getComboId());
        orderDetail.setRedeemPoint(0);
        orderDetail.setImage(NewExpandableAdapter.itemCategory[0].getComboImagePath());
        orderDetail.setComboname(NewExpandableAdapter.itemCategory[0].getComboName());
        orderDetail.setDoubleTax(NewExpandableAdapter.itemCategory[0].getDoubleTax());
        // Every add gets a new random id, so adding the same deal twice yields two separate cart
        // entries.
        orderDetail.setCombouniqueId(getUniqueID());

        List<OrderDetailItem> orderDetailItemList = new ArrayList<>();
        for (int i = 0; i < NewExpandableAdapter.itemCategory.length; i++) {
            if (NewExpandableAdapter.itemCategory[i].isChecked()) {
                List<ItemAdOn> items = new ArrayList<ItemAdOn>();

                if (NewExpandableAdapter.itemCategory[i].getItemAdOnList().size() != 0) {
                    for (int k = 0; k < NewExpandableAdapter.itemCategory[i].getItemAdOnList().size(); k++) {
                        if (NewExpandableAdapter.itemCategory[i].getItemAdOnList().get(k).isChecked()) {
                            ItemAdOn item = new ItemAdOn();
                            item.setAddOnId(NewExpandableAdapter.itemCategory[i].getItemAdOnList().get(k).getAddOnId());
                            item.setAddOnName(NewExpandableAdapter.itemCategory[i].getItemAdOnList().get(k).getAddOnName());
                            item.setAdOnQty(NewExpandableAdapter.itemCategory[i].getItemAdOnList().get(k).getAdOnQty());
                            item.setPrice(NewExpandableAdapter.itemCategory[i].getItemAdOnList().get(k).getPrice());
                            item.setChecked(true);
                            items.add(item);

                        }
                    }
                }

                OrderDetailItem orderDetailItem = new OrderDetailItem();
                orderDetailItem.setComboGroupId(NewExpandableAdapter.itemCategory[i].getGroupId());
                orderDetailItem.setOfferId("");
                orderDetailItem.setItemId(String.valueOf(NewExpandableAdapter.itemCategory[i].getItemId()));
                orderDetailItem.setItemName(NewExpandableAdapter.itemCategory[i].getItemName());
                orderDetailItem.setItemAdonsList(items);
                orderDetailItem.setQuantitySelected(NewExpandableAdapter.itemCategory[i].getQuantitySelectedByUser());
                orderDetailItem.setTotalPrice(NewExpandableAdapter.itemCategory[i].getComboItemPrice());// item price
                orderDetailItem.setPrice(NewExpandableAdapter.itemCategory[i].getComboItemPrice());
                // set discount price
                orderDetailItem.setDiscountPrice(NewExpandableAdapter.itemCategory[i].getDiscountItemPrice());
                orderDetailItem.setNonFilterPrice(NewExpandableAdapter.itemCategory[i].getComboItemNonFilterPriceNumber());
                orderDetailItemList.add(orderDetailItem);

            }
        }
        orderDetail.setDeal(true);
        orderDetail.setOrderDetailItem(orderDetailItemList);
        // Storage.orderDetailList is shared cart state; ChangeTopQuantity shows its size in the
        // activity's badge.
        Storage.orderDetailList.add(orderDetail);
        vibrator.vibrate(300);
        ChangeTopQuantity();
        Toast.makeText(getActivity(), "Product added in cart", Toast.LENGTH_SHORT).show();

    }

    private String getUniqueID() {
        return generateRandomString();
    }

    /**
     * Joins eight four-character salts with hyphens in an 8-4-4-4-12 layout, 36 characters in all.
     * The call in onCreateView discards the result.
     */
    public String generateRandomString() {
        String randomString;
        randomString = getSaltString() + getSaltString() + "-" + getSaltString()
                + "-" + getSaltString() + "-" + getSaltString() + "-" +
                getSaltString() + getSaltString() + getSaltString();
        Log.d("random", "-random " + randomString);
        return randomString;
    }


    /**
     * Draws four characters from the 62 letters and digits. nextFloat() returns a value below 1,
     * so index stays within 0..61. A new Random is created on every call.
     */
    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 4) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();

    }


    /**
     * Sets the activity's cart counter to the current number of cart entries.
     */
    private void ChangeTopQuantity() {
        ((TextView) getActivity().findViewById(R.id.quantityTv)).setText("" + Storage.orderDetailList.size());
    }


    protected void showDialog(String title, String message) {
        dialog = ProgressDialog.show(getActivity(), title, message);
    }

    /**
     * Does nothing while a dialog is already showing, so repeated calls don't stack dialogs. The
     * dialog is created as cancelable.
     */
    protected void showDialog(String message) {
        if (dialog != null && dialog.isShowing())
            return;
        dialog = ProgressDialog.show(getActivity(), "Please wait...", message,
                false, true);
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Requests the deal by dealID with type "FamilyDetails" and the stored branch id.
     * Storage.getIntance(con) is called before the branch id is read.
     */
    private void getData(View view) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Storage.getIntance(con);
        Call<DealsDetailModel> call = apiInterface.getDealDetails(dealID, "FamilyDetails", Storage.getBranch_id() + "");

        call.enqueue(new Callback<DealsDetailModel>() {
            @Override
            public void onResponse(Call<DealsDetailModel> call, Response<DealsDetailModel> response) {
                // The dialog is dismissed first. The callback then stops if the fragment has been
                // detached, because the toast and the views need the activity.
                dismissDialog();
                if (!isAdded()) return;

                // A response counts only with code "200" and at least one row; anything else shows
                // "No Data Found".
                if (response.body() != null && response.body().getResponse().getCode().equals("200")
                        && response.body().getItemCategory().length > 0) {
                    itemCategoryArray = response.body().getItemCategory();
                    // When opened by id only, a header item is built from the first row's combo
                    // id, amount, app flag and offer percentage.
                    if (FamilyBagDetailFragment.this.itemCategory == null) {
                        if (itemCategoryArray.length > 0) {
                            FamilyBagDetailFragment.this.itemCategory = new com.telrotor.optp.app.Model.Deals.ItemCategory();
                            FamilyBagDetailFragment.this.itemCategory.setComboId(itemCategoryArray[0].getComboId());
                            FamilyBagDetailFragment.this.itemCategory.setComboAmount(itemCategoryArray[0].getComboAmount());
                            FamilyBagDetailFragment.this.itemCategory.setApp(itemCategoryArray[0].isApp());
                            FamilyBagDetailFragment.this.itemCategory.setOfferPercentage(itemCategoryArray[0].getOfferPercentage());
                        }
                    }
                    setupUI(view);

                } else {

                    Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<DealsDetailModel> call, Throwable t) {
                dismissDialog();
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Dropping the rows makes the add-to-cart check see no data until a new response arrives.
        if (itemCategoryArray != null) {
            itemCategoryArray = null;
        }
    }

    /**
     * Builds the header from the first row and itemCategory: the image, title, narration, price,
     * crossed-out price and quantity buttons. It then attaches NewExpandableAdapter over all rows
     * with every group expanded. The adapter also gets the price TextView and reports totals back
     * through AdapterListener. The API level requirement comes from setNestedScrollingEnabled.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupUI(View view) {

        ExpandableListView expandableListView = view.findViewById(R.id.deals_detail_eLv);

        View headerView = LayoutInflater.from(con).inflate(R.layout.deals_combo_header, null);
        headerView.findViewById(R.id.minusQuantity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity is kept between 1 and 10. Each change calls refresh() to redraw the
                // count and the price.
                if (itemCategory.getQty() == 1) {
                    ShowToast("Quantity not less than 1");
                } else {
                    itemCategory.setQty(itemCategory.getQty() - 1);
                    refresh();
                }

            }
        });

        headerView.findViewById(R.id.plusQuantity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemCategory.getQty() == 10) {
                    ShowToast("Quantity not greater than 10");
                } else {
                    itemCategory.setQty(itemCategory.getQty() + 1);
                    refresh();
                }
            }
        });
        quantity = headerView.findViewById(R.id.quantity);
        deals_detail_iv = headerView.findViewById(R.id.deals_detail_iv);
        title = headerView.findViewById(R.id.deals_detail_title_tv);
        quantity = headerView.findViewById(R.id.quantity);
        price = headerView.findViewById(R.id.deals_detail_price_tv);
        discount = headerView.findViewById(R.id.discount);
        narration = headerView.findViewById(R.id.deals_detail_narration_tv);
        narration.setText(itemCategoryArray[0].getNarration());
        Glide.with(getActivity()).load("https://shop.example/cms/Uploads/" + itemCategoryArray[0].getComboImagePath()).dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(deals_detail_iv);
        discount.setVisibility(View.GONE);
        // The strike-through is applied even while the view is hidden, so the original price
        // appears crossed out whenever it is made visible.
        discount.setPaintFlags(discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if (itemCategory.hasDiscount()) {
            discount.setVisibility(View.VISIBLE);
            discount.setText("" + itemCategory.getNonFilterPrice());
        }

        title.setText(itemCategoryArray[0].getComboName());
        int p = Integer.valueOf(itemCategoryArray[0].getComboAmount());
        price.setText("" + itemCategory.getComboAmount());
        // Seeds the unit price that refresh() multiplies until the adapter reports a new total.
        totalPrice = itemCategory.getComboAmount();
        expandableListView.addHeaderView(headerView);


        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so the groups expanded below stay
                // expanded.
                return true;
            }
        });

        expandableListView.setHeaderDividersEnabled(false);

        NewExpandableAdapter newExpandableAdapter = new NewExpandableAdapter(itemCategoryArray, getContext(), price);
        newExpandableAdapter.setListener(new AdapterListener() {
            @Override
            public void totalAddonPrice(int adOnTotal) {
                // Stored so refresh() can charge add-ons only once.
                addOnPrice = adOnTotal;
            }

            @Override
            public void onTotalPriceUpdate(int price) {
                // Only the amount above the combo price is added to the crossed-out price. For
                // example, price 600, combo amount 500 and non-filter 700 give 100 extra, shown as
                // 800. A price of 450 is clamped to 0 extra, so 700 is shown.
                int additionalPrice = price - FamilyBagDetailFragment.this.itemCategory.getComboAmount();
                if (additionalPrice < 0) {
                    additionalPrice = 0;
                }
                int totalDicountedPrice = additionalPrice + FamilyBagDetailFragment.this.itemCategory.getNonFilterPrice();
                if (FamilyBagDetailFragment.this.itemCategory.hasDiscount()) {
                    discount.setVisibility(View.VISIBLE);
                    discount.setText("" + totalDicountedPrice);
                }
                totalPrice = price;
                refresh();
            }
        });
        expandableListView.setAdapter(newExpandableAdapter);
        expandableListView.setNestedScrollingEnabled(true);

        expandableListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Expands every group up front, since group clicks are swallowed.
        for (int i = 0; i < newExpandableAdapter.getGroupCount(); i++)
            expandableListView.expandGroup(i);
    }

    void ShowToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Redraws the quantity and the price for the current qty.
     */
    private void refresh() {
        quantity.setText("" + itemCategory.getQty());
        int tPrice = totalPrice;
        // extra units are charged without their add-ons
        if (itemCategory.getQty() > 1) {
            // For example, totalPrice 500, addOnPrice 50 and qty 3 give 500 + 450 × 2 = 1400.
            tPrice += (totalPrice - addOnPrice) * (itemCategory.getQty() - 1);
        }
        price.setText("" + tPrice);
    }

}
