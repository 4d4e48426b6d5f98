/*
 * Renders each add-on of a product as a check box row and keeps a product price view in step with
 * the add-ons the user picks. Checking a row opens a NewQuantityDialog. The chosen quantity is
 * tested against the product quantity read from another view, then stored on the ItemAdOn, and
 * price times quantity is added to the shown total. Unchecking subtracts that amount again. The
 * add-on list and the last price text sit in static fields, so all instances share them and the
 * newest construction replaces them.
 */
package com.telrotor.optp.app.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telrotor.optp.app.Model.ItemAdOn;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Util.NewQuantityDialog;

import java.util.List;

public class AdOnArrayAdapter extends ArrayAdapter<ItemAdOn> {

    /**
     * Static, so it is shared by all instances; the constructor overwrites it with the newest
     * list, and every row's listener reads and writes ItemAdOn objects through it.
     */
    public static List<ItemAdOn> itemAdOns;
    /**
     * Last price text read from the price view; static like the list above, so it is shared across
     * instances.
     */
    public static String productPriceTotal;
    Context context;
    TextView productPrice, productQuantity;
    /**
     * Whole-unit running price, parsed again from the price view's text before each change instead
     * of being trusted between clicks.
     */
    int total;
    /**
     * Product quantity, parsed at each click; the add-on quantities chosen may not go past it.
     */
    int maxQuantity;

