/*
 * Lists individual menu items by reusing the category row layout. The plain title is hidden, and
 * the item block shows the name with its group, the narration, the price and, when discounted, the
 * struck-through original price beside a remote image. Tapping a row serializes that item with
 * Gson and pushes a DetailFragment built from the JSON. Each bind sets every varying view
 * explicitly, because recycled rows keep whatever text and visibility the previous item left.
 */
package com.telrotor.optp.app.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.telrotor.optp.app.Fragments.BaseFragment;
import com.telrotor.optp.app.Fragments.DetailFragment;
import com.telrotor.optp.app.Model.ItemCategoryList;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Util.BoldRedText;
import com.telrotor.optp.app.Util.BoldTextView;
import com.telrotor.optp.app.Util.CustomTextView;

import java.util.List;

public class ItemCategoryListAdapter extends RecyclerView.Adapter<ItemCategoryListAdapter.Holder> {

    Context context;
    List<ItemCategoryList> menuList;
    BaseFragment.FragmentNavigation fragmentNavigation;

    public ItemCategoryListAdapter(Context context, List<ItemCategoryList> menuList, BaseFragment.FragmentNavigation fragmentNavigation) {
        this.context=context;
        this.menuList=menuList;
        this.fragmentNavigation=fragmentNavigation;
    }



    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_menu, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // row_menu is also the category row, so on every bind the category title is hidden and the
        // item block is shown.
        holder.tv.setVisibility(View.GONE);
        holder.categoryChild.setVisibility(View.VISIBLE);
        // The title joins the item and group names with a hyphen; for example, item Tea in group
        // Drinks shows Tea-Drinks.
        holder.categoryChildTv.setText(menuList.get(position).getItemName()+"-"+menuList.get(position).getGroupName());
        holder.narrationTv.setText(menuList.get(position).getNarration());
        // Concatenating with an empty string means setText receives text rather than a number.
        holder.categoryChildPrice.setText(menuList.get(position).getPrice()+"");
        // With a discount, the non-filter price is shown with a strike-through flag OR-ed into the
        // existing paint flags, which keeps any flags the view already had.
        if(menuList.get(position).hasDiscount()) {
            holder.discount.setVisibility(View.VISIBLE);
            holder.discount.setText(menuList.get(position).getNonFilterPrice() + "");
            holder.discount.setPaintFlags(holder.discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.discount.setVisibility(View.VISIBLE);
        }else{
            // Hiding is required because a recycled row may still show a previous item's discount;
            // its strike-through flag stays set but is not visible.
            holder.discount.setVisibility(View.GONE);
        }
        String imageurl="https://images.example/cms/Uploads/"+menuList.get(position).getItemImagePath();
        Glide.with(context)
                .load(imageurl)
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.imv);

    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

    class Holder extends RecyclerView.ViewHolder{
        ImageView imv;
        BoldTextView tv;
        BoldRedText categoryChildPrice;
        BoldTextView categoryChildTv;
        CustomTextView narrationTv;
        BoldRedText discount;
        LinearLayout categoryChild;
        public Holder(View itemView) {
            super(itemView);
            imv=itemView.findViewById(R.id.categoryImv);
            tv=itemView.findViewById(R.id.menuTv);
            categoryChildPrice=itemView.findViewById(R.id.categoryChildPriceTv);
            discount=itemView.findViewById(R.id.discount);
            categoryChildTv=itemView.findViewById(R.id.categoryChildMenuTv);
            narrationTv=itemView.findViewById(R.id.categoryChildMenuNarrationTv);
            categoryChild=itemView.findViewById(R.id.categoryChildL);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time, so the item opened matches the row as it is currently
                    // laid out.
                    ItemCategoryList  itemCategoryList = menuList.get(getAdapterPosition());
                    String jsonString = new Gson().toJson(itemCategoryList);
                    fragmentNavigation.pushFragment(DetailFragment.newInstance(2,jsonString));

                }
            });
        }

    }
}
