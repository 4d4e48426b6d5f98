/*
 * Shows menu items as an expandable list grouped by group id, lets the user pick items within a
 * per-group quantity limit, and keeps a running price in a TextView. The constructor reads the
 * starting price from that TextView. It then splits the static item array into group rows and
 * child lists that hold the same ItemCategory objects, so changes made through the array in the
 * network callbacks show in the rows. Tapping a child checks it, asks for a quantity, then fetches
 * its add-ons. Prices are added once the add-on reply is handled and subtracted when the item is
 * unchecked, and each change is also reported to the optional AdapterListener.
 */
package com.telrotor.optp.app.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.telrotor.optp.app.AdonsDialog;
import com.telrotor.optp.app.Model.AdapterListener;
import com.telrotor.optp.app.Model.Deals.DealsDetail.ItemCategory;
import com.telrotor.optp.app.Model.ItemAdOn;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Storage;
import com.telrotor.optp.app.Util.NewQuantityDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Passed to NewQuantityDialog in getChildView; onQuantitySelected then checks the chosen
     * quantity against what is left of the group limit.
     */
    public interface DialogSelectable {
        public void onQuantitySelected(int qty);
    }

    /**
     * Passed to AdonsDialog in CallService; onSubAdon receives the add-on list and adds its
     * checked entries to the totals.
     */
    public interface DialogSubAdon {
        public void onSubAdon(List<ItemAdOn> objects);
    }

    public NewExpandableAdapter(ItemCategory[] itemCategory, Context context, TextView productPrice) {
        this.itemCategory = itemCategory;
        this.context = context;
        this.productPrice = productPrice;
        productPriceStr = this.productPrice.getText().toString();
        // The price text must be a plain integer such as "200", or Integer.valueOf throws; this
        // value is the base that all later additions and subtractions move.
        total = Integer.valueOf(productPriceStr);
        filterGroup();

    }

    /**
     * Splits the array into runs of consecutive items that share a group id, each run named after
     * its first item. Example: ids A, A, B, A give three groups, [0,1], [2] and [3], because items
     * with the same id that are not adjacent are not merged.
     */
    private void filterGroup() {
        // The inner loop advances i past the current group, so the outer loop does not increment.
        for (int i = 0; i < itemCategory.length; ) {

            String groupId = itemCategory[i].getGroupId();
            parentList.add(itemCategory[i].getGroupName());
            ArrayList<ItemCategory> groupItems = new ArrayList<>();
            try {
                // For the last run this loop steps past the array end. The resulting exception is
                // caught and ignored, which ends the final run so that the group is still added
                // below.
                while (groupId.equals(itemCategory[i].getGroupId())) {
                    groupItems.add(itemCategory[i]);
                    i++;
                }
            } catch (Exception e) {

            }

            childrenList.add(groupItems);
        }
    }

    /**
     * Static, so it is shared by all instances. The network callbacks find items here by item id
     * rather than by list position.
     */
    public static ItemCategory[] itemCategory;
    public static String[] quantity;
    Context context;
    TextView productPrice;
    String productPriceStr;
    /**
     * Sum of the quantities selected in the tapped group. It is computed when a row is tapped and
     * reused by the quantity dialog callback, which runs later.
     */
    int quantityTemp = 0;

    /**
     * Parallel to parentList: entry g holds the children of group g, as references to the same
     * objects as itemCategory.
     */
    ArrayList<ArrayList<ItemCategory>> childrenList = new ArrayList<>();
    ArrayList<String> parentList = new ArrayList<>();

    @Override
    public int getGroupCount() {
        return parentList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return childrenList.get(i).size();
    }

    @Override
    public Object getGroup(int i) {
        return parentList.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return childrenList.get(i).get(i1);
    }

    /**
     * Every id is 0; hasStableIds returns false, so the list does not rely on these ids.
     */
    @Override
    public long getGroupId(int i) {
        return 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, and convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.expandablelv_parent, null);
        TextView textView = view.findViewById(R.id.expandable_lv_parent_tv);
        textView.setText(parentList.get(groupPosition));
        return view;
    }

    private AdapterListener listener;
    /**
     * total is the whole displayed price, starting from the constructor's parsed text, and
     * adOnTotal holds only the add-on part. Both change only in the add-on callbacks and the
     * unchecking branches below, by matching amounts.
     */
    int total = 0, adOnTotal = 0;


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.expandablelv_child, null);

        final TextView checkBox = view.findViewById(R.id.expandable_lv_child_cb);
        final TextView detail = view.findViewById(R.id.detail);
        final ImageView checkImv = view.findViewById(R.id.checkImv);

        // Row state is rebuilt from the model on each bind: the check image from isChecked, the
        // label from the name plus the quantity when one is set, and the detail line from the
        // combo price.
        if (childrenList.get(groupPosition).get(childPosition).isChecked()) {
            checkImv.setImageResource(R.drawable.enable_check);
        } else
            checkImv.setImageResource(R.drawable.disable_check);

        if (childrenList.get(groupPosition).get(childPosition).getQuantitySelectedByUser() != 0)
            checkBox.setText(childrenList.get(groupPosition).get(childPosition).getItemName() + "      -      " + childrenList.get(groupPosition).get(childPosition).getQuantitySelectedByUser());
        else
            checkBox.setText(childrenList.get(groupPosition).get(childPosition).getItemName());
        detail.setVisibility(View.GONE);
        if (childrenList.get(groupPosition).get(childPosition).getComboItemPrice() != 0) {
            String name = checkBox.getText().toString();
            detail.setVisibility(View.VISIBLE);
            checkBox.setText(name);
            detail.setText("Rs." + childrenList.get(groupPosition).get(childPosition).getComboItemPrice() + " +Tax");
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The group limit is the tapped item's max quantity, compared with the sum of
                // quantities already chosen in its group. Example: max 3 with chosen quantities 1
                // and 0 gives 1 < 3, so the tap proceeds.
                quantityTemp = 0;
                for (int i = 0; i < childrenList.get(groupPosition).size(); i++) {
                    quantityTemp = quantityTemp + childrenList.get(groupPosition).get(i).getQuantitySelectedByUser();
                    Log.d("quaf", "total " + quantityTemp);
                }
                if (quantityTemp < childrenList.get(groupPosition).get(childPosition).getMaxQty()) {
                // Below the limit a tap toggles the item, so an item that was checked becomes
                // unchecked and falls to the removal branch below.
                if (childrenList.get(groupPosition).get(childPosition).isChecked()) {
                    childrenList.get(groupPosition).get(childPosition).setChecked(false);
                } else {
                    childrenList.get(groupPosition).get(childPosition).setChecked(true);
                }


                if (childrenList.get(groupPosition).get(childPosition).isChecked()) {
                    // The dialog is built each time but shown only in the last branch below, when
                    // min and max differ.
                    NewQuantityDialog newQuantityDialog = new NewQuantityDialog(context, childrenList.get(groupPosition).get(childPosition).getMinQty(), childrenList.get(groupPosition).get(childPosition).getMaxQty(), new DialogSelectable() {
                        @Override
                        public void onQuantitySelected(int qty) {
                            // The choice must fit what is left of the group. With max 3 and 1
                            // already chosen, 2 is accepted (3 <= 3) and 3 is rejected (4 > 3).
                            // Accepting records the quantity and the new group sum, then fetches
                            // add-ons.
                            if ((quantityTemp + qty) <= (childrenList.get(groupPosition).get(childPosition).getMaxQty())) {
                                childrenList.get(groupPosition).get(childPosition).setChecked(true);
                                childrenList.get(groupPosition).get(childPosition).setQuantitySelectedByUser(qty);
                                childrenList.get(groupPosition).get(childPosition).setTotalQuantitySelectedByUser(quantityTemp + qty);

                                checkBox.setText(childrenList.get(groupPosition).get(childPosition).getItemName() + "      -      " + childrenList.get(groupPosition).get(childPosition).getQuantitySelectedByUser());
                                detail.setText("");
                                if (childrenList.get(groupPosition).get(childPosition).getComboItemPrice() != 0) {
                                    String name = checkBox.getText().toString();
                                    checkBox.setText(name);
                                    detail.setText("Rs." + childrenList.get(groupPosition).get(childPosition).getComboItemPrice() + " +Tax");
                                }
                                checkImv.setImageResource(R.drawable.enable_check);
                                // Prices are not changed here; CallService adds them when the
                                // add-on reply is handled.
                                CallService(childrenList.get(groupPosition).get(childPosition).getItemId(), childPosition);
                            } else {
                                // The item was marked before the dialog; it is left as if not tapped.
                                childrenList.get(groupPosition).get(childPosition).setChecked(false);
                                Toast.makeText(context, "Limit Exceed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // When min equals max there is nothing to choose, so the dialog is skipped and
                    // the max quantity is applied directly. It fills the group, so it fits only
                    // while nothing else in the group is chosen.
                    if (childrenList.get(groupPosition).get(childPosition).getMinQty() == childrenList.get(groupPosition).get(childPosition).getMaxQty() && quantityTemp != 0) {
                        // Example: min and max both 2, with 1 already chosen elsewhere in the
                        // group, is rejected here.
                        childrenList.get(groupPosition).get(childPosition).setChecked(false);
                        Toast.makeText(context, "Limit Exceed", Toast.LENGTH_SHORT).show();
                    } else if (childrenList.get(groupPosition).get(childPosition).getMinQty() == childrenList.get(groupPosition).get(childPosition).getMaxQty()) {
                        // With nothing chosen in the group, an item whose min equals its max gets
                        // exactly that quantity and goes straight to the add-on fetch.
                        childrenList.get(groupPosition).get(childPosition).setChecked(true);
                        childrenList.get(groupPosition).get(childPosition).setQuantitySelectedByUser(childrenList.get(groupPosition).get(childPosition).getMaxQty());
                        childrenList.get(groupPosition).get(childPosition).setTotalQuantitySelectedByUser(childrenList.get(groupPosition).get(childPosition).getMaxQty());
                        checkBox.setText(childrenList.get(groupPosition).get(childPosition).getItemName() + "      -      " + childrenList.get(groupPosition).get(childPosition).getQuantitySelectedByUser());
                        detail.setText("");
                        if (childrenList.get(groupPosition).get(childPosition).getComboItemPrice() != 0) {
                            String name = checkBox.getText().toString();
                            checkBox.setText(name);
                            detail.setText("Rs." + childrenList.get(groupPosition).get(childPosition).getComboItemPrice() + " +Tax");
                        }
                        checkImv.setImageResource(R.drawable.enable_check);
                        CallService(childrenList.get(groupPosition).get(childPosition).getItemId(), childPosition);
                    } else
                        newQuantityDialog.show();


                } else {
                    // Unchecking clears the quantities and takes back what the add-on callback
                    // added. Example: a combo price of 50 and one checked add-on of quantity 2 at
                    // 15 move total from 280 back to 200 and lower adOnTotal by 30.
                    childrenList.get(groupPosition).get(childPosition).setChecked(false);
                    childrenList.get(groupPosition).get(childPosition).setQuantitySelectedByUser(0);
                    childrenList.get(groupPosition).get(childPosition).setTotalQuantitySelectedByUser(0);

                    checkBox.setText(childrenList.get(groupPosition).get(childPosition).getItemName());
                    detail.setText("");
                    if (childrenList.get(groupPosition).get(childPosition).getComboItemPrice() != 0) {
                        String name = checkBox.getText().toString();
                        checkBox.setText(name);
                        detail.setText("Rs." + childrenList.get(groupPosition).get(childPosition).getComboItemPrice() + " +Tax");
                    }
                    checkImv.setImageResource(R.drawable.disable_check);
                    // Reads the add-on list that onSubAdon stored on this same object through
                    // itemCategory. intValue() drops any fraction, so a price of 15.5 counts as 15
                    // both when added and here.
                    for (int i = 0; i < childrenList.get(groupPosition).get(childPosition).getItemAdOnList().size(); i++) {
                        if (childrenList.get(groupPosition).get(childPosition).getItemAdOnList().get(i).isChecked()) {

                            adOnTotal = adOnTotal - childrenList.get(groupPosition).get(childPosition).getItemAdOnList().get(i).getAdOnQty() * (childrenList.get(groupPosition).get(childPosition).getItemAdOnList().get(i).getPrice().intValue());
                            total = total - childrenList.get(groupPosition).get(childPosition).getItemAdOnList().get(i).getAdOnQty() * (childrenList.get(groupPosition).get(childPosition).getItemAdOnList().get(i).getPrice().intValue());
                        }
                    }
                    // The combo price is subtracted once, as onSubAdon adds it once.
                    if (childrenList.get(groupPosition).get(childPosition).getComboItemPrice() != 0) {
                        total = total - Integer.valueOf(childrenList.get(groupPosition).get(childPosition).getComboItemPrice());
                    }
                    productPrice.setText("" + total);
                    // The listener is optional; without it only the TextView shows the new total.
                    if (listener != null) {
                        listener.onTotalPriceUpdate(total);
                        listener.totalAddonPrice(adOnTotal);

                    }
                }
            }
            else {
                // At or over the limit, the displayed check image decides. A row showing the
                // enabled check is deselected, with the same price removal as above, which frees
                // room in a full group; any other row gets a toast. Example: max 2 with one item
                // at quantity 2 gives 2, not below 2, so only that item responds.
                if(checkImv.getDrawable().getConstantState() == context.getResources().getDrawable(R.drawable.enable_check).getConstantState()){
                    childrenList.get(groupPosition).get(childPosition).setChecked(false);
                    childrenList.get(groupPosition).get(childPosition).setQuantitySelectedByUser(0);

                    checkBox.setText(childrenList.get(groupPosition).get(childPosition).getItemName());
                    detail.setText("");
                    if (childrenList.get(groupPosition).get(childPosition).getComboItemPrice() != 0) {
                        String name = checkBox.getText().toString();
                        checkBox.setText(name);
                        detail.setText("Rs." + childrenList.get(groupPosition).get(childPosition).getComboItemPrice() + " +Tax");
                    }
                    childrenList.get(groupPosition).get(childPosition).setTotalQuantitySelectedByUser(0);
                    checkImv.setImageResource(R.drawable.disable_check);
                    if (childrenList.get(groupPosition).get(childPosition).getComboItemPrice() != 0) {
                        total = total - Integer.valueOf(childrenList.get(groupPosition).get(childPosition).getComboItemPrice());
                    }
                    for (int i = 0; i < childrenList.get(groupPosition).get(childPosition).getItemAdOnList().size(); i++) {
                        if (childrenList.get(groupPosition).get(childPosition).getItemAdOnList().get(i).isChecked()) {

                            adOnTotal = adOnTotal - childrenList.get(groupPosition).get(childPosition).getItemAdOnList().get(i).getAdOnQty() * (childrenList.get(groupPosition).get(childPosition).getItemAdOnList().get(i).getPrice().intValue());
                            total = total - childrenList.get(groupPosition).get(childPosition).getItemAdOnList().get(i).getAdOnQty() * (childrenList.get(groupPosition).get(childPosition).getItemAdOnList().get(i).getPrice().intValue());

                        }
                    }
                    productPrice.setText("" + total);
                    if (listener != null) {
                        listener.onTotalPriceUpdate(total);
                        listener.totalAddonPrice(adOnTotal);

                    }
                }
                else {
                    Toast.makeText(context, "You have picked maximum from this group", Toast.LENGTH_SHORT).show();
                }
            }

            }
        });


        return view;
    }

    /**
     * Children are not selectable through the list; taps reach the click listener set on each
     * child view in getChildView.
     */
    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    /**
     * Fetches one item's add-ons asynchronously behind a progress dialog, then either opens
     * AdonsDialog or, when there are no add-ons, adds only the combo price. Retrofit on Android
     * delivers these callbacks on the main thread, so they update views and the totals directly.
     */
    private void CallService(String itemId, final int clickedPosition) {


        final ProgressDialog loader = new ProgressDialog(context);
        loader.setMessage("Please wait...");
        loader.show();
        // Storage is given the context before its branch id is read for the request.
        Storage.getIntance(context);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The request carries the item id, the fixed type "Addons" and the branch id as text.
        Call<JsonElement> addOnsCall = apiInterface.GetAdOns(itemId, "Addons", Storage.getBranch_id() + "");
        addOnsCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The loader is dismissed before parsing, so a JSONException does not leave it
                // showing.
                loader.dismiss();

                List<ItemAdOn> itemAdOnsList = new ArrayList<>();
                try {
                    // The body must contain an "ItemCategory" array. Each entry is mapped to
                    // ItemAdOn with Gson. If the array is missing, or an error status leaves no
                    // body, a JSONException is caught and handled as a failed call.
                    JSONObject resultObj = new JSONObject(String.valueOf(response.body()));
                    JSONArray jsonArray = resultObj.getJSONArray("ItemCategory");
                    Gson gson = new Gson();
                    ItemAdOn itemAdOn;

                    for (int j = 0; j < jsonArray.length(); j++) {
                        // Each array entry is turned back into JSON text and mapped by Gson onto
                        // ItemAdOn fields.
                        itemAdOn = gson.fromJson(jsonArray.getJSONObject(j) + "", ItemAdOn.class);
                        itemAdOnsList.add(itemAdOn);

                    }
                    // An empty array skips the dialog, and only the item's combo price is added.
                    if (itemAdOnsList.size() != 0) {
                        AdonsDialog adonsDialog = new AdonsDialog(context, itemAdOnsList, new DialogSubAdon() {


                            @Override
                            public void onSubAdon(List<ItemAdOn> objects) {
                                // The item is found by id in the static array. The last match
                                // wins, and index stays 0 if nothing matches.
                                int index = 0;
                                for (int i = 0; i < itemCategory.length; i++) {
                                    if (itemCategory[i].getItemId().equals(itemId)) {

                                        index = i;

                                    }


                                }
                                Log.d("indexing now ", "correct " + index);
                                // A null list keeps the add-ons already stored on the item.
                                if (objects != null) {
                                    itemCategory[index].setItemAdOnList(objects);
                                }
                                // Each checked add-on adds quantity times its int price. The combo
                                // price is added once, and the unchecking branches mirror this.
                                for (int i = 0; i < itemCategory[index].getItemAdOnList().size(); i++) {

                                    if (itemCategory[index].getItemAdOnList().get(i).isChecked()) {
                                        adOnTotal = adOnTotal + itemCategory[index].getItemAdOnList().get(i).getAdOnQty() * (itemCategory[index].getItemAdOnList().get(i).getPrice().intValue());
                                        total = total + itemCategory[index].getItemAdOnList().get(i).getAdOnQty() * (itemCategory[index].getItemAdOnList().get(i).getPrice().intValue());
                                    }
                                }
                                if (itemCategory[index].getComboItemPrice() != 0) {
                                    total = total + Integer.valueOf(itemCategory[index].getComboItemPrice());
                                }
                                productPrice.setText("" + total);
                                if (listener != null) {
                                    listener.onTotalPriceUpdate(total);
                                    listener.totalAddonPrice(adOnTotal);
                                }
                            }
                        });
                        adonsDialog.show();
                    } else {
                        int index = 0;
                        // Every item with a matching id adds its combo price here.
                        for (int i = 0; i < itemCategory.length; i++) {
                            if (itemCategory[i].getItemId().equals(itemId)) {

                                index = i;
                                if (itemCategory[index].getComboItemPrice() != 0) {
                                    total = total + Integer.valueOf(itemCategory[index].getComboItemPrice());
                                }
                            }
                        }
                        productPrice.setText("" + total);
                        if (listener != null) {
                            listener.onTotalPriceUpdate(total);
                            listener.totalAddonPrice(adOnTotal);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Calls onFailure directly, so a parse error undoes the pick just as a network
                    // error does.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Without its add-ons the item is not priced, so the pick is undone, as if not
                // tapped, and the totals are unchanged.
                loader.dismiss();
                // The reset goes through the static array by item id. Because the rows hold the
                // same objects, notifyDataSetChanged redraws them with the cleared state.
                for (int i = 0; i < itemCategory.length; i++) {
                    if (itemCategory[i].getItemId().equals(itemId)) {
                        itemCategory[i].setChecked(false);
                        itemCategory[i].setQuantitySelectedByUser(0);
                        itemCategory[i].setTotalQuantitySelectedByUser(0);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    public AdapterListener getListener() {
        return listener;
    }

    /**
     * Until this is set, price changes show only in the TextView.
     */
    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }


}
