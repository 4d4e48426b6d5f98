/*
 * Lets the user build a combo by picking items from groups that have quantity limits, and keeps a
 * running price. The constructor reads the starting price from the productPrice view, then splits
 * the flat item array into group titles (parents) and their items (childrenList). Both lists hold
 * the same item objects as the static array, so a change made through one is seen through the
 * other. Tapping a child checks or unchecks an item and asks for a quantity when min and max
 * differ. A pick calls CallService, which fetches the item's add-ons and adds their prices and the
 * item's extra price to the totals. Every change to total and adOnTotal is written to productPrice
 * and, once a listener has been set, passed to it.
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
import com.telrotor.optp.app.Model.CheckedModel;
import com.telrotor.optp.app.Model.Combos.ComboDetail.ItemCategory;
import com.telrotor.optp.app.Model.ExpandableListModel;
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

public class ExpandableComboLvAdapter extends BaseExpandableListAdapter {
    Context context;
    /**
     * Index-aligned with parents: entry i holds the items of the group titled parents.get(i).
     */
    ArrayList<ArrayList<ItemCategory>> childrenList = new ArrayList<ArrayList<ItemCategory>>();
    ArrayList<String> parents = new ArrayList<>();
    /**
     * Static, so constructing an adapter replaces the array seen by every instance; CallService
     * looks items up here by id.
     */
    public static ItemCategory[] itemCategory;
    public static ArrayList<ItemCategory> selected = new ArrayList<>();
    /**
     * The view that shows total; its text at construction time is taken as the base price.
     */
    TextView productPrice;
    public static String[] quantitystr;

    /**
     * One entry per group, each with parent and child set to 0 by filterGroup.
     */
    CheckedModel[] group;
    /**
     * Sum of the quantities picked in the tapped item's group, computed on each tap and read again
     * later by the quantity dialog's callback.
     */
    int quantityTemp = 0;
    /**
     * Running price as a whole number: the base price plus the extra prices of picked items plus
     * their checked add-ons.
     */
    int total = 0;
    /**
     * Only the add-on share of total, kept apart so the listener can be given both figures.
     */
    int adOnTotal = 0;
    ExpandableListModel model = new ExpandableListModel();
    String productPriceStr;

    public ExpandableComboLvAdapter(ItemCategory[] itemCategory, Context context, TextView productPrice) {
        this.itemCategory = itemCategory;
        this.context = context;
        this.productPrice = productPrice;
        productPriceStr = productPrice.getText().toString();
        // The productPrice text must be a plain integer such as "250"; anything else, including
        // "250.0", makes Integer.valueOf throw.
        total = Integer.valueOf(productPriceStr);
        filterGroup();
    }

    // Splits the items into groups of consecutive entries sharing the same group id;
    // the inner loop stops either on a new group id or by running past the array end.
    private void filterGroup() {
        ArrayList<ItemCategory> temp;
        String Id;
        for (int i = 0; i < itemCategory.length; i++) {
            Id = itemCategory[i].getGroupId();
            // Each run of items takes its group title from the run's first item.
            parents.add(itemCategory[i].getGroupName());
            temp = new ArrayList<>();
            try {
                while (Id.equals(itemCategory[i].getGroupId())) {
                    temp.add(itemCategory[i]);
                    i++;
                }
            } catch (Exception ex) {
            }
            childrenList.add(temp);
            // The inner loop leaves i on the first item of the next run, and the for loop's i++
            // would then skip that item, so i steps back one. With ids A, A, B the run ends at i =
            // 2, the step back gives 1, and the next pass starts at 2 on B.
            i--;
        }
        // One slot per group in both arrays; quantitystr is static, so it is replaced along with
        // itemCategory.
        group = new CheckedModel[parents.size()];
        quantitystr = new String[parents.size()];
        for (int i = 0; i < parents.size(); i++) {
            group[i] = new CheckedModel();
            group[i].parent = 0;
            group[i].child = 0;
        }
    }

    @Override
    public int getGroupCount() {
        return parents.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The group index must be below getGroupCount; childrenList and parents grow together in
        // filterGroup.
        return childrenList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parents.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childrenList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0; because hasStableIds returns false, the list does
        // not use these ids to track rows.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.expandablelv_parent, null, false);
        TextView textView = itemView.findViewById(R.id.expandable_lv_parent_tv);
        textView.setText(parents.get(groupPosition));
        return itemView;
    }

    @Override
    public View getChildView(final int parent, final int child, boolean isLastChild, View convertView, ViewGroup parent1) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.expandablelv_child, null, false);
        final TextView checkBox = itemView.findViewById(R.id.expandable_lv_child_cb);
        final TextView detail = itemView.findViewById(R.id.detail);
        final ImageView checkImv = itemView.findViewById(R.id.checkImv);

        // The check mark and the quantity suffix come from the item's own state, so a row rebuilt
        // after scrolling or notifyDataSetChanged shows the current pick.
        if (childrenList.get(parent).get(child).isChecked()) {
            checkImv.setImageResource(R.drawable.enable_check);
        } else {
            checkImv.setImageResource(R.drawable.disable_check);
        }
        if (childrenList.get(parent).get(child).getQuantitySelectedByUser() != 0)
            checkBox.setText(childrenList.get(parent).get(child).getItemName() + "      -      " + childrenList.get(parent).get(child).getQuantitySelectedByUser());
        else
            checkBox.setText(childrenList.get(parent).get(child).getItemName());
        // The extra-price line is hidden by default and shown only for items with a non-zero extra
        // price.
        detail.setVisibility(View.GONE);
        if (childrenList.get(parent).get(child).getComboItemPriceNumber() != 0) {
            String text = checkBox.getText().toString();
            detail.setVisibility(View.VISIBLE);
            checkBox.setText(text);
            detail.setText("+Rs." + childrenList.get(parent).get(child).getComboItemPrice() + " +Tax");
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds up the quantities already picked across the whole group, including the
                // tapped item; for example, picks of 1 and 2 give 3.
                quantityTemp = 0;
                for (int i = 0; i < childrenList.get(parent).size(); i++) {
                    quantityTemp = quantityTemp + childrenList.get(parent).get(i).getQuantitySelectedByUser();
                    Log.d("quaf", "total " + quantityTemp);
                }
                // A tap is handled as a pick or an unpick only while the group sum is below this
                // item's max. With sum 3 and max 3, control goes to the full-group branch below.
                if (quantityTemp < childrenList.get(parent).get(child).getMaxQty()) {
                    // Flips the check state; the branch below then treats a newly checked item as
                    // a pick and a newly unchecked one as a removal.
                    if (childrenList.get(parent).get(child).isChecked()) {
                        childrenList.get(parent).get(child).setChecked(false);
                    } else {
                        childrenList.get(parent).get(child).setChecked(true);
                    }
                    if (childrenList.get(parent).get(child).isChecked()) {
                        // The dialog offers min..max. The callback checks again that the existing
                        // group sum plus the new quantity stays within max. With sum 2, max 3 and
                        // a pick of 2, it shows "Limit Exceed" and the item is left unchosen.
                        NewQuantityDialog dialog = new NewQuantityDialog(context, childrenList.get(parent).get(child).getMinQty(), childrenList.get(parent).get(child).getMaxQty(), new NewExpandableAdapter.DialogSelectable() {
                            @Override
                            public void onQuantitySelected(int quantity) {
                                if (quantityTemp + quantity <= childrenList.get(parent).get(child).getMaxQty()) {
                                    childrenList.get(parent).get(child).setChecked(true);
                                    childrenList.get(parent).get(child).setQuantitySelectedByUser(quantity);
                                    // The total quantity stores the group sum including this pick;
                                    // for example, 1 already chosen plus 2 gives 3.
                                    childrenList.get(parent).get(child).setTotalQuantitySelectedByUser(quantityTemp + quantity);
                                    checkBox.setText(childrenList.get(parent).get(child).getItemName() + "      -      " + childrenList.get(parent).get(child).getQuantitySelectedByUser());
                                    detail.setText("");
                                    if (childrenList.get(parent).get(child).getComboItemPriceNumber() != 0) {
                                        String text = checkBox.getText().toString();
                                        checkBox.setText(text);
                                        detail.setText("+Rs." + childrenList.get(parent).get(child).getComboItemPrice() + " +Tax");
                                    }
                                    checkImv.setImageResource(R.drawable.enable_check);
                                    // The item's price is not added here; CallService adds it,
                                    // along with any add-ons, once the server replies.
                                    CallService(childrenList.get(parent).get(child).getItemId(),child);
                                } else {
                                    childrenList.get(parent).get(child).setChecked(false);
                                    Toast.makeText(context, "Limit Exceed", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // When min equals max there is nothing to choose, so the fixed quantity is
                        // applied at once without showing the dialog. It fills the group, so it fits
                        // only while nothing else in the group is chosen.
                        if (childrenList.get(parent).get(child).getMinQty() == childrenList.get(parent).get(child).getMaxQty() && quantityTemp != 0) {
                            childrenList.get(parent).get(child).setChecked(false);
                            Toast.makeText(context, "Limit Exceed", Toast.LENGTH_SHORT).show();
                        } else if (childrenList.get(parent).get(child).getMinQty() == childrenList.get(parent).get(child).getMaxQty()) {
                            childrenList.get(parent).get(child).setChecked(true);
                            childrenList.get(parent).get(child).setQuantitySelectedByUser(childrenList.get(parent).get(child).getMaxQty());
                            // The total quantity can equal max because this branch is reached only
                            // when nothing else in the group is picked.
                            childrenList.get(parent).get(child).setTotalQuantitySelectedByUser(childrenList.get(parent).get(child).getMaxQty());
                            checkBox.setText(childrenList.get(parent).get(child).getItemName() + "      -      " + childrenList.get(parent).get(child).getQuantitySelectedByUser());
                            detail.setText("");
                            if (childrenList.get(parent).get(child).getComboItemPriceNumber() != 0) {
                                String text = checkBox.getText().toString();
                                checkBox.setText(text);
                                detail.setText("+Rs." + childrenList.get(parent).get(child).getComboItemPrice() + " +Tax");
                            }
                            checkImv.setImageResource(R.drawable.enable_check);
                            CallService(childrenList.get(parent).get(child).getItemId(),child);
                        } else
                            dialog.show();
                    } else {
                        // Unpicking clears the quantity and total quantity, then takes this item's
                        // add-ons and extra price back off the totals, mirroring what CallService
                        // added.
                        childrenList.get(parent).get(child).setChecked(false);
                        childrenList.get(parent).get(child).setQuantitySelectedByUser(0);
                        childrenList.get(parent).get(child).setTotalQuantitySelectedByUser(0);
                        checkBox.setText(childrenList.get(parent).get(child).getItemName());
                        detail.setText("");
                        if (childrenList.get(parent).get(child).getComboItemPriceNumber() != 0) {
                            String text = checkBox.getText().toString();
                            checkBox.setText(text);
                            detail.setText("+Rs." + childrenList.get(parent).get(child).getComboItemPrice() + " +Tax");
                        }
                        checkImv.setImageResource(R.drawable.disable_check);
                        // Each checked add-on is taken off both totals as quantity times the
                        // integer part of its price, and the item's extra price off the total.
                        for (int i = 0; i < childrenList.get(parent).get(child).getItemAdOnList().size(); i++) {
                            if (childrenList.get(parent).get(child).getItemAdOnList().get(i).isChecked()) {
                                adOnTotal = adOnTotal - childrenList.get(parent).get(child).getItemAdOnList().get(i).getAdOnQty() * childrenList.get(parent).get(child).getItemAdOnList().get(i).getPrice().intValue();
                                total = total - childrenList.get(parent).get(child).getItemAdOnList().get(i).getAdOnQty() * childrenList.get(parent).get(child).getItemAdOnList().get(i).getPrice().intValue();
                            }
                        }
                        if (childrenList.get(parent).get(child).getComboItemPriceNumber() != 0) {
                            // The difference is cast back to int, so any fraction is dropped; for
                            // example, 280 − 30.5 gives 249.
                            total = (int) (total - childrenList.get(parent).get(child).getComboItemPriceNumber());
                        }
                        // Both totals are published after every change so that the shown price and
                        // the listener stay in step.
                        productPrice.setText("" + total);
                        if (listener != null) {
                            listener.onTotalPriceUpdate(total);
                            listener.totalAddonPrice(adOnTotal);
                        }
                    }
                } else if (checkImv.getDrawable().getConstantState() == context.getResources().getDrawable(R.drawable.enable_check).getConstantState()) {
                    childrenList.get(parent).get(child).setChecked(false);
                    childrenList.get(parent).get(child).setQuantitySelectedByUser(0);
                    checkBox.setText(childrenList.get(parent).get(child).getItemName());
                    detail.setText("");
                    if (childrenList.get(parent).get(child).getComboItemPriceNumber() != 0) {
                        String text = checkBox.getText().toString();
                        checkBox.setText(text);
                        detail.setText("+Rs." + childrenList.get(parent).get(child).getComboItemPrice() + " +Tax");
                    }
                    childrenList.get(parent).get(child).setTotalQuantitySelectedByUser(0);
                    checkImv.setImageResource(R.drawable.disable_check);
                    for (int i = 0; i < childrenList.get(parent).get(child).getItemAdOnList().size(); i++) {
                        if (childrenList.get(parent).get(child).getItemAdOnList().get(i).isChecked()) {
                            adOnTotal = adOnTotal - childrenList.get(parent).get(child).getItemAdOnList().get(i).getAdOnQty() * childrenList.get(parent).get(child).getItemAdOnList().get(i).getPrice().intValue();
                            total = total - childrenList.get(parent).get(child).getItemAdOnList().get(i).getAdOnQty() * childrenList.get(parent).get(child).getItemAdOnList().get(i).getPrice().intValue();
                        }
                    }
                    if (childrenList.get(parent).get(child).getComboItemPriceNumber() != 0) {
                        total = (int) (total - childrenList.get(parent).get(child).getComboItemPriceNumber());
                    }
                    productPrice.setText("" + total);
                    if (listener != null) {
                        listener.onTotalPriceUpdate(total);
                        listener.totalAddonPrice(adOnTotal);
                    }
                } else {
                    // The group is full and this item is not picked, so nothing changes.
                    Toast.makeText(context, "You have picked maximum from this group", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return itemView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list; taps reach the click listener set on each
        // row view.
        return false;
    }

    /**
     * Fetches the add-ons of the item with the given id for the stored branch. A non-empty reply
     * opens AdonsDialog and prices the item once the user confirms, while an empty reply prices it
     * at once; a failure undoes the pick.
     */
    private void CallService(final String id, final int child) {

        // The progress dialog stays up until the reply or failure arrives, and each path dismisses
        // it first.
        final ProgressDialog loader = new ProgressDialog(context);
        loader.setMessage("Please wait...");
        loader.show();

        ApiInterface client = ApiClient.getClient().create(ApiInterface.class);
        Storage.getIntance(context);

        // Retrofit's enqueue runs the request in the background and delivers onResponse and
        // onFailure on the main thread, so the callbacks can update views.
        client.GetAdOns(id, "Addons", "" + Storage.getBranch_id()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                loader.dismiss();

                List<ItemAdOn> adons = new ArrayList<>();

                try {
                    // The body is turned back into text and parsed again; a null body becomes the
                    // string "null", which JSONObject rejects with a JSONException.
                    JSONObject js2 = new JSONObject(String.valueOf(response.body()));
                    // Each element of the "ItemCategory" array is mapped onto ItemAdOn by Gson.
                    JSONArray jsonArray = js2.getJSONArray("ItemCategory");

                    Gson gson = new Gson();

                    for (int j = 0; j < jsonArray.length(); j++) {

                        ItemAdOn adOn = gson.fromJson(String.valueOf(jsonArray.getJSONObject(j)), ItemAdOn.class);
                        adons.add(adOn);
                    }
                    if (adons.size() != 0) {

                        new AdonsDialog(context, adons, new NewExpandableAdapter.DialogSubAdon() {
                            @Override
                            public void onSubAdon(List<ItemAdOn> selected) {

                                // Finds the item by id in the static array; if several items match
                                // the last one wins, and if none match the index stays 0.
                                int id_index = 0;
                                for (int p = 0; p < itemCategory.length; p++) {

                                    if (itemCategory[p].getItemId().equals(id)) {
                                        id_index = p;
                                    }
                                }
                                Log.d("indexing now ", "correct " + id_index);
                                List<ItemAdOn> list = new ArrayList<>();
                                // A null result keeps the item's previous add-on list, whose
                                // checked entries are still summed below.
                                if (selected != null)
                                    itemCategory[id_index].setItemAdOnList(selected);
                                for (int k = 0; k < itemCategory[id_index].getItemAdOnList().size(); k++) {
                                    if (itemCategory[id_index].getItemAdOnList().get(k).isChecked()) {
                                        // Each checked add-on adds its quantity times the integer
                                        // part of its price to both totals; quantity 2 at price
                                        // 49.5 adds 2 × 49 = 98.
                                        adOnTotal = adOnTotal + itemCategory[id_index].getItemAdOnList().get(k).getAdOnQty() * itemCategory[id_index].getItemAdOnList().get(k).getPrice().intValue();
                                        total = total + itemCategory[id_index].getItemAdOnList().get(k).getAdOnQty() * itemCategory[id_index].getItemAdOnList().get(k).getPrice().intValue();
                                    }
                                }
                                if (itemCategory[id_index].getComboItemPriceNumber() != 0) {
                                    // The extra price is added once per pick, and the result is
                                    // cast to int; for example, 250 + 30.5 gives 280.
                                    total = (int) (total + itemCategory[id_index].getComboItemPriceNumber());
                                }
                                productPrice.setText("" + total);
                                if (listener != null) {
                                    listener.onTotalPriceUpdate(total);
                                    listener.totalAddonPrice(adOnTotal);
                                }
                            }
                        }).show();
                    } else {
                        // With no add-ons only the item's extra price is added.
                        for (int k = 0; k < itemCategory.length; k++) {
                            if (itemCategory[k].getItemId().equals(id)) {
                                if (itemCategory[k].getComboItemPriceNumber() != 0) {
                                    total = (int) (total + itemCategory[k].getComboItemPriceNumber());
                                }
                            }
                        }
                        productPrice.setText("" + total);
                        if (listener != null) {
                            listener.onTotalPriceUpdate(total);
                            listener.totalAddonPrice(adOnTotal);
                        }
                    }

                } catch (JSONException ex) {
                    // Malformed JSON, or no body after an error status, counts as a failed call.
                    ex.printStackTrace();
                    onFailure(call, ex);
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Without its add-ons the item is not priced, so the pick is undone, as if not
                // tapped, and the totals stay as they were.
                loader.dismiss();
                for (int k = 0; k < itemCategory.length; k++) {
                    if (itemCategory[k].getItemId().equals(id)) {
                        itemCategory[k].setChecked(false);
                        itemCategory[k].setQuantitySelectedByUser(0);
                        itemCategory[k].setTotalQuantitySelectedByUser(0);
                    }
                }
                // Redraws the rows so the reset check mark and label appear, since getChildView
                // reads them from item state.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * May stay null; every notification checks for it first, and totals then reach only
     * productPrice.
     */
    private AdapterListener listener;

    public AdapterListener getListener() {
        return listener;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * A one-method callback that reports the quantity the user picked.
     */
    public interface DialogSelectable {
        void onQuantitySelected(int quantity);
    }
}
