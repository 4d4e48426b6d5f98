/*
 * Backs a list of add-ons, each row with a checkbox, its unit price and a quantity spinner, and
 * keeps a total label outside the list in step with the choices. Checking, unchecking or picking a
 * quantity writes into the ItemAdOn itself, and the total is then recomputed over all add-ons. The
 * list is held in a static field, so the last adapter constructed replaces it for every instance.
 */
package com.telrotor.optp.app.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrotor.optp.app.Model.ItemAdOn;
import com.telrotor.optp.app.R;

import java.util.ArrayList;
import java.util.List;

public class ItemSubAdOnAdapter extends ArrayAdapter<ItemAdOn> {

    public static List<ItemAdOn> itemAdOns;
    Context context;
    private int lastSelectedPosition = -1;
    /**
     * External label that receives the summed total, unlike the per-row price label in Holder.
     */
    TextView price;
    String qtyStrings[];
    List<List<String>> stringsArrary;


    public ItemSubAdOnAdapter(@NonNull Context context, List<ItemAdOn> itemAdOns, TextView price) {
        super(context, R.layout.row_sub_adon, itemAdOns);
        ItemSubAdOnAdapter.itemAdOns = itemAdOns;
        this.context = context;
        this.price = price;
        stringsArrary=new ArrayList<>();

    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        Holder holder = null;
        View v = convertView;
        LayoutInflater inflater = LayoutInflater.from(context);
        // View recycling: a fresh view gets a Holder stored as its tag, and a reused view hands
        // back its Holder, so id lookups happen once per view.
        if (v == null) {
            v = inflater.inflate(R.layout.row_sub_adon, parent, false);
            holder = new Holder(v);
            v.setTag(holder);

        }else {
            holder = (Holder) v.getTag();
        }


            holder.check.setText("" + itemAdOns.get(position).getAddOnName());

            // The checked state is re-read from the model because a recycled view still shows the
            // previous row's tick.
            holder.check.setChecked(itemAdOns.get(position).isChecked());
            holder.price.setText("+RS." + itemAdOns.get(position).getPrice());
            final Holder finalHolder = holder;
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finalHolder.check.isChecked()) {
                        itemAdOns.get(position).setChecked(true);
                    } else {

                        itemAdOns.get(position).setChecked(false);
                    }
                    // Opens the quantity picker after every toggle, including unchecking, and then
                    // the total is recomputed from the model.
                    finalHolder.spinner.performClick();
                    CalculateIndividualAdonPrice();

                }
            });

            final Holder finalHolder2 = holder;
            // Options run from 1 to maxQty; for example, maxQty 3 gives 1, 2 and 3, so spinner
            // index i means quantity i + 1.
            qtyStrings  = new String[itemAdOns.get(position).getMaxQty().intValue()];
            final List<String> qtyList=new ArrayList<>();
                for (int q = 1; q <= itemAdOns.get(position).getMaxQty(); q++) {
                    qtyStrings[q-1] = q+"";
                    qtyList.add(q+"");

                }
                stringsArrary.add(qtyList);




        // Tapping anywhere on the row also opens the quantity picker.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalHolder2.spinner.performClick();
            }
        });


        // The adapter is built while qtyStrings still holds this row's options, since the next
        // getView call overwrites the field.
        holder.spinner.setAdapter(new ArrayAdapter(context, R.layout.spinner_quantity_layout, R.id.qunatityTv , qtyStrings ));
        // A new adapter selects the first entry, so the row's chosen quantity is selected again.
        holder.spinner.setSelection(Math.max(itemAdOns.get(position).getAdOnQty() - 1, 0));

        final Holder finalHolder3 = holder;
        holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // getView runs more than once per position, so read this row's own quantity list
                itemAdOns.get(position).setAdOnQty(Integer.parseInt(qtyList.get(i)));
                // The row label keeps the unit price, and quantity affects only the total.
                finalHolder3.price.setText("+RS." + itemAdOns.get(position).getPrice());
                CalculateIndividualAdonPrice();

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return v;
    }

  /**
   * Sums quantity times unit price over checked add-ons only, truncating each price to an int. For
   * example, quantity 2 at 30 plus quantity 1 at 50 gives Rs.110, and with nothing checked the
   * label shows Rs.0.
   */
  private void CalculateIndividualAdonPrice() {

        int price=0;
        for(int k=0; k<itemAdOns.size();k++){
            if (itemAdOns.get(k).isChecked()) {

                price = price + itemAdOns.get(k).getAdOnQty() * itemAdOns.get(k).getPrice().intValue();
            }

        }
        this.price.setText("Rs."+price);
  }


    class Holder {
        CheckBox check;
        TextView price;
        Spinner spinner;

        Holder(View view) {

            check = view.findViewById(R.id.radioTv);
            price = view.findViewById(R.id.priceAdonTv);
            spinner = view.findViewById(R.id.spinnerQty);
        }
    }


}
