/*
 * Binds past orders to rows that show the order id, the amount after an "Rs." prefix, the order
 * date and time, and one line per ordered item. getView reuses recycled row views and keeps their
 * TextView lookups in a Holder stored as the view tag, so each row view is inflated and searched
 * only once.
 */
package com.telrotor.optp.app.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrotor.optp.app.Model.History.OrderHistory;
import com.telrotor.optp.app.R;

import java.util.List;

public class OrderHistoryAdapter extends ArrayAdapter<OrderHistory> {
    List<OrderHistory> items;


    public OrderHistoryAdapter( @NonNull Context context, List<OrderHistory> items) {
        super(context, R.layout.row_order_history, items);
        this.items = items;
        this.context = context;


    }

    Context context;
    int total;
    TextView productPrice;
    public static String productPriceTotal;

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the layout parameters fit the
            // list, which adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_order_history, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);

        } else
            holder = (Holder) convertView.getTag();


        holder.orderId.setText(""+items.get(position).getOrderId());
        holder.orderAmount.setText("Rs."+items.get(position).getOrderAmount());
        holder.deliveryTime.setText(""+items.get(position).getOrderDateTime());

        // Builds one "quantity name" line per detail, each ending in a newline; an order with no
        // details shows empty text.
        String texxt = "";
        for(int i=0;i<items.get(position).getOrderDetail().size();i++){

            texxt = texxt+items.get(position).getOrderDetail().get(i).getQuantity()+" "+items.get(position).getOrderDetail().get(i).getItemName()+"\n";

        }
        holder.orderDetail.setText(texxt);

        return convertView;
    }

    /**
     * Caches the four TextViews of one row, so rebinding skips repeated findViewById calls.
     */
    class Holder {
        TextView orderId;
        TextView orderAmount;
        TextView deliveryTime;
        TextView orderDetail;


        Holder(View view) {
            orderId = view.findViewById(R.id.orderId);
            orderAmount = view.findViewById(R.id.orderAmount);
            deliveryTime = view.findViewById(R.id.orderDateTime);
            orderDetail = view.findViewById(R.id.orderDetail);


        }
    }

}
