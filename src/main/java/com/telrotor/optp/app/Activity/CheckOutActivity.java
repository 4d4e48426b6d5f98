/*
 * Runs the checkout screen: it reads the cart from the static Storage.orderDetailList, fetches the
 * city's tax rate and then the free-delivery offer, and only after both succeed computes the
 * totals that set orderPrice and the delivery fee. Tapping proceed turns the cart into indexed
 * OrderDetail form fields and posts them on a background AsyncTask; when the server answers with
 * code "200", the screen shows the thank-you screen for cash or opens online payment for card, and
 * the card result comes back through onActivityResult. A separate payment-type call decides
 * whether the card option is shown at all. The cash and card buttons flip isCashPayment, which
 * PlaceOrder reads when it sets PaymentTypeId.
 */
package com.telrotor.optp.app.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.telrotor.optp.app.Adapter.SearchAdapter;
import com.telrotor.optp.app.Fragments.DealsDetailFragment;
import com.telrotor.optp.app.Fragments.DealsFragment;
import com.telrotor.optp.app.Model.Areas;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Storage;
import com.telrotor.optp.app.Util.AccountSharedPref;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Keeps all checkout state in fields shared by the UI listeners and the network callbacks.
 * Retrofit delivers its callbacks on the main thread on Android, as does onPostExecute, so these
 * fields are written there. The exception is requestingParams, which PlaceOrder fills before the
 * background task reads it.
 */
public class CheckOutActivity extends AppCompatActivity {

    Spinner city;
    Spinner exitinglocation;
    ImageButton cashPayment;
    ImageButton ccPayment;
    ProgressDialog dialog;
    TextView deliveryFess;
    TextView deliveryTime;
    EditText instructionEdt;
    EditText alternateContactEdt;
    SearchAdapter searchAdapter;
    TextView selectedAddress;
    Button changeAddressBtn;
    Button proceedOrder;
    TextView proceeedOrder;
    LinearLayout addAddressLayout;
    LinearLayout currentAddressLayout;
    LinearLayout updateAddressLayout;
    TextView currentCity;
    TextView currentArea;
    TextView currentAddress;
    TextView submitAddress;
    TextView addNewAddress;
    String sector = "No Sector";
    ListView areaLvw;
    public static List<Areas> areaList;
    ListView updateAreaLvw;
    public static List<Areas> updateareaList;
    TextView subtotal;
    TextView doubleTaxTv;
    TextView totalPrice;
    TextView updateSubmitAddress;
    /**
     * Read from Storage in onCreate and passed to CalculateTax as text; a null Integer becomes the
     * string "null" there.
     */
    Integer selectedCityId;
    Integer selectedAreaId;
    String AreaId = "";
    Spinner updatecity;
    String updatesector;
    String CityId;
    String updateCityId;
    String updateAreaId = "";
    String addressID = "";
    AlertDialog alertDialog;
    TextView taxNo,disountTv, discountNoTv,taxValue;
    LinearLayout discountDoubleTaxL, doubletaxNoteL;
    /**
     * Starts as the stored delivery fee. calculateTotalPrice sets it to 0 when free delivery
     * applies, and PlaceOrder posts its value cast to int as DeliveryFees, so 99.9 is sent as 99.
     */
    double deliveryFeesDouble;
    String branchId;
    /**
     * The rate as a whole percentage, e.g. 16 for 16 %, taken from the tax call; it stays 0 until
     * CalculateTax succeeds.
     */
    double taxPercentage;
    /**
     * calculateTotalPrice overwrites this with the flag of each cart line in turn, so after the
     * loop it holds the last line's value.
     */
    String isDoubleTax= "false";
    /**
     * Set by checkPriceForFreeDelivery; with checkFreeDeliveryCharges it decides in
     * calculateTotalPrice whether the delivery fee is added.
     */
    boolean isActiveFreeDelivery = false;
    double checkFreeDeliveryCharges;


    /**
     * Cash is preselected. This flag picks the PaymentTypeId that is posted, and after a
     * successful order it picks between the thank-you screen and online payment.
     */
    private boolean isCashPayment = true;
    /**
     * This holds the rounded grand total from calculateTotalPrice and is passed to the payment and
     * thank-you screens. It stays 0 if the tax or free-delivery call never succeeds, and no order
     * is placed then.
     */
    private long orderPrice = 0;

