/*
 * Shows a dialog listing sub add-ons in a ListView and, on save, passes the checked ones back
 * through a callback. The constructor only stores the context, list and callback, and the views
 * are looked up in onCreate. The same list object goes to the adapter and is scanned on save, so
 * the checked flags read there are whatever the list items hold when save is tapped.
 */
package com.telrotor.optp.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotor.optp.app.Adapter.ItemSubAdOnAdapter;
import com.telrotor.optp.app.Adapter.NewExpandableAdapter;
import com.telrotor.optp.app.Model.ItemAdOn;

import java.util.ArrayList;
import java.util.List;

public class AdonsDialog extends Dialog {

    Context context;
    List<ItemAdOn> subAdOnList;
    TextView price;
    TextView save;
    /**
     * Receives the chosen items, and is invoked only from the save button's click handler.
     */
    NewExpandableAdapter.DialogSubAdon subAdon;


    public AdonsDialog(@NonNull Context context, List<ItemAdOn> subAdOnList, NewExpandableAdapter.DialogSubAdon subAdon) {
        super(context);
        this.context = context;
        this.subAdOnList = subAdOnList;
        this.subAdon = subAdon;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adon_quantity_dialog);

        price = findViewById(R.id.priceTv);

        ListView listView = findViewById(R.id.quantity_dialog_lv);
        listView.setAdapter(new ItemSubAdOnAdapter(context, subAdOnList, price));

        save = findViewById(R.id.saveTv);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection keeps list order. With nothing checked, the callback still runs,
                // with an empty list.
                List<ItemAdOn> chooseItemAdonNew = new ArrayList<>();
                for (int i = 0; i < subAdOnList.size(); i++) {
                    if (subAdOnList.get(i).isChecked()) {
                        Log.d("asve", "check ditem");
                        chooseItemAdonNew.add(subAdOnList.get(i));
                    }
                }
                // The dialog is dismissed before the callback, so the receiver runs after the
                // dialog has been told to close.
                dismiss();
                subAdon.onSubAdon(chooseItemAdonNew);

            }
        });
    }
}
