/*
 * Shows each cart entry, either a single item with its add-ons or a combo made of several items,
 * and works out both the row price and the price of the whole cart. Each getView call inflates a
 * fresh row, fills it from the OrderDetail at that position, wires its delete button, then
 * recomputes the cart total from every entry and hands it to the AdapterListener. Deleting removes
 * the entry from the shared list and calls notifyDataSetChanged, which redraws the rows and so
 * rebuilds the total. Combo entries are those with a non-zero combo amount; the others read only
 * their first OrderDetailItem.
 */
package com.telrotor.optp.app.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telrotor.optp.app.Fragments.DealsDetailFragment;
import com.telrotor.optp.app.Model.AdapterListener;
import com.telrotor.optp.app.Model.ItemAdOn;
import com.telrotor.optp.app.Model.OrderDetail;
import com.telrotor.optp.app.Model.OrderDetailItem;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Storage;

import java.util.ArrayList;
import java.util.List;

public class CartLvAdapter extends ArrayAdapter {
    Context context;
    TextView priceTotal;
    List<OrderDetail> orderDetailList;
    private AdapterListener listener;
    /**
     * Reset to zero in each getView and rebuilt over the whole list, so it is not a running sum
     * across calls.
     */
    int totalPrice = 0;

    /**
     * The parent gets no list, so rows and count come only from orderDetailList through the
     * getCount and getView overrides.
     */
    public CartLvAdapter(@NonNull Context context, List<OrderDetail> orderDetailList, TextView priceTotal) {
        super(context, R.layout.cart_lv_item);
        this.context = context;
        this.orderDetailList = orderDetailList;
        this.priceTotal = priceTotal;
    }

    /**
     * Follows the list size directly, so a removal by the delete button shows on the next
     * notifyDataSetChanged.
     */
    @Override
    public int getCount() {
        return orderDetailList.size();
    }

