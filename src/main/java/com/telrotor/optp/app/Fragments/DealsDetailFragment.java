/*
 * Shows one deal's item groups, lets the user pick items, add-ons and a quantity, and appends the
 * choice to the shared cart list in Storage. onCreateView settles the deal id, stores it in the
 * arguments and sends the request. The callback keeps the returned entries in itemCategoryArray,
 * rebuilds itemCategory from the first entry and calls setupUI. setupUI wires the header controls
 * and an expandable adapter whose listener feeds totalPrice and addOnPrice, which refresh turns
 * into the shown price. The add-to-cart button checks each group's quota; AddInCart then reads the
 * selection from NewExpandableAdapter's static array.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telrotor.optp.app.Activity.ParentAcitivity;
import com.telrotor.optp.app.Adapter.NewExpandableAdapter;
import com.telrotor.optp.app.Model.AdapterListener;
import com.telrotor.optp.app.Model.Deals.DealsDetail.DealsDetailModel;
import com.telrotor.optp.app.Model.Deals.DealsDetail.ItemCategory;
import com.telrotor.optp.app.Model.ItemAdOn;
import com.telrotor.optp.app.Model.OrderDetail;
import com.telrotor.optp.app.Model.OrderDetailItem;
import com.telrotor.optp.app.Model.VoucherModel;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Storage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DealsDetailFragment extends Fragment {

    /**
     * Entries returned for the deal, each with a group id, item fields and combo fields. It is
     * null until a response with at least one entry arrives, and it is cleared again in
     * onDestroyView.
     */
    ItemCategory[] itemCategoryArray;
    ImageView deals_detail_iv;
    TextView narration, title, price, discount, quantity;
    /**
     * totalPrice is the latest price for one unit as reported by the adapter, add-ons included.
     * addOnPrice is the add-on part of that price, which refresh leaves out for the extra units.
     */
    private int totalPrice = 0;
    private int addOnPrice = 0;
    ProgressDialog dialog;
    Context con;

    public String type ="DealDetails";
    /**
     * Static, so it outlives this fragment. The add-to-cart handler fills it with a copy of
     * DealsFragment.voucherModel.
     */
    public static VoucherModel voucherModel;
    Vibrator vibrator ;
    /**
     * Combo summary used for quantity, price and discount. getData replaces it with one built from
     * the first response entry.
     */
    com.telrotor.optp.app.Model.Deals.ItemCategory itemCategory;
    String dealID;

    public void onAttach(Context context) {
        super.onAttach(context);
        con = context;
    }

    /**
     * Built with a category, its combo id becomes the deal id. Built with a deal id, the category
     * is created from the response. The deal id and type are kept in the arguments, so a fragment
     * that the system recreates through the no-argument constructor loads the same deal.
     */
    @SuppressLint("ValidFragment")
    public DealsDetailFragment(com.telrotor.optp.app.Model.Deals.ItemCategory itemCategory) {
        this.itemCategory = itemCategory;
    }

    @SuppressLint("ValidFragment")
    public DealsDetailFragment(String dealID) {
        this.dealID = dealID;
    }

    public DealsDetailFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_deals_detail, container, false);

        getActivity().findViewById(R.id.deliveredLayout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.nameLayout).setVisibility(View.VISIBLE);

        // Replaces the handler on the activity's shared back icon. It pops only while the current
        // stack holds more than one fragment, so the root fragment stays.
        ParentAcitivity.leftBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ParentAcitivity.mNavController.getCurrentStack().size() > 1) {
                    ParentAcitivity.mNavController.popFragment();
                }
            }
        });

        // The result is only logged here. Each cart entry gets its own fresh string from
        // getUniqueID.
        generateRandomString();
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        showDialog("Loading...");
        // The order of these steps matters. A category's combo id comes first, then a deal id from
        // the constructor. Only when both are missing are the saved arguments read, and those also
        // restore type.
        if (itemCategory != null)
            dealID = itemCategory.getComboId();
        if (dealID == null && getArguments() != null) {
            dealID = getArguments().getString("dealID");
            type = getArguments().getString("type");
        }
        Bundle args = new Bundle();
        args.putString("dealID", dealID);
        args.putString("type", type);
        setArguments(args);

        getData(view);

        RelativeLayout add_to_cart_btn = view.findViewById(R.id.deals_detail_add_to_cart);
        add_to_cart_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to add until the deal's details have arrived.
                if (itemCategoryArray == null) return;

                // Both maps are keyed by group id. maxQtyMap keeps the max from the first entry
                // seen in each group, and selectedQtyMap sums the user's picks over every entry in
                // that group. For example, two entries in a group with 1 pick each and a max of 2
                // give a total of 2.
                TreeMap<String, Integer> selectedQtyMap = new TreeMap<>();
                TreeMap<String, Integer> maxQtyMap = new TreeMap<>();

                for (ItemCategory category: itemCategoryArray ) {

                    String groupId = category.getGroupId();

                    if (!maxQtyMap.containsKey(groupId)) {

                        maxQtyMap.put(groupId, category.getMaxQty());

                    }

                    int value = selectedQtyMap.containsKey(groupId) ? selectedQtyMap.get(groupId) : 0;

                    selectedQtyMap.put(groupId, value + category.getQuantitySelectedByUser());
                }

                boolean valueToAdd = true;
                Iterator<String> i = maxQtyMap.keySet().iterator();
                String item;

                // Each group needs a positive total that reaches its max, and the first group that
                // falls short ends the check. A total of 1 against a max of 2 fails, and a group
                // with a max of 0 still needs one pick.
                while (i.hasNext()) {

                    item = i.next();
                    if (selectedQtyMap.containsKey(item) && selectedQtyMap.get(item) > 0 && selectedQtyMap.get(item) >= maxQtyMap.get(item)) {
                        // group has reached its maximum selection
                    } else {
                        valueToAdd = false;
                        break;
                    }
                }

                if (!valueToAdd) {
                    Toast.makeText(con, "Select max from all group", Toast.LENGTH_SHORT).show();
                } else {
                    // The pending voucher from the deals list is copied into this class's static
                    // field and then cleared at its source, so the next add in a row finds nothing
                    // to copy.
                    if (DealsFragment.voucherModel != null) {
                        voucherModel = new VoucherModel(DealsFragment.voucherModel);
                        DealsFragment.voucherModel = null;
                    }
                    AddInCart();
                }
            }
        });

        return view;

    }

    /**
     * Builds one OrderDetail from several sources: itemCategory's combo amount, quantity and
     * discount, the latest add-on total, and the checked entries and add-ons of
     * NewExpandableAdapter's static array. The combo id, image, name and tax come from that
     * array's first entry. The order is appended to Storage.orderDetailList and the cart count is
     * updated.
     */
    private void AddInCart() {

        price.getText().toString();

        OrderDetail od = new OrderDetail();
        od.setComboAmount(itemCategory.getComboAmount());
        od.setQty(itemCategory.getQty());
        od.setAddOnTotal(addOnPrice);
        od.setDiscount(itemCategory.getDiscountPrice());

        Storage.getIntance(con);
        // With a promo offer, the code goes on the order and into storage. Otherwise the order
        // carries an empty code, and the stored promo item is set only if it is currently empty.
        if (DealsFragment.isFromPromoOffer == true) {
            od.setComboDiscountCode(DealsFragment.PromoCode);
            Storage.setPromoItem(DealsFragment.PromoCode);
        } else {
            od.setComboDiscountCode("");
            if (Storage.getPromoItem().equals("")) {
                Storage.setPromoItem(DealsFragment.PromoCode);
            }
        }
        od.setNonFilterPrice(itemCategory.getNonFilterPrice());
        od.setComboId(NewExpandableAdapter.itemCategory[0].getComboId());
        od.setRedeemPoint(0);
        od.setImage(NewExpandableAdapter.itemCategory[0].getComboImagePath());
        od.setComboname(NewExpandableAdapter.itemCategory[0].getComboName());
        od.setDoubleTax(NewExpandableAdapter.itemCategory[0].getDoubleTax());
        // Each cart entry gets a fresh random id of its own, even when the same deal is added
        // twice.
        od.setCombouniqueId(getUniqueID());

        List<OrderDetailItem> orderDetailItems = new ArrayList<>();

        for (int i = 0; i < NewExpandableAdapter.itemCategory.length; i++) {

            // Only checked entries become order items. Of their add-ons, only the checked ones are
            // copied, and each copy is marked checked.
            if (NewExpandableAdapter.itemCategory[i].isChecked()) {

                List<ItemAdOn> itemAdOnList = new ArrayList<>();

                if (NewExpandableAdapter.itemCategory[i].getItemAdOnList().size() != 0) {

                    for (int j = 0; j < NewExpandableAdapter.itemCategory[i].getItemAdOnList().size(); j++) {

                        if (NewExpandableAdapter.itemCategory[i].getItemAdOnList().get(j).isChecked()) {

                            ItemAdOn itemAdOn = new ItemAdOn();

                            itemAdOn.setAddOnId(NewExpandableAdapter.itemCategory[i].getItemAdOnList().get(j).getAddOnId());

                            itemAdOn.setAddOnName(NewExpandableAdapter.itemCategory[i].getItemAdOnList().get(j).getAddOnName());

                            itemAdOn.setAdOnQty(NewExpandableAdapter.itemCategory[i].getItemAdOnList().get(j).getAdOnQty());

                            itemAdOn.setPrice(NewExpandableAdapter.itemCategory[i].getItemAdOnList().get(j).getPrice());

                            itemAdOn.setChecked(true);

                            itemAdOnList.add(itemAdOn);
                        }
                    }
                }

                OrderDetailItem orderDetailItem = new OrderDetailItem();

                orderDetailItem.setComboGroupId(NewExpandableAdapter.itemCategory[i].getGroupId());

                orderDetailItem.setOfferId("");

                orderDetailItem.setItemId(String.valueOf(NewExpandableAdapter.itemCategory[i].getItemId()));

                orderDetailItem.setItemName(NewExpandableAdapter.itemCategory[i].getItemName());

                orderDetailItem.setItemAdonsList(itemAdOnList);

                orderDetailItem.setQuantitySelected(NewExpandableAdapter.itemCategory[i].getQuantitySelectedByUser());

                // Both the total price and the price take the item's combo price.
                orderDetailItem.setTotalPrice(NewExpandableAdapter.itemCategory[i].getComboItemPrice());

                orderDetailItem.setPrice(NewExpandableAdapter.itemCategory[i].getComboItemPrice());

                orderDetailItem.setDiscountPrice(NewExpandableAdapter.itemCategory[i].getDiscountItemPrice());
                orderDetailItem.setNonFilterPrice(NewExpandableAdapter.itemCategory[i].getComboItemNonFilterPriceNumber());

                orderDetailItems.add(orderDetailItem);
            }
        }

        od.setDeal(true);
        od.setOrderDetailItem(orderDetailItems);
        Storage.orderDetailList.add(od);

        // Vibrates for 300 ms to confirm the add.
        vibrator.vibrate(300);
        ChangeTopQuantity();
        Toast.makeText(getActivity(), "Product added in cart", Toast.LENGTH_SHORT).show();
    }

    private String getUniqueID() {

        return generateRandomString();

    }

    /**
     * Joins eight 4-character pieces as 8-4-4-4-12 with dashes, giving 32 random characters plus 4
     * dashes, 36 in all.
     */
    public String generateRandomString() {
        String generatedString = getSaltString() + getSaltString() + "-" + getSaltString() + "-" + getSaltString() + "-" + getSaltString() + "-" + getSaltString() + getSaltString() + getSaltString();

        Log.d("random", "-random " + generatedString);

        return generatedString;
    }

    /**
     * Picks four characters from a 62-character set. nextFloat lies in [0,1), so the index stays
     * in 0..61; for example, 0.5 × 62 gives index 31.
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
     * Sets the activity's cart badge to the number of entries in Storage.orderDetailList.
     */
    private void ChangeTopQuantity() {

        TextView quantityTv = getActivity().findViewById(R.id.quantityTv);
        quantityTv.setText("" + Storage.orderDetailList.size());
    }

    protected void showDialog(String title, String message) {
        dialog = ProgressDialog.show(getActivity(), title, message);
    }

    /**
     * Returns early while a dialog is already showing. The dialog shown here can be cancelled by
     * the user.
     */
    protected void showDialog(String message) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = ProgressDialog.show(getActivity(), "Please wait...", message, false, true);
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Requests the details for dealID and type with the stored branch id. The UI is built only
     * from a code of "200" with at least one entry; any other result shows a toast.
     */
    private void getData(final View view) {

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Storage.getIntance(con);
        Call<DealsDetailModel> call = apiService.getDealDetails(dealID, type, Storage.getBranch_id() + "");
        call.enqueue(new Callback<DealsDetailModel>() {
            @Override
            public void onResponse(Call<DealsDetailModel> call, Response<DealsDetailModel> response) {

                dismissDialog();
                // Stops here once the fragment is detached, after the dialog has been closed.
                if (!isAdded()) return;

                if (response.body() != null && response.body().getResponse().getCode().equals("200")
                        && response.body().getItemCategory().length > 0) {
                    itemCategoryArray = response.body().getItemCategory();
                    // Both branches build the summary from the first entry. Only the second
                    // branch, taken when a category was already set, also copies the voucher
                    // amount and percentage.
                    if (itemCategory == null && itemCategoryArray.length > 0) {
                        itemCategory = new com.telrotor.optp.app.Model.Deals.ItemCategory();
                        itemCategory.setComboId(itemCategoryArray[0].getComboId());
                        itemCategory.setComboAmount(itemCategoryArray[0].getComboAmount());
                        itemCategory.setApp(itemCategoryArray[0].isApp());
                        itemCategory.setOfferPercentage(itemCategoryArray[0].getOfferPercentage());
                    } else if (itemCategoryArray.length > 0) {
                        itemCategory = new com.telrotor.optp.app.Model.Deals.ItemCategory();
                        itemCategory.setComboId(itemCategoryArray[0].getComboId());
                        itemCategory.setComboAmount(itemCategoryArray[0].getComboAmount());
                        itemCategory.setApp(itemCategoryArray[0].isApp());
                        itemCategory.setOfferPercentage(itemCategoryArray[0].getOfferPercentage());
                        itemCategory.setVoucherAmount(itemCategoryArray[0].getVoucherAmount());
                        itemCategory.setVoucherPercentage(itemCategoryArray[0].getVoucherPercentage());
                    }

                    if (itemCategory != null) {
                        setupUI(view);
                    }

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

    /**
     * Drops the loaded entries together with the view. The next onCreateView requests them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (itemCategoryArray != null)
            itemCategoryArray = null;
    }

    /**
     * Builds the header from the first response entry and itemCategory: quantity buttons, image,
     * title, price and a struck-through original price. It then attaches the adapter, whose
     * listener keeps the prices current. itemCategoryArray must hold at least one entry, because
     * the header reads index 0.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupUI(View view) {

        ExpandableListView expandableListView = view.findViewById(R.id.deals_detail_eLv);
        View headerView = LayoutInflater.from(con).inflate(R.layout.deals_combo_header, null);

        headerView.findViewById(R.id.minusQuantity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity stays between 1 and 10. Each change redraws the price through refresh.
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

        deals_detail_iv = headerView.findViewById(R.id.deals_detail_iv);
        quantity = headerView.findViewById(R.id.quantity);
        title = headerView.findViewById(R.id.deals_detail_title_tv);
        price = headerView.findViewById(R.id.deals_detail_price_tv);
        discount = headerView.findViewById(R.id.discount);
        narration = headerView.findViewById(R.id.deals_detail_narration_tv);

        narration.setText(itemCategoryArray[0].getNarration());

        Glide.with(getActivity()).load("https://images.example/cms/Uploads/" + itemCategoryArray[0].getComboImagePath())
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(deals_detail_iv);

        title.setText(itemCategoryArray[0].getComboName());
        Integer.valueOf(itemCategoryArray[0].getComboAmount());
        price.setText("" + itemCategory.getComboAmount());
        // Starting unit price, used until the adapter reports a total.
        totalPrice = itemCategory.getComboAmount();

        // The original price stays hidden, though struck through, unless the summary has a
        // discount.
        discount.setVisibility(View.GONE);
        discount.setPaintFlags(discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        if (itemCategory.hasDiscount()) {
            discount.setVisibility(View.VISIBLE);
            discount.setText("" + itemCategory.getNonFilterPrice());
        }

        expandableListView.addHeaderView(headerView);

        // Returning true consumes group clicks, so groups can't collapse; the loop at the end
        // expands all of them.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        expandableListView.setHeaderDividersEnabled(false);
        // The adapter is also given the price view.
        NewExpandableAdapter expandableAdapter = new NewExpandableAdapter(itemCategoryArray, getContext(), price);
        expandableListView.setAdapter(expandableAdapter);

        expandableAdapter.setListener(new AdapterListener() {
            @Override
            public void onTotalPriceUpdate(int price) {

                // The reported total minus the combo amount is the extra cost of the selections,
                // floored at 0, and it is added to the non-discounted price. With a combo amount
                // of 500 and a non-discounted price of 600, a total of 650 shows 750 and a total
                // of 450 shows 600.
                int actualPrice = price - itemCategory.getComboAmount();
                final int nonDiscountPrice = (actualPrice < 0 ? 0 : actualPrice) + itemCategory.getNonFilterPrice();
                if (itemCategory.hasDiscount()) {
                    discount.setVisibility(View.VISIBLE);
                    discount.setText("" + nonDiscountPrice);
                }
                totalPrice = price;
                refresh();
            }

            @Override
            public void totalAddonPrice(int price) {
                addOnPrice = price;
            }
        });

        expandableListView.setNestedScrollingEnabled(true);
        expandableListView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
        for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {

            expandableListView.expandGroup(i);
        }
    }

    void ShowToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Add-ons are counted once while the rest scales with quantity. A total of 500 with 100 in
     * add-ons at quantity 3 gives 500 + 400 × 2 = 1300.
     */
    private void refresh() {

        quantity.setText("" + itemCategory.getQty());
        int totals = totalPrice;

        int quan = itemCategory.getQty();
        if (quan > 1) {
            totals += (totalPrice - addOnPrice) * (quan - 1);
        }

        price.setText("" + totals);
    }
}
