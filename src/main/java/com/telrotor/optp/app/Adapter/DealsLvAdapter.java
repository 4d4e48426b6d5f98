/*
 * Shows an array of deal or combo items as list rows, each with a name, price, narration, an image
 * loaded with Glide and, when the item has a discount, a struck-through price. The base
 * ArrayAdapter is given no items, so the array held here alone sets both how many rows there are
 * and what each row shows.
 */
package com.telrotor.optp.app.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telrotor.optp.app.Model.Deals.ItemCategory;
import com.telrotor.optp.app.R;

public class DealsLvAdapter extends ArrayAdapter {

    ItemCategory[] itemCategory;
    Context context;

    public DealsLvAdapter(@NonNull Context context, ItemCategory[] itemCategory) {
        super(context, R.layout.deals_lv_item);
        this.context = context;
        this.itemCategory = itemCategory;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.deals_lv_item, null, false);
        ImageView imageView = itemView.findViewById(R.id.deals_lv_item_iv);
        TextView textView = itemView.findViewById(R.id.deals_lv_item_tv);
        TextView priceTv = itemView.findViewById(R.id.deals_lv_item_tv_price);
        TextView discountTv = itemView.findViewById(R.id.discount);
        TextView narrationTv = itemView.findViewById(R.id.categoryChildMenuNarrationTv);
        LinearLayout ll = itemView.findViewById(R.id.overAllLayoutDealorCombo);

        // Active items keep a transparent row background; inactive ones are still listed but
        // shaded light grey.
        if (itemCategory[position].isActive()){
            ll.setBackgroundColor(Color.TRANSPARENT);
        }else {
            ll.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        }
        narrationTv.setText(itemCategory[position].getNarration());
        priceTv.setText(itemCategory[position].getComboAmount() + "");
        // The strike-through flag is set on every row; rows without a discount hide this view
        // rather than clear the flag.
        discountTv.setPaintFlags(discountTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if (itemCategory[position].hasDiscount()) {
            discountTv.setVisibility(View.VISIBLE);
            discountTv.setText(itemCategory[position].getNonFilterPrice() + "");
        } else {
            discountTv.setVisibility(View.GONE);
        }

        // The item's image path is appended to a fixed base address. dontTransform leaves the
        // loaded image untransformed, and the SOURCE strategy keeps the original downloaded data
        // in the disk cache.
        Glide.with(context).load("https://media.example/cms/Uploads/" + itemCategory[position].getAPP_MediaPath())
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);

        textView.setText(itemCategory[position].getComboName());
        return itemView;
    }
    /**
     * The count comes from the array because the super constructor received no list, so the base
     * count would be zero.
     */
    public int getCount() {
        return itemCategory.length;
    }
}
