/*
 * Dialog that lists the quantities a user may pick and reports the chosen one through a callback.
 * The constructor builds the list of choices from the starting and maximum quantity, onCreate
 * shows them in a ListView, and a tap closes the dialog and passes the chosen number to the
 * callback.
 */
package com.telrotor.optp.app.Util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telrotor.optp.app.Adapter.NewExpandableAdapter;
import com.telrotor.optp.app.R;

import java.util.ArrayList;
import java.util.List;

public class NewQuantityDialog extends Dialog {


    Context context;
    NewExpandableAdapter.DialogSelectable dialogSelectable;
    /**
     * Quantities kept as strings so the ArrayAdapter can show them directly; the tapped one is
     * parsed back to an int.
     */
    List<String> quantities;

    public NewQuantityDialog(@NonNull Context context, int quantity, int maxQuantity, NewExpandableAdapter.DialogSelectable dialogSelectable) {
        super(context);
        this.context = context;
        this.dialogSelectable = dialogSelectable;

        quantities = new ArrayList<>();


        // Inclusive range: quantity 2 and maxQuantity 5 give "2","3","4","5". Equal values, or a
        // quantity above maxQuantity, give the single entry maxQuantity.
        if (quantity < maxQuantity)
            for (int i = quantity; i <= maxQuantity; i++)
                quantities.add(i + "");
        else
            quantities.add(maxQuantity + "");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quantity_dialog);
        // With cancel disabled, the back key and outside touches do not close it, so the user can
        // leave only by picking an entry.
        setCancelable(false);

        ListView lv = findViewById(R.id.quantity_dialog_lv);
        lv.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, quantities));

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed first, then the callback gets the number at the tapped position; for
                // choices "2" to "5", tapping position 1 passes 3.
                dismiss();
                dialogSelectable.onQuantitySelected(Integer.parseInt(quantities.get(position)));
            }
        });

    }
}
