/*
 * Shows one combo deal, lets the user pick items within each group and a combo quantity, and adds
 * the result to the shared cart in Storage.orderDetailList. onCreateView resolves the combo id,
 * starts the getComboDetails request and wires the add-to-cart button. The response fills
 * itemCategoryArray and, if needed, itemCategory, after which setupUI builds the header and the
 * expandable item list. Prices come back through the adapter's listener into totalPrice and
 * addOnPrice, and refresh turns them and the quantity into the price text. AddInCart builds an
 * OrderDetail from the selections held in ExpandableComboLvAdapter's static itemCategory array.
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
import com.telrotor.optp.app.Adapter.ExpandableComboLvAdapter;
import com.telrotor.optp.app.Model.AdapterListener;
import com.telrotor.optp.app.Model.Combos.ComboDetail.ComboDetailModel;
import com.telrotor.optp.app.Model.Combos.ComboDetail.ItemCategory;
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

public class CombosDetailFragment extends Fragment {

    ProgressDialog dialog;
    String comboID;
    Context context;

    TextView price,quantity,title,discount,narration;
    ImageView combosIv;
    ItemCategory[] itemCategoryArray;
    /**
     * totalPrice is the latest total reported by the item adapter, and refresh treats it as
     * including add-ons. addOnPrice is the add-on part of that total, kept so that refresh repeats
     * only the base part for each extra unit.
     */
    int totalPrice = 0,addOnPrice = 0;
    private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";
    Vibrator vibrator;
    public CombosDetailFragment() {

    }

    /**
     * Arguments are kept in fields. When the system recreates the fragment it uses the
     * no-argument constructor, so comboID then comes back from the arguments that onCreateView
     * sets, and itemCategory is rebuilt from the answer.
     */
    @SuppressLint("ValidFragment")
    public CombosDetailFragment(String comboID) {
        this.comboID = comboID;
    }

    /**
     * Carries combo-level data for the header and the cart entry: amount, quantity and discount
     * fields. It stays null until a constructor sets it or a response rebuilds it.
     */
    com.telrotor.optp.app.Model.Combos.ItemCategory itemCategory;
    @SuppressLint("ValidFragment")
    public CombosDetailFragment(com.telrotor.optp.app.Model.Combos.ItemCategory itemCategory) {
        this.itemCategory = itemCategory;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    private static String getRandomString(final int sizeOfRandomString)
    {
        final Random random=new Random();
        final StringBuilder sb=new StringBuilder(sizeOfRandomString);
        for(int i=0;i<sizeOfRandomString;++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_combos_detail,container,false);
        // The host activity must contain deliveredLayout and nameLayout, because these calls act
        // on its views and not on this fragment's layout.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        getActivity().findViewById(R.id.deliveredLayout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.nameLayout).setVisibility(View.VISIBLE);

        // An itemCategory passed in takes priority. The saved arguments are read only when no
        // constructor supplied an id.
        if(itemCategory!=null){
            comboID = itemCategory.getComboId();
        }
        if (comboID == null && getArguments() != null) {
            comboID = getArguments().getString("comboID");
        }
        // Writing the id back into the arguments lets an instance recreated through the empty
        // constructor find it again.
        Bundle args = new Bundle();
        args.putString("comboID", comboID);
        setArguments(args);

        // The dialog stays up until one of getData's callbacks dismisses it.
        showDialog("Loading...");
        getData(view);
        final RelativeLayout addToCart = view.findViewById(R.id.combos_detail_add_to_cart);

        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to add until the combo's details have arrived.
                if (itemCategoryArray == null) return;

                // selectedItem sums the chosen quantities per group id. groupItem holds each
                // group's required count, taken from the first item seen in that group, so later
                // items of the same group do not change it.
                TreeMap<String, Integer> selectedItem = new TreeMap<>();
                TreeMap<String, Integer> groupItem = new TreeMap<>();

                for (ItemCategory item : itemCategoryArray) {
                    String groupId = item.getGroupId();
                    if (!groupItem.containsKey(groupId)) {
                        groupItem.put(groupId, item.getMaxQty());
                    }
                    int count = 0;
                    if (selectedItem.containsKey(groupId)) {
                        count = selectedItem.get(groupId);
                    }
                    count += item.getQuantitySelectedByUser();

                    selectedItem.put(groupId, count);

                }
                // every group needs at least its maximum quantity selected
                boolean flag = true;
                // For example, a group whose maximum is 2 passes when two items are each picked
                // once (sum 2) and fails with a single pick (sum 1). A group missing from
                // selectedItem also fails.
                for (String id : groupItem.keySet()) {
                    if (!selectedItem.containsKey(id) ||
                            selectedItem.get(id) <= 0 || selectedItem.get(id) < groupItem.get(id)) {
                        flag = false;
                        break;
                    }
                }

                if (!flag) {
                    Toast.makeText(context, "Select max from all group", Toast.LENGTH_SHORT).show();
                } else {
                    AddInCart();
                }

            }
        });

        return view;
    }

    /**
     * Builds one cart entry. Combo-level fields come from itemCategory and from element 0 of the
     * adapter's static array. Only checked items are copied, each carrying only its checked
     * add-ons, and every add-on is copied into a fresh ItemAdOn with checked forced to true.
     */
    private void AddInCart(){
        String comboPrice = price.getText().toString();

        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setComboAmount(ExpandableComboLvAdapter.itemCategory[0].getComboAmount());
        // Each entry gets a new random id, so adding the same combo twice produces two distinct
        // cart entries.
        orderDetail.setCombouniqueId(getUniqueID());
        orderDetail.setNonFilterPrice(itemCategory.getNonFilterPrice());
        orderDetail.setDiscount(itemCategory.getDiscountPrice());
        orderDetail.setComboAmount(itemCategory.getComboAmount());
        orderDetail.setQty(itemCategory.getQty());
        // addOnPrice is the latest value the adapter reported through totalAddonPrice, or 0 if it
        // never reported one.
        orderDetail.setAddOnTotal(addOnPrice);
        orderDetail.setComboId(ExpandableComboLvAdapter.itemCategory[0].getComboId());
        orderDetail.setRedeemPoint(0);
        orderDetail.setDoubleTax(ExpandableComboLvAdapter.itemCategory[0].getDoubleTax());
        orderDetail.setImage(ExpandableComboLvAdapter.itemCategory[0].getComboImagePath());
        orderDetail.setPrice(0);
        orderDetail.setComboname(ExpandableComboLvAdapter.itemCategory[0].getComboName());
        List<OrderDetailItem> orderDetailItems = new ArrayList();
        for (int j = 0; j < ExpandableComboLvAdapter.itemCategory.length; j++) {
            if (ExpandableComboLvAdapter.itemCategory[j].isChecked()) {
                List<ItemAdOn> itemAdOnList = new ArrayList();
                // Items without add-ons skip the inner loop and get an empty add-on list.
                if(ExpandableComboLvAdapter.itemCategory[j].getItemAdOnList().size()!=0) {
                    for (int k = 0; k < ExpandableComboLvAdapter.itemCategory[j].getItemAdOnList().size(); k++) {
                        if (ExpandableComboLvAdapter.itemCategory[j].getItemAdOnList().get(k).isChecked()) {
                            ItemAdOn itemAdOn = new ItemAdOn();
                            itemAdOn.setAddOnId(ExpandableComboLvAdapter.itemCategory[j].getItemAdOnList().get(k).getAddOnId());
                            itemAdOn.setAddOnName(ExpandableComboLvAdapter.itemCategory[j].getItemAdOnList().get(k).getAddOnName());
                            itemAdOn.setAdOnQty(ExpandableComboLvAdapter.itemCategory[j].getItemAdOnList().get(k).getAdOnQty());
                            itemAdOn.setPrice(ExpandableComboLvAdapter.itemCategory[j].getItemAdOnList().get(k).getPrice());
                            itemAdOn.setChecked(true);
                            itemAdOnList.add(itemAdOn);
                        }
                    }
                }
                OrderDetailItem orderDetailItem = new OrderDetailItem();

                orderDetailItem.setComboGroupId(ExpandableComboLvAdapter.itemCategory[j].getGroupId());
                orderDetailItem.setOfferId("0");
                orderDetailItem.setItemId(String.valueOf(ExpandableComboLvAdapter.itemCategory[j].getItemId()));
                orderDetailItem.setItemName(ExpandableComboLvAdapter.itemCategory[j].getItemName());
                orderDetailItem.setItemAdonsList(itemAdOnList);
                orderDetailItem.setQuantitySelected(ExpandableComboLvAdapter.itemCategory[j].getQuantitySelectedByUser());
                orderDetailItem.setTotalPrice(ExpandableComboLvAdapter.itemCategory[j].getComboItemPriceNumber());
                orderDetailItem.setPrice(ExpandableComboLvAdapter.itemCategory[j].getComboItemPriceNumber());
                // The casts drop any fractional part of the discount and non-filter prices.
                orderDetailItem.setDiscountPrice((int)ExpandableComboLvAdapter.itemCategory[j].getDiscountItemPrice());
                orderDetailItem.setNonFilterPrice((int)ExpandableComboLvAdapter.itemCategory[j].getComboItemNonFilterPriceNumber());
                orderDetailItems.add(orderDetailItem);
            }
        }
        orderDetail.setOrderDetailItem(orderDetailItems);

        // The cart is a static list shared across screens. The entry is appended before
        // ChangeTopQuantity reads the list's size, so the new count includes it.
        Storage.orderDetailList.add(orderDetail);
        vibrator.vibrate(300);
        ChangeTopQuantity();
        Toast.makeText(getActivity(),"Product added in cart",Toast.LENGTH_SHORT).show();
    }

    private String getUniqueID() {
        return generateRandomString();
    }

    /**
     * Joins eight 4-character salts in an 8-4-4-4-12 pattern, giving 36 characters including four
     * hyphens.
     */
    public String generateRandomString() {
        String random = getSaltString() + getSaltString() + "-" + getSaltString() + "-" + getSaltString() + "-" + getSaltString() + "-" + getSaltString() + getSaltString() + getSaltString();
        Log.d("random", "-random " + random);
        return random;
    }


    /**
     * Each call draws 4 characters from 62 letters and digits. nextFloat is below 1, so the index
     * stays within 0 to 61.
     */
    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 4) {
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();
    }
    /**
     * Shows the number of cart entries, not the sum of their quantities, in the host activity's
     * quantityTv.
     */
    private void ChangeTopQuantity(){
        TextView textView = getActivity().findViewById(R.id.quantityTv);
        textView.setText(""+  Storage.orderDetailList.size());

    }
    protected void showDialog(String title, String Message) {
        dialog = ProgressDialog.show(getActivity(), title, Message);
    }

    /**
     * Returns early while a dialog is already showing, so repeated calls don't stack dialogs. This
     * variant lets the user cancel the dialog.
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
     * Requests the combo for comboID and the branch held in Storage. Storage.getIntance is called
     * with the context before getBranch_id is read.
     */
    private void getData(final View view){

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Storage.getIntance(context);
        Call<ComboDetailModel> call = apiService.getComboDetails(comboID,"ComboDetails", ""+Storage.getBranch_id());

        call.enqueue(new Callback<ComboDetailModel>() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onResponse(Call<ComboDetailModel> call, Response<ComboDetailModel> response) {

                // The dialog is dismissed before the isAdded check, so it closes even if the
                // fragment has left its activity. After that point work stops, because getActivity
                // and the views may no longer be usable.
                dismissDialog();
                if (!isAdded()) return;

                // Success needs a body, a response code of "200" and at least one item category.
                // Anything else, like a network failure, only shows "No Data Found", leaving
                // itemCategoryArray null so the add-to-cart button does nothing.
                if (response.body() != null && response.body().getResponse().getCode().equals("200")
                        && response.body().getItemCategory().length > 0) {

                    itemCategoryArray = response.body().getItemCategory();
                    if(itemCategory==null&&itemCategoryArray.length>0){
                        itemCategory = new com.telrotor.optp.app.Model.Combos.ItemCategory();
                        itemCategory.setComboId(itemCategoryArray[0].getComboId());
                        itemCategory.setComboAmount(itemCategoryArray[0].getComboAmount());
                        itemCategory.setApp(itemCategoryArray[0].isApp());
                        itemCategory.setOfferPercentage(itemCategoryArray[0].getOfferPercentage());
                    }

                    // setupUI runs only here, so the header and list are built once per successful
                    // response, with itemCategory already non-null.
                    setupUI(view);
                } else {
                    Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ComboDetailModel> call, Throwable t) {
                dismissDialog();
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void ShowToast(String msg){
        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
    }
    /**
     * Fills the header from element 0 of itemCategoryArray and from itemCategory, then attaches
     * the item adapter and expands its groups.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupUI(final View view){
        final ExpandableListView expandableListView = view.findViewById(R.id.combos_detail_eLv);
        View v = LayoutInflater.from(context).inflate(R.layout.deals_combo_header,null);

        v.findViewById(R.id.minusQuantity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity is kept between 1 and 10. Each accepted step recomputes the price
                // text through refresh.
                if(itemCategory.getQty()==1){
                    ShowToast("Quantity not less than 1");
                }
                else{
                    itemCategory.setQty(itemCategory.getQty()-1);
                    refresh();
                }
            }
        });

        v.findViewById(R.id.plusQuantity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemCategory.getQty()==10){
                    ShowToast("Quantity not greater than 10");
                }
                else{
                    itemCategory.setQty(itemCategory.getQty()+1);
                    refresh();
                }
            }
        });

        quantity = v.findViewById(R.id.quantity);
        title = v.findViewById(R.id.deals_detail_title_tv);
        price = v.findViewById(R.id.deals_detail_price_tv);
        discount = v.findViewById(R.id.discount);
        title.setText(itemCategoryArray[0].getComboName());
        combosIv = v.findViewById(R.id.deals_detail_iv);
        // The price text starts at the bare combo amount, and totalPrice is seeded from the same
        // amount until the adapter reports a total.
        price.setText(""+itemCategory.getComboAmount());
        narration = v.findViewById(R.id.deals_detail_narration_tv);
        narration.setText(itemCategoryArray[0].getNarration());


        totalPrice = itemCategory.getComboAmount();
        discount.setVisibility(View.GONE);
        // The strike-through flag is set even while the view is hidden, so the non-filter price
        // always appears crossed out once shown.
        discount.setPaintFlags(discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        if(itemCategory.hasDiscount()){
            discount.setVisibility(View.VISIBLE);
            discount.setText(""+itemCategory.getNonFilterPrice());
        }

        Glide.with(getActivity()).
                load("https://shop.example/cms/Uploads/"+itemCategoryArray[0].getComboImagePath())
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(combosIv);

        // Returning true consumes the group click, so tapping a header can't collapse the groups
        // expanded below.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });

        // The header is added before the adapter is set.
        expandableListView.addHeaderView(v);
        expandableListView.setHeaderDividersEnabled(false);


        // The adapter also receives the price view and reports totals through the listener set
        // next.
        ExpandableComboLvAdapter expandableComboLvAdapter = new ExpandableComboLvAdapter(itemCategoryArray,getContext(),price);
        expandableComboLvAdapter.setListener(new AdapterListener() {
            @Override
            public void onTotalPriceUpdate(int value) {
                // For example, value 650 with comboAmount 500 gives 150 added; with a non-filter
                // price of 600 the crossed-out price becomes 750. A value below comboAmount clamps
                // to 0, so the crossed-out price never drops below the non-filter price.
                int addeddPrice = value-itemCategory.getComboAmount();

                if(addeddPrice<0){
                    addeddPrice=0;
                }

                int nonDiscountPrice = addeddPrice+itemCategory.getNonFilterPrice();
                if(itemCategory.hasDiscount()){

                    discount.setVisibility(View.VISIBLE);
                    discount.setText(""+nonDiscountPrice);
                }
               totalPrice = value;
                refresh();

            }


            @Override
            public void totalAddonPrice(int price) {
                // This only stores the amount. The price text reflects it on the next total update
                // or quantity change, when refresh runs.
                addOnPrice = price;
            }
        });

         expandableListView.setAdapter(expandableComboLvAdapter);
        expandableListView.setNestedScrollingEnabled(true);
        expandableListView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);


        // Expand every group
        for(int i=0; i < expandableComboLvAdapter.getGroupCount(); i++)
            expandableListView.expandGroup(i);

    }

    /**
     * The shown price is totalPrice + (totalPrice − addOnPrice) × (qty − 1), so add-ons are
     * counted once and the base part repeats for each extra unit. For example, totalPrice 500,
     * addOnPrice 100 and qty 3 give 500 + 400 × 2 = 1300. At quantity 1 the price equals
     * totalPrice.
     */
    private void refresh(){
        quantity.setText(""+itemCategory.getQty());

        int addeddPrice = totalPrice;
        int qty = itemCategory.getQty();
        if(qty>1){
            addeddPrice += (totalPrice-addOnPrice)*(qty-1);
        }
        price.setText(""+addeddPrice);
    }
}
