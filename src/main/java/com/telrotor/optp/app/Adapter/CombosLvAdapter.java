/*
 * Shows an array of combo or deal categories as list rows, each with name, narration, price, an
 * optional struck-through original price and an image loaded by Glide. Rows are inflated fresh on
 * every call, and the count comes from the array rather than from the parent adapter's list.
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
import com.telrotor.optp.app.Model.Combos.ItemCategory;
import com.telrotor.optp.app.R;

public class CombosLvAdapter extends ArrayAdapter {
    Context context;
    ItemCategory[] itemCategory;

    /**
     * The parent is given no items, so getCount below alone decides how many rows are drawn; the
     * array must be non-null.
     */
    public CombosLvAdapter(@NonNull Context context, ItemCategory[] itemCategory) {
        super(context, R.layout.deals_lv_item);
        this.context = context;
        this.itemCategory = itemCategory;
    }

    @Override
    public int getCount() {
        return itemCategory.length;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.deals_lv_item, null);
        ImageView icon = convertView.findViewById(R.id.deals_lv_item_iv);
        TextView comboTv = convertView.findViewById(R.id.deals_lv_item_tv);
        TextView price = convertView.findViewById(R.id.deals_lv_item_tv_price);
        TextView discount = convertView.findViewById(R.id.discount);
        TextView narration = convertView.findViewById(R.id.categoryChildMenuNarrationTv);
        narration.setText(itemCategory[position].getNarration());

        LinearLayout categoryLl = convertView.findViewById(R.id.overAllLayoutDealorCombo);
        // Inactive categories get a light grey background, active ones stay transparent.
        if (itemCategory[position].isActive())
            categoryLl.setBackgroundColor(Color.TRANSPARENT);
        else
            categoryLl.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

        narration.setText(itemCategory[position].getNarration());
        price.setText("" + itemCategory[position].getComboAmount());
        // The original price is always struck through but shown only when the category reports a
        // discount.
        discount.setPaintFlags(discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if (itemCategory[position].hasDiscount()) {
            discount.setVisibility(View.VISIBLE);
            discount.setText("" + itemCategory[position].getNonFilterPrice());
        } else {
            discount.setVisibility(View.GONE);
        }
        // The image path is appended to a fixed uploads location; the source image is disk cached
        // and drawn without transformation.
        Glide.with(context).load("https://shop.example/cms/Uploads/" + itemCategory[position].getAPP_MediaPath()).dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(icon);
        comboTv.setText(itemCategory[position].getComboName());
        return convertView;
    }
}
