/*
 * Shows the cart's order lines in a list whose footer holds the total, a struck-through
 * pre-discount amount and a voucher row, and leads on to checkout, login or the parent screen. The
 * list adapter gets the footer's price view and this activity as its listener, and
 * onTotalPriceUpdate is where the total is stored and any voucher is applied. A voucher code typed
 * into a dialog is looked up through the voucher API. The reply is accepted only if the current
 * total reaches its minimum, and is then kept in the static voucherModel and shown. Cart contents
 * live in Storage.orderDetailList, which other screens share.
 */
package com.telrotor.optp.app.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.telrotor.optp.app.Adapter.CartLvAdapter;
import com.telrotor.optp.app.Fragments.DealsDetailFragment;
import com.telrotor.optp.app.Model.AdapterListener;
import com.telrotor.optp.app.Model.VoucherModel;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Storage;
import com.telrotor.optp.app.Util.AccountSharedPref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartActivity extends AppCompatActivity implements AdapterListener {

    TextView price, checkoutTv, discount;
    ImageView leftBackIcon;
    RelativeLayout addMoreItem;
    CartLvAdapter adapter;
    private ProgressDialog dialog;
    private TextView inputVoucher;
    private TextView removeVoucher;
    /**
     * Static, so an applied voucher outlives this activity instance; onCreate calls showVoucher to
     * restore its label, and removeVoucher is the only place here that clears it.
     */
    public static VoucherModel voucherModel;
    /**
     * Last total reported through onTotalPriceUpdate, before any discount. It stays 0 until that
     * first call, so voucher minimum checks compare against 0 until then.
     */
    private int totalPrice = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        leftBackIcon = findViewById (R.id.left_menu_back);
        leftBackIcon.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        checkoutTv = findViewById (R.id.cart_checkout_tv);
        checkoutTv.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {

                AccountSharedPref.getIntance (CartActivity.this);
                // Checkout needs a login status of "1"; otherwise the login screen opens and this
                // activity stays underneath it.
                if (AccountSharedPref.getLogin_status ().equals ("1")) {
                    if (Storage.orderDetailList.size () != 0) {
                        // The voucher checked here is the one held by DealsDetailFragment. With a
                        // total of 200 and its minimum at 300, a toast is shown and the cart stays
                        // open.
                        if (DealsDetailFragment.voucherModel != null && totalPrice < DealsDetailFragment.voucherModel.getMinAmount()) {
                            Toast.makeText(CartActivity.this, "Min. amount to avail the offer is Rs "+ DealsDetailFragment.voucherModel.getMinAmount(), Toast.LENGTH_LONG).show();
                        }else {
                            startActivity (new Intent (CartActivity.this, CheckOutActivity.class));
                            // Finishing removes the cart from the back stack once checkout has
                            // started.
                            finish();
                        }
                    } else {
                        Toast.makeText (CartActivity.this, "Cart is empty, Add Item in Cart", Toast.LENGTH_SHORT).show ();
                        Intent intent = new Intent (CartActivity.this, ParentAcitivity.class);
                        // CLEAR_TOP brings an existing ParentAcitivity instance forward and drops
                        // the activities above it in the task, this cart included.
                        intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity (intent);
                    }

                } else {
                    startActivity (new Intent (CartActivity.this, LoginActivity.class));
                }

            }
        });

        ListView itemLv = findViewById (R.id.cart_lv);
        // Inflated with no parent because it is added below as a list footer, after which it
        // scrolls with the items.
        View bottomRowLayout = LayoutInflater.from (CartActivity.this).inflate (R.layout.bottom_cart_total_price_layout, null);
        price = bottomRowLayout.findViewById (R.id.cart_price_tv);
        discount = bottomRowLayout.findViewById (R.id.discount);
        // When DealsDetailFragment holds a voucher, the voucher row is hidden, so no second code
        // can be entered on this screen.
        if (DealsDetailFragment.voucherModel != null) {
            bottomRowLayout.findViewById (R.id.voucherContainer).setVisibility (View.GONE);
        }

        // The strike-through marks the discount view as the old, undiscounted total whenever a
        // voucher is shown.
        discount.setPaintFlags (discount.getPaintFlags () | Paint.STRIKE_THRU_TEXT_FLAG);

        inputVoucher = bottomRowLayout.findViewById (R.id.inputVoucher);
        removeVoucher = bottomRowLayout.findViewById (R.id.removeVoucher);
        showVoucher();
        removeVoucher.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                removeVoucher();
            }
        });
        inputVoucher.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // An applied voucher must be removed first before another code can be entered.
                if (voucherModel == null) {
                    getVoucher ();
                }
            }
        });
        addMoreItem = bottomRowLayout.findViewById (R.id.add_more_item);
        addMoreItem.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent (CartActivity.this, ParentAcitivity.class);
                intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity (intent);
            }
        });

        itemLv.addFooterView (bottomRowLayout);
        // Copies whatever text the price view holds at this moment, before the adapter is
        // attached.
        Storage.total_price = price.getText ().toString ();
        itemLv.setDivider (null);
        // The adapter gets the footer's price view and, through setListener, this activity, whose
        // AdapterListener methods below it can call.
        adapter = new CartLvAdapter (CartActivity.this, Storage.orderDetailList, price);
        adapter.setListener(this);
        itemLv.setAdapter (adapter);
        adapter.notifyDataSetChanged ();
    }

    /**
     * The dialog is not cancelable, so it closes only through Submit or Cancel. Submit passes the
     * typed text, even when empty, straight to fetchVoucherDetail.
     */
    private void getVoucher() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder (CartActivity.this);
        alertDialogBuilder.setTitle ("Please input voucher");
        alertDialogBuilder.setCancelable (false);
        View v = LayoutInflater.from (CartActivity.this).inflate (R.layout.dialog_input, null);
        final EditText input = v.findViewById (R.id.editText);
        alertDialogBuilder.setView (v);
        alertDialogBuilder.setPositiveButton ("Submit", new DialogInterface.OnClickListener () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fetchVoucherDetail (input.getText ().toString ());

            }
        });
        alertDialogBuilder.setNegativeButton ("Cancel",
                new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel ();
                    }
                });
        alertDialogBuilder.show ();
    }

    /**
     * Looks the code up together with the registered phone number. The progress dialog stays until
     * one of the two callbacks dismisses it.
     */
    private void fetchVoucherDetail(String voucherCode) {
        dialog = new ProgressDialog(CartActivity.this);
        dialog.setMessage("Please wait...");
        dialog.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonElement> call = apiInterface.getVoucherDetail("Code", voucherCode,
                "2", AccountSharedPref.getReg_phone());
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                dialog.dismiss();
                // Defaults to the generic message, so an empty GetVoucher array or a JSONException
                // still reports failure and reopens the input dialog.
                String errorMsg = "Invalid Voucher";
                try {
                    JSONObject myObj = new JSONObject(String.valueOf(response.body()));
                    if(myObj.has("GetVoucher")) {
                        JSONArray jsonArray = myObj.getJSONArray("GetVoucher");
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            VoucherModel model = new VoucherModel();
                            model.setTitle(jsonObject.getString("VoucherCode"));
                            // IsAmount is stored through the boolean overload of setAmount. A
                            // non-zero VoucherAmount then sets the fixed amount; otherwise
                            // VoucherPercentage is read.
                            model.setAmount(jsonObject.getBoolean("IsAmount"));
                            if (!jsonObject.isNull("VoucherAmount") && jsonObject.getDouble("VoucherAmount") != 0) {
                                model.setAmount(jsonObject.getDouble("VoucherAmount"));
                            } else {
                                model.setPercentage(jsonObject.getDouble("VoucherPercentage"));
                            }
                            model.setMinAmount(jsonObject.getDouble("MinAmount"));
                            // Example: a total of 250 with MinAmount 300 leaves the voucher
                            // unapplied and reports the minimum. A total of 300 or more stores the
                            // voucher and clears the message.
                            if(totalPrice < model.getMinAmount()) {
                                errorMsg = "Min. amount to avail this voucher is Rs "+model.getMinAmount();
                            }else{
                                voucherModel = model;
                                showVoucher();
                                errorMsg = null;
                            }
                        }
                    } else {
                        // Without GetVoucher, the server's own message is shown. If Response is
                        // missing too, the JSONException leaves the default text in place.
                        errorMsg = myObj.getJSONObject("Response").getString("Message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(errorMsg != null) {
                    Toast.makeText(CartActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    // Every failure reopens the input dialog so another code can be tried.
                    getVoucher();
                }else{
                    // Re-runs the total update with the stored total so the new voucher's discount
                    // appears at once.
                    onTotalPriceUpdate(totalPrice);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(CartActivity.this, "Unable to process your request...", Toast.LENGTH_SHORT).show();
                getVoucher();
            }
        });
    }

    /**
     * Updates the row only when a voucher exists; removeVoucher does the reverse.
     */
    private void showVoucher() {
        if(voucherModel != null) {
            removeVoucher.setVisibility (View.VISIBLE);
            inputVoucher.setText ("Voucher: "+voucherModel.getTitle());
            inputVoucher.setTextColor (getResources().getColor(R.color.black));

        }
    }
    /**
     * Restores the prompt text and color and clears the static voucher. It does not recompute the
     * totals; that happens on the next onTotalPriceUpdate.
     */
    private void removeVoucher() {
        removeVoucher.setVisibility (View.GONE);
        inputVoucher.setText (R.string.do_you_have_a_voucher);
        inputVoucher.setTextColor (getResources().getColor(R.color.red));
        voucherModel = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void totalAddonPrice(int addonPrice) {

    }

    @Override
    public void onTotalPriceUpdate(int totalPrice) {
        this.totalPrice = totalPrice;
        if(voucherModel != null) {
            if(totalPrice < voucherModel.getMinAmount()) {
                // removeVoucher() clears voucherModel, so keep the minimum for the message
                double minAmount = voucherModel.getMinAmount();
                removeVoucher();
                Toast.makeText(CartActivity.this, "Min. amount to avail this voucher is Rs "+minAmount, Toast.LENGTH_LONG).show();
            }else {
                discount.setText(totalPrice + "");
                discount.setVisibility(View.VISIBLE);
                totalPrice -= voucherModel.getVoucherAmount(totalPrice);
            }
        } else {
            discount.setVisibility(View.GONE);
        }
        // The parameter is shown here, not the field, so the field keeps the pre-discount total.
        price.setText(totalPrice+"");
    }
}