    public AdOnArrayAdapter(@NonNull Context context, List<ItemAdOn> itemAdOnList, TextView productPrice, TextView productQuantity) {
        super(context, R.layout.expandablelv_child, itemAdOnList);
        this.itemAdOns = itemAdOnList;
        this.context = context;
        this.productPrice = productPrice;
        this.productQuantity = productQuantity;
        total = 0;
        // The price view must already hold a whole number, because Integer.valueOf throws
        // NumberFormatException for non-numeric or decimal text.
        productPriceTotal = this.productPrice.getText().toString();
        total = Integer.valueOf(Integer.valueOf(productPriceTotal));
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view;
        Holder holder;
        // A recycled row brings its Holder in the tag, so the check box lookup runs once per
        // inflated row.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_item_adon, parent, false);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }
        holder.check.setText(itemAdOns.get(position).getAddOnName() + "      -      " +
                "+RS." + itemAdOns.get(position).getPrice()+" +Tax");
        // The checked state comes from the model, not from the recycled view, so a reused row
        // shows this position's state. The row's old listener is detached first, so restoring the
        // state changes no price.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(itemAdOns.get(position).isChecked());
        final Holder finalHolder = holder;
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {
                // Read at each click, so a quantity changed after the list was built is honoured.
                maxQuantity = Integer.valueOf(productQuantity.getText().toString());
                int tmp = 0;
                boolean maxLimitReached = false;

                // Add-on quantities already chosen may not exceed the product quantity
                if (b) {
                    // Sums the quantities of all add-ons, this row included; the limit counts as
                    // reached only if the running sum equals the product quantity exactly at some
                    // step. For example, with product quantity 3 and add-on quantities 1 and 2,
                    // the sums are 1 then 3, so the row is refused without a dialog.
                    for (int i = 0; i < itemAdOns.size(); i++) {
                        tmp = tmp + itemAdOns.get(i).getAdOnQty();
                        if (tmp == maxQuantity)
                            maxLimitReached = true;
                    }
                }

                if (maxLimitReached == false) {
                    productPriceTotal = productPrice.getText().toString();
                    // Taken from the view rather than the field, so amounts changed through other
                    // rows or instances are kept.
                    total = Integer.valueOf(productPriceTotal);
                    if (b) {
                        final int finalTmp = tmp;
                        NewQuantityDialog newQuantityDialog = new NewQuantityDialog(context, itemAdOns.get(position).getMinQty(), itemAdOns.get(position).getMaxQty(), new NewExpandableAdapter.DialogSelectable() {
                            @Override
                            public void onQuantitySelected(int quantity) {
                                // Accepts the pick only if it fits beside the quantities already
                                // chosen. For example, product quantity 3 with 1 already chosen
                                // and 2 picked gives 3 >= 3, so price times 2 is added; picking 3
                                // gives 3 >= 4, false, and the row is reset with a toast.
                                if (Integer.valueOf(maxQuantity) >= finalTmp + quantity) {
                                    itemAdOns.get(position).setChecked(true);
                                    // Mandatory add-ons are flagged 0 and optional ones 1, here
                                    // and in each other branch.
                                    if (itemAdOns.get(position).getMandatory() == true) {
                                        itemAdOns.get(position).setUserSelectedMandatoryAdOn(0);
                                    } else {
                                        itemAdOns.get(position).setUserSelectedMandatoryAdOn(1);
                                    }
                                    itemAdOns.get(position).setAdOnQty(quantity);
                                    total = total + (itemAdOns.get(position).getPrice() * quantity);
                                    itemAdOns.get(position).setAdOnTotalPrice((itemAdOns.get(position).getPrice() * quantity));
                                    finalHolder.check.setChecked(true);
                                    finalHolder.check.setText(itemAdOns.get(position).getAddOnName() + "      -      " +
                                            quantity + "      -      " + "+RS." + itemAdOns.get(position).getPrice()+" +Tax");
                                    productPrice.setText("" + total);
                                } else {
                                    // The quantity is zeroed before the box is unchecked below,
                                    // because unchecking runs this listener again with false,
                                    // which subtracts quantity times price; with zero it subtracts
                                    // nothing.
                                    itemAdOns.get(position).setAdOnQty(0);
                                    itemAdOns.get(position).setChecked(false);
                                    if (itemAdOns.get(position).getMandatory() == true) {
                                        itemAdOns.get(position).setUserSelectedMandatoryAdOn(0);
                                    } else {
                                        itemAdOns.get(position).setUserSelectedMandatoryAdOn(1);
                                    }
                                    finalHolder.check.setText(itemAdOns.get(position).getAddOnName() +
                                            "      -      " + "+RS." + itemAdOns.get(position).getPrice()+" +Tax");
                                    finalHolder.check.setChecked(itemAdOns.get(position).isChecked());
                                    Toast.makeText(context, "Adon quantity must not be greater than selected quantity", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        newQuantityDialog.show();
                    } else {
                        // Takes off what was added when the row was checked, using the stored
                        // quantity. For example, 2 add-ons at 40 take 80 off a total of 580,
                        // leaving 500.
                        total = total - itemAdOns.get(position).getAdOnQty() * itemAdOns.get(position).getPrice();
                        itemAdOns.get(position).setAdOnQty(0);
                        itemAdOns.get(position).setChecked(false);
                        if (itemAdOns.get(position).getMandatory() == true) {
                            itemAdOns.get(position).setUserSelectedMandatoryAdOn(0);
                        } else {
                            itemAdOns.get(position).setUserSelectedMandatoryAdOn(1);
                        }
                        finalHolder.check.setText(itemAdOns.get(position).getAddOnName() +
                                "      -      " + "+RS." + itemAdOns.get(position).getPrice()+" +Tax");
                        productPrice.setText("" + total);
                    }
                } else {
                    // Limit reached: the model is set unchecked and the box follows it, which runs
                    // this listener again with false.
                    itemAdOns.get(position).setChecked(false);
                    if (itemAdOns.get(position).getMandatory() == true) {
                        itemAdOns.get(position).setUserSelectedMandatoryAdOn(0);
                    } else {
                        itemAdOns.get(position).setUserSelectedMandatoryAdOn(1);
                    }
                    finalHolder.check.setChecked(itemAdOns.get(position).isChecked());
                    finalHolder.check.setText(itemAdOns.get(position).getAddOnName() +
                            "      -      " + "+RS." + itemAdOns.get(position).getPrice()+" +Tax");
                }
            }
        });

        return view;
    }

    /**
     * Caches the row's check box so a recycled row skips findViewById.
     */
    class Holder {
        CheckBox check;

        Holder(View item) {
            check = item.findViewById(R.id.expandable_lv_child_cb);
        }
    }

}
