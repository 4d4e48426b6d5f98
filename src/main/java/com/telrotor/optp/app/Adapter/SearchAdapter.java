/*
 * Shows a list of Areas that narrows as the user types a query. Two references share the work:
 * filterArray always points at the full list given to the constructor, while the filter swaps
 * itemArray for the current matches. getCount and getView read only itemArray. Each filter result
 * is also stored in ManualAddAddressActivity.areaList, so that field tracks whatever the list is
 * showing.
 */
package com.telrotor.optp.app.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.telrotor.optp.app.Activity.ManualAddAddressActivity;
import com.telrotor.optp.app.Model.Areas;
import com.telrotor.optp.app.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends ArrayAdapter{

    Context context;
    /**
     * Both start as the same list object. Only itemArray is replaced later, so filterArray stays
     * the unfiltered source for every query.
     */
    List<Areas> itemArray,filterArray;

    public SearchAdapter(@NonNull Context context, List<Areas> itemArray) {
        super(context, R.layout.row_existing_location,itemArray);
        this.itemArray=itemArray;
        this.filterArray = itemArray;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Counts the current matches, not the full list, so the view shows only filtered rows.
        return itemArray.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults mResults = new FilterResults();
                // A null or empty query restores the full list, undoing any earlier narrowing.
                if(constraint == null || constraint.length() == 0){
                    mResults.count = filterArray.size();
                    mResults.values = filterArray;
                } else {

                    List<Areas> mList = new ArrayList<>();
                    mList.clear();

                    for(int i = 0; i < filterArray.size(); i++) {
                        // The match ignores case and looks for the query anywhere in the area
                        // name; for example "par" matches "North Park".
                        if (filterArray.get(i).getAreaName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            mList.add(filterArray.get(i));


                        }
                    }
                    mResults.count = mList.size();
                    mResults.values = mList;
                }
                return mResults;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The new list must be in place before notifyDataSetChanged, so that getCount and
                // getView see the matches when the view redraws.
                itemArray  = (ArrayList<Areas>)results.values;
                notifyDataSetChanged();
                ManualAddAddressActivity.areaList = itemArray;
            }
        };
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        Holder holder;
        if(convertView==null)
        {
            convertView= LayoutInflater.from(context).inflate(R.layout.row_existing_location,parent,false);
            holder=new Holder(convertView);
            // Storing the holder in the row's tag lets recycled rows skip findViewById.
            convertView.setTag(holder);
        }
        else
        {
            holder=(Holder) convertView.getTag();
        }

        holder.tv.setText(itemArray.get(position).getAreaName());
        return convertView;
    }


    class Holder
    {
        TextView tv;
        Holder(View view)
        {
            tv = view.findViewById(R.id.menuTv);
        }
    }
}
