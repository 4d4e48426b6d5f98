/*
 * Shows one row per group id in menuListStr and labels each with the group name of the
 * ItemCategoryList whose item group id matches it as text. Tapping a row finds that same matching
 * entry, serializes it to JSON with Gson and pushes a SubCategoryFragment built from it through
 * the shared fragment navigation. menuList is only searched and never indexed by row position, so
 * the two lists can differ in length and order.
 */
package com.telrotor.optp.app.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.telrotor.optp.app.Fragments.BaseFragment;
import com.telrotor.optp.app.Fragments.SubCategoryFragment;
import com.telrotor.optp.app.Model.ItemCategoryList;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Util.BoldTextView;

import java.util.List;

public class GroupingAdapter  extends RecyclerView.Adapter<GroupingAdapter.Holder> {

    Context context;
    /**
     * Group ids as strings; their count sets the row count.
     */
    List<String> menuListStr;
    List<ItemCategoryList> menuList;
    BaseFragment.FragmentNavigation fragmentNavigation;

    public GroupingAdapter(Context context, List<String> menuListStr, List<ItemCategoryList> menuList, BaseFragment.FragmentNavigation fragmentNavigation) {
        this.context=context;
        this.menuList=menuList;
        this.menuListStr=menuListStr;
        this.fragmentNavigation=fragmentNavigation;
    }



    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_group, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.tv.setVisibility(View.VISIBLE);
        // Linear scan with no early exit, so when several entries share the id the last one's name
        // is shown; for example, "7" matches an entry whose getItemGroupId() is 7.
        for(int j=0; j<menuList.size();j++){
            if(String.valueOf(menuList.get(j).getItemGroupId()).equals(menuListStr.get(position))){
                holder.tv.setText(menuList.get(j).getGroupName());
            }
        }
       

    }

    @Override
    public int getItemCount() {
        return menuListStr.size();
    }

    class Holder extends RecyclerView.ViewHolder{

        BoldTextView tv;

        public Holder(View itemView) {
            super(itemView);
            tv=itemView.findViewById(R.id.menuTv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Stays 0 when nothing matches, so the first entry in menuList is opened; as
                    // in binding, the last match wins.
                    int index=0;
                    for(int j=0; j<menuList.size();j++){
                        if(String.valueOf(menuList.get(j).getItemGroupId()).equals(menuListStr.get(getAdapterPosition()))){
                            index=j;
                        }
                    }
                    ItemCategoryList itemCategoryList=menuList.get(index);
                    String jsonString = new Gson().toJson(itemCategoryList);
                    fragmentNavigation.pushFragment(SubCategoryFragment.newInstance(2,jsonString));
                }
            });
        }
    }
}
