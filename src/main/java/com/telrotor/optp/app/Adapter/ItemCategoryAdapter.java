/*
 * Lists item categories as rows, each with a name and a remote image, and opens a GroupFragment
 * for the tapped category. The category is handed over as a Gson JSON string, so the receiving
 * fragment gets serialized data rather than the list object itself.
 */
package com.telrotor.optp.app.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.telrotor.optp.app.Fragments.BaseFragment;
import com.telrotor.optp.app.Fragments.GroupFragment;
import com.telrotor.optp.app.Model.ItemCategory;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Util.BoldTextView;

import java.util.List;

public class ItemCategoryAdapter extends RecyclerView.Adapter<ItemCategoryAdapter.Holder> {

    Context context;
    List<ItemCategory> menuList;
    BaseFragment.FragmentNavigation fragmentNavigation;

    public ItemCategoryAdapter(Context context, List<ItemCategory> menuList, BaseFragment.FragmentNavigation fragmentNavigation) {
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
        holder.tv.setText(menuList.get(position).getCategoryName());
        // The image URL is the fixed upload base with the category's media path appended, so a
        // path a/b.png becomes .../cms/Uploads/a/b.png.
        String imageurl="https://images.example/cms/Uploads/"+menuList.get(position).getAPPMediaPath();
        // Glide loads asynchronously into the recycled ImageView. dontTransform skips Glide's
        // transformations, and SOURCE caches the original downloaded data on disk.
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

        BoldTextView tv;
        ImageView imv;

        public Holder(View itemView) {
            super(itemView);
            tv=itemView.findViewById(R.id.menuTv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition reads the row's current position at click time rather
                    // than the position it was bound with.
                    ItemCategory itemCategory=menuList.get(getAdapterPosition());
                    String jsonString = new Gson().toJson(itemCategory);
                    fragmentNavigation.pushFragment(GroupFragment.newInstance(1,jsonString));
                }
            });
            imv=itemView.findViewById(R.id.categoryImv);

        }
    }
}