    /**
     * Both are filled from the server's reply in onPostExecute and stay "-" until an order is
     * accepted.
     */
    private String orderID = "-";
    private String expDeliveryTime = "-";

    private String paymentError = "";
    View ccPaymentContainer;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        cashPayment = findViewById(R.id.cashPayment);
        ccPayment = findViewById(R.id.ccPayment);

        selectedAddress = findViewById(R.id.selectedAddress);
        changeAddressBtn = findViewById(R.id.changeAddressBtn);
        // Changing the address throws the cart away, so the user is asked first; only OK goes on
        // to the address screen.
        changeAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSharedPref.getIntance(CheckOutActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckOutActivity.this);
                builder.setTitle("Warning");
                builder.setMessage("All your items from your cart will be removed.");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empties the shared cart and both deal vouchers before this screen
                        // closes, so the address screen starts from an empty order.
                        Storage.orderDetailList = new ArrayList<>();
                        DealsDetailFragment.voucherModel = null;
                        DealsFragment.voucherModel = null;
                        startActivity(new Intent(CheckOutActivity.this, ChangeAddressActivity.class));
                        finish();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog = builder.create();
                builder.show();

            }
        });
        // Hidden until GetPaymentTypes reports a card payment type; if that call fails, cash stays
        // the only visible choice.
        ccPaymentContainer = findViewById(R.id.ccPaymentContainer);
        ccPaymentContainer.setVisibility(View.GONE);

        // Runs alongside the tax request started at the end of onCreate; neither waits for the
        // other.
        GetPaymentTypes();

        cashPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCashPayment = true;
                cashPayment.setImageResource(R.drawable.background_cash_payment_selected);
                ccPayment.setImageResource(R.drawable.background_cc_payment);
            }
        });
        ccPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCashPayment = false;
                cashPayment.setImageResource(R.drawable.background_cash_payment);
                ccPayment.setImageResource(R.drawable.background_cc_payment_selected);
            }
        });
        findViewById(R.id.left_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        taxNo = findViewById(R.id.taxNoTv);
        taxValue = findViewById(R.id.taxTv);
        doubleTaxTv = findViewById(R.id.doubleTaxTv);
        discountDoubleTaxL = findViewById(R.id.disountDoubleTaxL);
        doubletaxNoteL = findViewById(R.id.doubleTaxNoteL);

        discountNoTv = findViewById(R.id.discountNoTv);
        disountTv = findViewById(R.id.discountTv);

        instructionEdt = findViewById(R.id.instructionEdt);
        alternateContactEdt = findViewById(R.id.alternateContactEdt);

        proceeedOrder = findViewById(R.id.proceedOrderTv);
        proceeedOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fee to post and the amount to pay are known only once the totals are in.
                if (orderPrice != 0) {
                    PlaceOrder();
                }
            }
        });

        deliveryTime = findViewById(R.id.deliveryTimeTv);
        deliveryFess = findViewById(R.id.deliveryfeesTv);
        subtotal = findViewById(R.id.subtotalTv);
        totalPrice = findViewById(R.id.totalTv);

        // Storage must be bound to a context before its getters are read below.
        Storage.getIntance(CheckOutActivity.this);
        selectedCityId = Storage.getCity_id();
        selectedAreaId = Storage.getArea_id();
        selectedAddress.setText(Storage.getLastsaveAddressForHome() + "");


        // Closed by either callback of CalculateTax, so it may disappear before the free-delivery
        // call and the totals finish.
        showDialog("Loading...");
        deliveryFeesDouble = Storage.getDelivery_Fees();

        branchId = String.valueOf(Storage.getBranch_id());
        // Starts the chain CalculateTax, then checkPriceForFreeDelivery, then calculateTotalPrice,
        // which ends by setting orderPrice and unlocking the proceed button.
        CalculateTax(selectedCityId+"");

    }

    /**
     * Flattens the cart into form fields named like "OrderDetail[n][Field]" and adds the
     * order-level fields. It then copies everything into requestingParams and starts
     * PlaceOrderAsync. Because postParam is a HashMap, the fields are posted in no fixed order;
     * they are matched only by their indexed names.
     */
    private void PlaceOrder() {
        AccountSharedPref.getIntance(CheckOutActivity.this);

        Map<String, String> postParam = new HashMap<>();

        // Runs across all cart lines: a combo with three items takes indexes 0, 1 and 2, and a
        // plain item after it takes index 3.
        int count = 0;

        for (int i = 0; i < Storage.orderDetailList.size(); i++) {

            if (Storage.orderDetailList.get(i).getComboAmount() != 0){
                // Combos send one order line per contained item
                for(int j = 0; j < Storage.orderDetailList.get(i).getOrderDetailItem().size(); j++){

                    postParam.put("OrderDetail[" + (count) + "][ComboUniqueId]", Storage.orderDetailList.get(i).getCombouniqueId() + "");
                    postParam.put("OrderDetail[" + (count) + "][ComboId]", Storage.orderDetailList.get(i).getComboId() + "");
                    postParam.put("OrderDetail[" + (count) + "][RedeemPoint]", "0");
                    // Every item row of a combo repeats the combo's whole amount, its unit price
                    // times its quantity, e.g. 800 × 2 = "1600".
                    postParam.put("OrderDetail[" + (count) + "][ComboAmount]", Storage.orderDetailList.get(i).getNonFilterPrice() * Storage.orderDetailList.get(i).getQty() + "");
                    postParam.put("OrderDetail[" + (count) + "][ComboQuantity]", Storage.orderDetailList.get(i).getQty() + "");
                    postParam.put("OrderDetail[" + (count) + "][Price]", Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getNonFilterPrice() + "");
                    postParam.put("OrderDetail[" + (count) + "][ItemId]", Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getItemId() + "");
                    postParam.put("OrderDetail[" + (count) + "][ComboDiscountCode]", Storage.orderDetailList.get(i).getComboDiscountCode() +"");
                    postParam.put("OrderDetail[" + (count) + "][Quantity]", Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getQuantitySelected() + "");
                    // The item total is scaled by the combo's quantity, since each combo copy
                    // contains the item.
                    postParam.put("OrderDetail[" + (count) + "][TotalPrice]", (Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getTotalNonFilterPrice() * Storage.orderDetailList.get(i).getQty())+ "");
                    postParam.put("OrderDetail[" + (count) + "][ComboGroupId]", Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getComboGroupId() + "");
                    postParam.put("OrderDetail[" + (count) + "][name]", Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getItemName() + "");
                    postParam.put("OrderDetail[" + (count) + "][OfferId]", "0");

                    // k is the add-on's position in the full list, so unchecked add-ons leave
                    // gaps: checked add-ons at positions 0 and 2 are sent as ItemAddOnsArr[0] and
                    // ItemAddOnsArr[2].
                    for (int k = 0; k < Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getItemAdonsList().size(); k++) {

                        if(Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getItemAdonsList().get(k).isChecked()){
                            postParam.put("OrderDetail[" + (count) + "][ItemAddOnsArr][" + k + "][AddonId]", Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getItemAdonsList().get(k).getAddOnId() + "");
                            postParam.put("OrderDetail[" + (count) + "][ItemAddOnsArr][" + k + "][name]", Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getItemAdonsList().get(k).getAddOnName() + "");
                            postParam.put("OrderDetail[" + (count) + "][ItemAddOnsArr][" + k + "][AddOnQty]", Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getItemAdonsList().get(k).getAdOnQty() + "");
                            postParam.put("OrderDetail[" + (count) + "][ItemAddOnsArr][" + k + "][AddOnTotalPrice]", (Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getItemAdonsList().get(k).getAdOnQty() * Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getItemAdonsList().get(k).getPrice().intValue()) + "");


                        }

                    }

                    count++;
                }

            } else {

                // A plain line is sent with an empty combo id and uses only the first entry of its
                // item list.
                postParam.put("OrderDetail[" + (count) + "][ComboUniqueId]", "");
                postParam.put("OrderDetail[" + (count) + "][ComboId]", Storage.orderDetailList.get(i).getComboId() + "");
                postParam.put("OrderDetail[" + (count) + "][RedeemPoint]", "0");
                postParam.put("OrderDetail[" + (count) + "][ComboAmount]", Storage.orderDetailList.get(i).getComboAmount() + "");
                postParam.put("OrderDetail[" + (count) + "][Price]", Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getNonFilterPrice() + "");
                postParam.put("OrderDetail[" + (count) + "][ItemId]", Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getItemId() + "");
                postParam.put("OrderDetail[" + (count) + "][Quantity]", Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getQuantitySelected() + "");
                postParam.put("OrderDetail[" + (count) + "][TotalPrice]", Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getTotalNonFilterPrice() + "");
                postParam.put("OrderDetail[" + (count) + "][ComboGroupId]", Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getComboGroupId() + "");
                postParam.put("OrderDetail[" + (count) + "][name]", Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getItemName() + "");
                postParam.put("OrderDetail[" + (count) + "][OfferId]", "0");

                for (int k = 0; k < Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getItemAdonsList().size(); k++) {

                    if(Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getItemAdonsList().get(k).isChecked()){
                        postParam.put("OrderDetail[" + (count) + "][ItemAddOnsArr][" + k + "][AddonId]", Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getItemAdonsList().get(k).getAddOnId() + "");
                        postParam.put("OrderDetail[" + (count) + "][ItemAddOnsArr][" + k + "][name]", Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getItemAdonsList().get(k).getAddOnName() + "");
                        postParam.put("OrderDetail[" + (count) + "][ItemAddOnsArr][" + k + "][AddOnQty]", Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getItemAdonsList().get(k).getAdOnQty() + "");
                        postParam.put("OrderDetail[" + (count) + "][ItemAddOnsArr][" + k + "][AddOnTotalPrice]", (Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getItemAdonsList().get(k).getAdOnQty() * Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getItemAdonsList().get(k).getPrice().intValue()) + "");
                    }

                }

                count++;
            }

        }



        // Stays "-" if the package lookup fails, and is sent inside appVersion as
        // "Android:<release>-OPTP:-".
        String appVersion = "-";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A cart voucher takes precedence and sends its title as the code; a deal voucher sends
        // only the promo flag; with neither, both keys are left out.
        if(CartActivity.voucherModel != null){

            postParam.put("IsPromoOffer","false");
            postParam.put("VoucherCode", CartActivity.voucherModel.getTitle());

        } else if(DealsDetailFragment.voucherModel != null){

            postParam.put("IsPromoOffer","true");
            postParam.put("VoucherCode", "");
        }

        postParam.put("BranchId", branchId);

        // 2 = cash, 1 = credit card
        postParam.put("PaymentTypeId",isCashPayment ? "2" : "1");
        // AccountSharedPref was bound to this context at the top of the method, before this static
        // getter is used.
        postParam.put("CustomerAccountId", AccountSharedPref.getReg_customerid());
        postParam.put("CustomerAddressId", Storage.getCustomer_address_id() + "");
        postParam.put("AdditionalContactNo", alternateContactEdt.getText().toString());
        postParam.put("AdvancedOrderTime", "");
        postParam.put("IsAdvancedOrder", "false");
        postParam.put("appVersion", "Android:" + Build.VERSION.RELEASE + "-OPTP:" + appVersion);
        postParam.put("OrderId", "0");
        postParam.put("ChannelId", "2");
        postParam.put("OrderTypeId", "1");
        // The fee as last set by calculateTotalPrice, which is 0 when free delivery applied.
        postParam.put("DeliveryFees", (int)deliveryFeesDouble+"");
        postParam.put("Comments", instructionEdt.getText().toString());
        postParam.put("SpecialInstructions", instructionEdt.getText().toString());

        // Filled here on the main thread and read by doInBackground; each new order replaces the
        // list.
        requestingParams = new ArrayList<NameValuePair>();

        for (String key : postParam.keySet()) {
            String name = key.toString();
            String value = postParam.get(key).toString();
            System.out.println(name + "=" + value);
            requestingParams.add(new BasicNameValuePair(name, value));
        }

        // The server base comes from the "optp.server" system property, with a fixed default when
        // it is unset.
        new PlaceOrderAsync().execute(System.getProperty("optp.server", "https://orders.example/") + "cms/api/OrderPlacement");


    }

    /**
     * Hands the accepted order's id and the rounded total to the payment screen; the request code
     * must match the one checked in onActivityResult.
     */
    private void proceedOnlinePayment(){
        Intent i = new Intent(CheckOutActivity.this, OnlinePaymentActivity.class);
        i.putExtra("orderID", orderID);
        i.putExtra("amount", orderPrice);
        startActivityForResult(i, 12345);
    }

    /**
     * Only the payment screen's request code is handled here. Any result other than RESULT_OK
     * sends the user to the main screen with FLAG_ACTIVITY_CLEAR_TOP, which removes the screens
     * above it if it is already on the stack.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 12345) {
            if (resultCode == RESULT_OK) {
                showThankYou();
            } else {
                // Payment not completed: go back to the main screen
                Intent intent = new Intent(this, ParentAcitivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Unlike the payment screen, which gets the amount as a long, this screen gets it as a String.
     */
    private void showThankYou() {
        Intent i = new Intent(CheckOutActivity.this, ThankYouActivity.class);
        i.putExtra("OrderId", orderID);
        i.putExtra("Amount", orderPrice + "");
        i.putExtra("Time", expDeliveryTime);
        startActivity(i);
    }


    /**
     * Written by PlaceOrder just before PlaceOrderAsync starts.
     */
    List<NameValuePair> requestingParams;

    /**
     * Posts requestingParams as a URL-encoded form and hands the raw reply text to onPostExecute,
     * which parses it on the main thread.
     */
    class PlaceOrderAsync extends AsyncTask<String, Void, String> {

        InputStream httpResponseStream = null;
        String jsonString = "";
        private ProgressDialog Dialog;

        @Override
        protected void onPreExecute() {
            // Cannot be cancelled, so the user cannot leave or resubmit until the reply arrives.
            this.Dialog = new ProgressDialog(CheckOutActivity.this);
            Dialog.setMessage("Please wait..");
            Dialog.setCancelable(false);
            this.Dialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {

            try {
                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(urls[0]);

                httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
                httppost.setEntity(new UrlEncodedFormEntity(requestingParams));

                // Any failure in the connection or in reading is only logged, and the method
                // returns whatever text was read, possibly "".
                HttpResponse httpResponse = httpclient.execute(httppost);
                HttpEntity entity = httpResponse.getEntity();
                httpResponseStream = entity.getContent();

                try {
                    // Reads the body as ISO-8859-1 with an 8-character buffer and appends each
                    // line plus "\n".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            httpResponseStream, "iso-8859-1"), 8);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        jsonString = jsonString + line + "\n";
                    }
                    httpResponseStream.close();
                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                }
            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection " + e.toString());
            }

            // Never null, because jsonString starts as "".
            return jsonString;
        }

        @Override
        protected void onPostExecute(String result) {
            this.Dialog.dismiss();
            try {
                // An empty or non-JSON reply throws JSONException here; the catch below only
                // prints it, so the dialog is gone but nothing else happens.
                final JSONObject jsonObject = new JSONObject(result.toString());

                // Code is compared as a string. Any other code only shows the server's Message,
                // and the cart stays intact so the user can try again.
                if (jsonObject.getJSONObject("Response").getString("Code").equals("200")) {
                    Toast.makeText(getApplicationContext(), "  " + jsonObject.getJSONObject("Response").getString("Message"), Toast.LENGTH_SHORT).show();
                    orderID = jsonObject.getJSONObject("Response").getString("OrderId");
                    expDeliveryTime = jsonObject.getJSONObject("Response").getString("ExpectedDeliveryMin");
                    // The cart and both vouchers are cleared as soon as the server accepts the
                    // order, before payment runs. A card order is therefore not rebuilt if payment
                    // fails.
                    Storage.orderDetailList = new ArrayList<>();
                    DealsDetailFragment.voucherModel = null;
                    CartActivity.voucherModel = null;

                    // Cash orders are complete at this point; card orders go on to the payment
                    // screen, and their result arrives in onActivityResult.
                    if (isCashPayment) {
                        showThankYou();
                        Storage.getIntance(CheckOutActivity.this);
                        Storage.setPromoItem("");

                    } else {
                        proceedOnlinePayment();
                    }


                } else {
                    Toast.makeText(getApplicationContext(), "  " + jsonObject.getJSONObject("Response").getString("Message"), Toast.LENGTH_SHORT).show();

                }



            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Decides whether the card option is visible by looking for
     * OnlinePaymentActivity.PAYMENT_TYPE_CARD among the PaymentTypeId values in the "Data" array.
     */
    private void GetPaymentTypes() {
        Call<JsonElement> eventCall = ApiClient.getClient().create(ApiInterface.class).GetPaymentTypes();
        eventCall.enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                boolean isCreditCardAvailable = false;

                try {
                    // A null body becomes the text "null", which fails to parse; the exception is
                    // caught and the card option ends up hidden.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));
                    if (jsonObject.has("Data")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            int typeId = jsonArray.getJSONObject(i).getInt("PaymentTypeId");
                            if (typeId == OnlinePaymentActivity.PAYMENT_TYPE_CARD) {
                                isCreditCardAvailable = true;
                            }

                            // Stops scanning at the first card entry; the remaining entries cannot
                            // change the result.
                            if (isCreditCardAvailable) {
                                break;
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }

                if (isCreditCardAvailable) {
                    ccPaymentContainer.setVisibility(View.VISIBLE);
                } else {
                    ccPaymentContainer.setVisibility(View.GONE);
                }
            }

            // On failure the container keeps the GONE state set in onCreate.
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {

            }
        });
    }

    /**
     * Asks for the tax of the given city id; the first TaxStatus entry's TaxPercentage becomes
     * taxPercentage.
     */
    private void CalculateTax(String city) {
        Call<JsonElement> eventCall = ApiClient.getClient().create(ApiInterface.class).calculateTax(city);

        eventCall.enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Closes the loading dialog before parsing, so an error reply also ends the
                // loading state.
                dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));

                    if (jsonObject.getJSONObject("Response").getString("Code").equals("200")) {
                        // A 16 % rate shows in the label as "GST Tax 16.0 %", because the value is
                        // a double.
                        taxPercentage = jsonObject.getJSONArray("TaxStatus").getJSONObject(0).getDouble("TaxPercentage");
                        taxNo.setText("GST Tax" + " " + taxPercentage + " %");
                        Log.d("taxPercentage","taxPercentage "+taxPercentage);
                        Log.d("taxNo","taxNo "+taxNo);
                        // Chained here so the totals are never computed with a tax rate of 0; if
                        // the code is not "200", no totals are computed and orderPrice stays 0.
                        checkPriceForFreeDelivery();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dismissDialog();
            }
        });

    }

    /**
     * Reads the free-delivery offers, sets isActiveFreeDelivery and checkFreeDeliveryCharges, and
     * then computes the totals; on any failure the totals are never computed.
     */
    private void checkPriceForFreeDelivery() {
        Call<JsonElement> eventCall = ApiClient.getClient().create(ApiInterface.class).GetFreeDeliveryOffer();

        eventCall.enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                try {
                    // Unlike the other calls, this one calls toString on the body directly, so a
                    // null body throws NullPointerException, which the catch below absorbs.
                    JSONObject jsonObject = new JSONObject(response.body().toString());

                    if (jsonObject.getJSONObject("Response").getString("Code").equals("200")) {
                        JSONArray array = jsonObject.getJSONArray("Data");

                        // An empty array leaves the fields at their earlier values, false and 0 on
                        // first use, and the totals are still computed.
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {

                                // The first active entry for ChannelId "2" turns free delivery on
                                // and ends the search; entries before it reset both fields.
                                if (array.getJSONObject(i).getString("ChannelId").equals("2")
                                        && array.getJSONObject(i).getBoolean("IsActive")) {
                                    checkFreeDeliveryCharges = array.getJSONObject(i).getDouble("Amount");
                                    isActiveFreeDelivery = true;
                                    break;

                                } else {
                                    checkFreeDeliveryCharges = 0;
                                    isActiveFreeDelivery = false;
                                }

                            }
                        }
                        // Passes the stored fee rather than the current field, so a recomputation
                        // starts again from the full fee.
                        calculateTotalPrice(deliveryFeesDouble);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {

            }
        });

    }

    /**
     * Builds the order total from the cart, then adds the delivery fee unless free delivery
     * applies, subtracts a cart voucher, adds tax and removes the double-tax extra. It fills the
     * subtotal, fee, discount, tax and total views, and it sets deliveryFeesDouble and orderPrice
     * for PlaceOrder. For a single plain item priced 500 with one checked add-on of quantity 2 at
     * 50, fee 100, no offer and 16 % tax, the subtotal is 700, tax 112 and orderPrice 812.
     */
    private void calculateTotalPrice(double deliveryFees) {

        double totalPrice = 0, vatAmount, doubleTaxDiscount = 0, doubleTaxitem = 0, vat = 0;
        int discount = 0;
        boolean isDoubleTaxApplied = false;

        // A negative fee is treated as 0.
        if (deliveryFees < 0) {
            deliveryFees = 0;
        }

        // Converts a percentage such as 16 to the factor 0.16.
        double totalTaxPercentage = taxPercentage / 100;

        for (int i = 0; i < Storage.orderDetailList.size(); i++) {

            // Any line marked "true", in any case, turns on the double-tax note, even when later
            // lines are not marked.
            isDoubleTax = Storage.orderDetailList.get(i).isDoubleTax();
            if (!isDoubleTaxApplied)
                isDoubleTaxApplied = isDoubleTax.equalsIgnoreCase("true");

            // A non-zero combo amount marks a combo line; its items add their extra prices and
            // checked add-ons to the combo amount.
            if(Storage.orderDetailList.get(i).getComboAmount() != 0) {
                double totalBefore = totalPrice;
                discount += Storage.orderDetailList.get(i).getDiscount();
                double comboAmount = Storage.orderDetailList.get(i).getComboAmount();
                double totalItemPrice = 0;
                double totalAdOnPrice = 0;
                for (int j = 0; j < Storage.orderDetailList.get(i).getOrderDetailItem().size(); j++) {
                    discount += Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getDiscountPrice();

                    // An item's extra price counts once per line, as the item screens and the cart count it.
                    totalItemPrice = totalItemPrice + Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getPrice();

                    for (int k = 0; k < Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getItemAdonsList().size(); k++) {

                        if(Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getItemAdonsList().get(k).isChecked()){
                            totalAdOnPrice = totalAdOnPrice + (Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getItemAdonsList().get(k).getAdOnQty() * Storage.orderDetailList.get(i).getOrderDetailItem().get(j).getItemAdonsList().get(k).getPrice().intValue());

                        }
                    }

                }

                // Example: combo amount 800 with item extras 0 and 100 and no add-ons adds 900
                // here; with quantity 2 the line below makes it 1800.
                totalPrice = totalPrice + comboAmount + totalItemPrice + totalAdOnPrice;

                if (isDoubleTax.equals("true")) {
                    // The double-tax part is the combo amount plus item extras, without add-ons,
                    // e.g. 900 for the example above.
                    doubleTaxitem = (comboAmount + totalItemPrice + totalAdOnPrice) ;
                    doubleTaxitem = doubleTaxitem - (totalAdOnPrice);
                    // Summed over all double-tax lines, times the quantity that multiplies
                    // this combo's total below.
                    doubleTaxDiscount = doubleTaxDiscount + doubleTaxitem * Storage.orderDetailList.get(i).getQty();
                    // The double-tax part is also added to the displayed discount, truncated to
                    // whole rupees.
                    discount = (int) (discount+ doubleTaxitem);
                    totalPrice = totalPrice + doubleTaxitem;
                }

                // Only this combo line is multiplied, not the lines before it.
                totalPrice = totalBefore + (totalPrice - totalBefore) * Storage.orderDetailList.get(i).getQty();
                int qty = Storage.orderDetailList.get(i).getQty();
                // Add-ons are counted only once, not per combo quantity
                if (qty > 1) {
                    totalPrice = totalPrice - ((qty - 1) * Storage.orderDetailList.get(i).getAddOnTotal());
                }

            } else {
                discount += Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getDiscountPrice();

                // A plain line's item total comes from the item's own total price, to which its
                // checked add-ons are added.
                double totalItemPrice = Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getTotalPrice();
                double totalAdOnPrice = 0;

                for (int j = 0; j < Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getItemAdonsList().size(); j++) {
                    if(Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getItemAdonsList().get(j).isChecked()) {
                        totalAdOnPrice = totalAdOnPrice + (Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getItemAdonsList().get(j).getAdOnQty() * Storage.orderDetailList.get(i).getOrderDetailItem().get(0).getItemAdonsList().get(j).getPrice().intValue());
                    }
                }

                totalItemPrice = totalItemPrice + totalAdOnPrice;
                totalPrice = totalPrice + totalItemPrice;
                if (isDoubleTax.equals("true")) {
                    // Example: an item of 500 with no add-ons adds 500 to doubleTaxDiscount and
                    // raises the running total to 1000. With a fee of 100 and 16 % tax, the
                    // subtotal shows 1100, the tax 176 and the total 1100 + 176 − 500 = 776.
                    doubleTaxitem = (totalItemPrice) - (totalAdOnPrice);
                    doubleTaxDiscount = doubleTaxDiscount + doubleTaxitem;
                    totalPrice = totalPrice + doubleTaxitem;
                    discount = (int) (discount + doubleTaxitem);
                }
                
            }

        }

        // The threshold is checked against the cart total before the fee and the voucher. For a
        // threshold of 1000, a cart total of 1200 gets free delivery and 900 does not.
        boolean enableFreeDeliveryConditon = (totalPrice >= checkFreeDeliveryCharges) && isActiveFreeDelivery;

        // Prints at most two decimals without trailing zeros: 700.0 shows as "700" and 812.5 as
        // "812.5".
        DecimalFormat df = new DecimalFormat("##.##");
        if(!enableFreeDeliveryConditon) {
            totalPrice = totalPrice + deliveryFees;
        }


        // The voucher is worked out on a total that already includes any delivery fee.
        if(CartActivity.voucherModel != null){
            int discountValue = CartActivity.voucherModel.getVoucherAmount(totalPrice);
            discount = discount + discountValue;
            totalPrice = totalPrice - discountValue;
        }

        // The subtotal shown includes the delivery fee and any double-tax extra, and the voucher
        // has already been taken off.
        subtotal.setText("Rs." + df.format(totalPrice));

        // Tax is charged on the whole subtotal, and the double-tax extra is then taken back out of
        // the grand total.
        vat = (totalPrice * totalTaxPercentage);
        vatAmount = totalPrice  + vat - doubleTaxDiscount;

        if(enableFreeDeliveryConditon){
            deliveryFess.setText("Rs." + 0);
            // Recorded as 0 so that PlaceOrder posts no fee for a free-delivery order.
            deliveryFeesDouble = 0;

        }else{
            deliveryFeesDouble = deliveryFees;
            deliveryFess.setText("Rs." + df.format(deliveryFees));
        }

        // The discount adds up line discounts, double-tax parts and the voucher, as whole rupees.
        if (discount > 0)
            disountTv.setText("Rs." + df.format(discount));
        else
            disountTv.setText("Rs." + "0.00");

        if (isDoubleTaxApplied) {
            doubletaxNoteL.setVisibility(View.VISIBLE);
        } else {
            doubletaxNoteL.setVisibility(View.GONE);
        }


        taxValue.setText("Rs." + df.format(vat));
        // Rounds to the nearest rupee: 811.5 becomes 812. A non-zero result enables the proceed
        // button.
        orderPrice = Math.round(vatAmount);
        this.totalPrice.setText("Rs." + orderPrice);


    }

    /**
     * Keeps a single loading dialog; a second call while it is showing does nothing. The dialog is
     * not indeterminate and cannot be cancelled.
     */
    protected void showDialog(String message) {
        if (dialog != null && dialog.isShowing()) {
            return;
        } else {
            dialog = ProgressDialog.show(this, "Please wait...", message, false, false);
        }
    }

    /**
     * Safe to call before any dialog exists; the reference is kept, and showDialog checks
     * isShowing before reusing it.
     */
    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