    public void setListener(AdapterListener mlistener) {
        this.listener = mlistener;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call and convertView is dropped, so no recycled state
        // needs resetting.
        convertView = LayoutInflater.from(context).inflate(R.layout.cart_lv_item, null);
        totalPrice = 0;
        final TextView title = convertView.findViewById(R.id.cart_lv_item_title);
        ImageView iv = convertView.findViewById(R.id.cart_lv_item_iv);
       TextView doubleTaxTv = convertView.findViewById(R.id.cart_lv_doubleTax);
        LinearLayout deleteLl = convertView.findViewById(R.id.deleteCartL);
        TextView price = convertView.findViewById(R.id.cart_lv_item_price_tv);
        TextView label1 = convertView.findViewById(R.id.cart_lv_item_label1);
        TextView qty = convertView.findViewById(R.id.cart_lv_item_qty);
        TextView discountPrice = convertView.findViewById(R.id.discount);
        // The double-tax flag is a string compared case-sensitively with "true"; any other value
        // hides the label.
        if(orderDetailList.get(position).isDoubleTax().equals("true")){
            doubleTaxTv.setVisibility(View.VISIBLE);
        }else {
            doubleTaxTv.setVisibility(View.GONE);
        }
        // Only deals hide the quantity label; because every row is freshly inflated, it starts
        // visible for all other entries.
        if(orderDetailList.get(position).isDeal()){
            qty.setVisibility(View.GONE);
        }
        Glide.with(context).load("https://shop.example/cms/Uploads/" + orderDetailList.get(position).getImage())
                .dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv);
        OrderDetailItem orderDetailItem = null;
        int addOnTotal;
        // A zero combo amount marks a single item; its detail is the first OrderDetailItem, which
        // must exist.
        if (orderDetailList.get(position).getComboAmount() == 0) {
            orderDetailItem = orderDetailList.get(position).getOrderDetailItem().get(0);
            title.setText(orderDetailItem.getItemName());
            qty.setText("X" + orderDetailItem.getQuantitySelected());
            String adonname = "";
            int mainPrice = 0;
            // The fraction is dropped after the multiply, as in the cart total. For example,
            // 349.5 × 2 gives 699.
            mainPrice = (int) (orderDetailList.get(position).getPrice() * orderDetailItem.getQuantitySelected());
            addOnTotal = 0;
            // Only checked add-ons count, each as quantity times unit price, and each adds one
            // line to the label. For example, checked add-ons of 1 at 30 and 2 at 20 add 70 to
            // mainPrice.
            for (int i = 0; i < orderDetailItem.getItemAdonsList().size(); i++) {
                if (orderDetailItem.getItemAdonsList().get(i).isChecked()) {
                    adonname = adonname + "" + (orderDetailItem.getItemAdonsList().get(i)).getAddOnName() + " X " + (orderDetailItem.getItemAdonsList().get(i)).getAdOnQty() + "\n";
                    addOnTotal = addOnTotal + orderDetailItem.getItemAdonsList().get(i).getAdOnQty() * orderDetailItem.getItemAdonsList().get(i).getPrice();
                }
            }
            int pricet = addOnTotal + mainPrice;
            // With no checked add-on the label falls back to the item name and its quantity.
            if (!adonname.equals("")) {
                label1.setText(adonname);
            } else {
                label1.setText(orderDetailItem.getItemName() + " X " + orderDetailItem.getQuantitySelected());
            }
            // The combo amount is zero in this branch, so the shown price is the item price plus
            // add-ons.
            int pricetmp = pricet + orderDetailList.get(position).getComboAmount();

           if(orderDetailList.get(position).isDoubleTax().equals("true")){
           }

            price.setText("" + pricetmp);

        } else {
            String adonName = "";
            // Builds the label by prepending, so the last item comes first, each item line sits
            // above its own add-ons, and add-ons appear in reverse order. Item quantities are
            // multiplied by the combo quantity: 2 per combo and 3 combos shows X 6.
            for (int j = 0; j < orderDetailList.get(position).getOrderDetailItem().size(); j++) {
                orderDetailItem = orderDetailList.get(position).getOrderDetailItem().get(j);
                title.setText(orderDetailList.get(position).getComboname());
                for (int i = 0; i < orderDetailItem.getItemAdonsList().size(); i++) {
                    if (orderDetailItem.getItemAdonsList().get(i).isChecked()) {
                        adonName = "\t" + orderDetailItem.getItemAdonsList().get(i).getAddOnName() + " X " + (orderDetailItem.getItemAdonsList().get(i)).getAdOnQty() + "\n" + adonName;
                    }
                }
                adonName = orderDetailItem.getItemName() + " X " + (orderDetailItem.getQuantitySelected() * orderDetailList.get(position).getQty()) + "\n" + adonName;
            }
            label1.setText(adonName);
            qty.setText("X" + orderDetailList.get(position).getQty());
            int addOnPrize = 0;
            // Per item, checked add-ons and the item's own price are summed; the int cast after
            // each double addition drops any fraction item by item.
            for (int k = 0; k < orderDetailList.get(position).getOrderDetailItem().size(); k++) {
                orderDetailItem = orderDetailList.get(position).getOrderDetailItem().get(k);
                for (int i = 0; i < orderDetailItem.getItemAdonsList().size(); i++) {
                    if (orderDetailItem.getItemAdonsList().get(i).isChecked()) {
                        addOnPrize = addOnPrize + orderDetailItem.getItemAdonsList().get(i).getAdOnQty() * orderDetailItem.getItemAdonsList().get(i).getPrice();
                    }
                }
                if (orderDetailItem.getPrice() != 0) {
                    addOnPrize = (int) ((double) addOnPrize + orderDetailItem.getPrice());
                }

            }
            // Add-ons, item prices and combo amount are multiplied by the combo count; for more
            // than one combo, addOnTotal is then taken back once per extra combo. For example,
            // add-ons 50, combo amount 500, quantity 3 and addOnTotal 50 give 550 × 3 = 1650,
            // minus 2 × 50, so 1550.
            addOnPrize = (addOnPrize + orderDetailList.get(position).getComboAmount()) * (orderDetailList.get(position).getQty());

            if(orderDetailList.get(position).isDoubleTax().equals("true")){
            }

            if (orderDetailList.get(position).getQty() > 1) {
                addOnPrize = addOnPrize - ((orderDetailList.get(position).getQty() - 1) * orderDetailList.get(position).getAddOnTotal());
            }
            price.setText("" + addOnPrize);
            // Hidden and struck through by default; shown with the unfiltered price only when the
            // entry has a non-zero discount.
            discountPrice.setVisibility(View.GONE);
            discountPrice.setPaintFlags(discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (orderDetailList.get(position).getDiscount() != 0) {
                discountPrice.setVisibility(View.VISIBLE);
                discountPrice.setText("" + orderDetailList.get(position).getNonFilterPrice());
            }
        }
        // Captured as final so the click handler can read the last detail item set above.
        final OrderDetailItem finalOrderDetailItem = orderDetailItem;

        deleteLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only combo entries can match the voucher held on DealsDetailFragment, so single
                // items skip that check.
                if (orderDetailList.get(position).getComboAmount() != 0) {

                    // Removing the deal that the voucher applies to also drops the voucher
                    if (DealsDetailFragment.voucherModel != null && orderDetailList.get(position).getComboId().equalsIgnoreCase(DealsDetailFragment.voucherModel.getProductID())) {
                        DealsDetailFragment.voucherModel = null;
                        Storage.getIntance(context).setPromoItem("");
                    }

                    // Removing the last entry leaves no row to draw, so getView never runs to
                    // rebuild the total; the listener is told 0 directly. With more entries left,
                    // notifyDataSetChanged redraws and the total is rebuilt.
                    if (orderDetailList.size() == 1) {
                        int qtySelected = finalOrderDetailItem.getQuantitySelected();
                        int prize = orderDetailList.get(position).getComboAmount();
                        orderDetailList.remove(orderDetailList.get(position));
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onTotalPriceUpdate(0);
                        }
                    } else {
                        orderDetailList.remove(orderDetailList.get(position));
                        notifyDataSetChanged();
                    }
                } else {
                    if (orderDetailList.size() == 1) {
                        int qtySelected = finalOrderDetailItem.getQuantitySelected();
                        int prize = (int) orderDetailList.get(position).getPrice();
                        totalPrice = totalPrice - (qtySelected * prize);
                        orderDetailList.remove(orderDetailList.get(position));
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onTotalPriceUpdate(0);
                        }
                    } else {
                        orderDetailList.remove(orderDetailList.get(position));
                        notifyDataSetChanged();
                    }
                }
            }
        });
        // Recomputes the whole cart on every row draw by the row rules: a combo is its summed
        // items plus combo amount, times quantity, minus addOnTotal per extra combo; a single item
        // is quantity times price plus its checked add-ons.
        for (int i = 0; i < orderDetailList.size(); i++) {
            if (orderDetailList.get(i).getComboAmount() != 0) {
                int comboPrice = 0;
                for (int k = 0; k < orderDetailList.get(i).getOrderDetailItem().size(); k++) {
                    orderDetailItem = orderDetailList.get(i).getOrderDetailItem().get(k);
                    for (int j = 0; j < orderDetailItem.getItemAdonsList().size(); j++) {
                        if (orderDetailItem.getItemAdonsList().get(j).isChecked())
                            comboPrice = comboPrice + orderDetailItem.getItemAdonsList().get(j).getAdOnQty() * orderDetailItem.getItemAdonsList().get(j).getPrice();
                    }
                    if (orderDetailItem.getPrice() != 0) {
                        comboPrice = (int) ((double) comboPrice + orderDetailItem.getPrice());
                    }
                }
                comboPrice = comboPrice + orderDetailList.get(i).getComboAmount();
                comboPrice = comboPrice * orderDetailList.get(i).getQty();
                if (orderDetailList.get(i).getQty() > 1)
                    comboPrice = comboPrice - ((orderDetailList.get(i).getQty() - 1) * orderDetailList.get(i).getAddOnTotal());
                totalPrice = totalPrice + comboPrice;
            } else {
                List<ItemAdOn> itemAdonList = new ArrayList<>();
                itemAdonList = orderDetailList.get(i).getOrderDetailItem().get(0).getItemAdonsList();
                if (itemAdonList.size() != 0) {
                    // The cast truncates after adding the double product to the running total. For
                    // example, 500 plus 2 × 149.75 gives 799.5, stored as 799.
                    totalPrice = (int) (totalPrice +
                            (orderDetailList.get(i).getOrderDetailItem().get(0).getQuantitySelected() *
                                    orderDetailList.get(i).getPrice()));
                    for (int l = 0; l < itemAdonList.size(); l++) {
                        if (itemAdonList.get(l).isChecked())
                            totalPrice = totalPrice + itemAdonList.get(l).getAdOnQty() * itemAdonList.get(l).getPrice();
                    }
                } else {
                    // Same base amount as above, for an item with no add-ons.
                    totalPrice = (int) (totalPrice +
                            (orderDetailList.get(i).getOrderDetailItem().get(0).getQuantitySelected() *
                                    orderDetailList.get(i).getPrice()));
                }
            }
            Log.d("alretinh", "total   " + totalPrice);
        }
        // Without a listener the computed total is reported nowhere.
        if (listener != null) {
            listener.onTotalPriceUpdate(totalPrice);

        }
        // Copies into Storage whatever text the total view holds at this point.
        Storage.total_price = priceTotal.getText().toString();
        return convertView;
    }
}
