package com.telrotor.optp.app.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.gateway.PaymentGateway;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Card payment of a placed order (CheckOutActivity, extras "orderID" String and "amount" long,
 * request 12345). The card is charged through PaymentGateway; the outcome is reported to the
 * backend with UpdateOrderStatus, and the screen finishes with RESULT_OK only when the order was
 * paid. A decline, the Cancel button and Back all finish with RESULT_CANCELED.
 */
public class OnlinePaymentActivity extends AppCompatActivity {
    /**
     * PaymentTypeId of a card payment, as the order placement sends it ("1" card, "2" cash).
     */
    static final int PAYMENT_TYPE_CARD = 1;
    /**
     * OrderStatusId values sent with UpdateOrderStatus: 2 = paid, 5 = payment cancelled (declined
     * by the gateway or given up by the customer; PaymentCancelReason says which).
     */
    static final int ORDER_STATUS_PAID = 2;
    static final int ORDER_STATUS_PAYMENT_CANCELLED = 5;

    TextView orderNoTv, amountTv;
    EditText cardNumber, expiry, cvv;
    Button pay, cancel;
    ProgressDialog dialog;
    String orderID;
    long amount;
    /**
     * Set once the outcome is on its way to the backend, so it is reported only once.
     */
    boolean reported = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_payment);
        orderID = getIntent().getStringExtra("orderID");
        amount = getIntent().getLongExtra("amount", 0);
        orderNoTv = findViewById(R.id.orderNoTv);
        amountTv = findViewById(R.id.amountTv);
        orderNoTv.setText("Order No: " + orderID);
        amountTv.setText("Amount: Rs." + amount);
        cardNumber = findViewById(R.id.cardNumberEdt);
        expiry = findViewById(R.id.expiryEdt);
        cvv = findViewById(R.id.cvvEdt);
        // Until an outcome is reported, leaving the screen in any way counts as not paid.
        setResult(RESULT_CANCELED);
        pay = findViewById(R.id.payBtn);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Validate()) {
                    Pay();
                }
            }
        });
        cancel = findViewById(R.id.cancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportOutcome(false, "Cancelled by the customer", null);
            }
        });
    }

    @Override
    public void onBackPressed() {
        ReportOutcome(false, "Cancelled by the customer", null);
    }

    protected void showDialog(String msg) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // Not cancelable: the outcome must reach the backend before the screen closes.
        dialog = ProgressDialog.show(OnlinePaymentActivity.this, "Please wait...", msg, false, false);
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void Pay() {
        PaymentGateway.Result result = PaymentGateway.charge(orderID, amount, cardNumber.getText().toString(),
                expiry.getText().toString(), cvv.getText().toString());
        if (result.isPaid()) {
            Toast.makeText(OnlinePaymentActivity.this, "Payment successful", Toast.LENGTH_SHORT).show();
            ReportOutcome(true, null, result.getTransactionId());
        } else {
            Toast.makeText(OnlinePaymentActivity.this, "Payment declined: " + result.getDeclineReason(), Toast.LENGTH_LONG).show();
            ReportOutcome(false, result.getDeclineReason(), null);
        }
    }

    /**
     * Sends the outcome with UpdateOrderStatus, then finishes with RESULT_OK when paid, else
     * RESULT_CANCELED. The result stands whatever the backend answers: a paid charge stays paid.
     */
    private void ReportOutcome(final boolean paid, String cancelReason, String transactionId) {
        if (reported) {
            return;
        }
        reported = true;
        setResult(paid ? RESULT_OK : RESULT_CANCELED);
        showDialog("Please wait...");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.updateOrderStatus(orderID, PAYMENT_TYPE_CARD, paid ? ORDER_STATUS_PAID : ORDER_STATUS_PAYMENT_CANCELLED,
                cancelReason, transactionId).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                dismissDialog();
                try {
                    JSONObject resObj = new JSONObject(String.valueOf(response.body())).getJSONObject("Response");
                    if (!resObj.getString("Code").equals("200")) {
                        Toast.makeText(OnlinePaymentActivity.this, resObj.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dismissDialog();
                finish();
            }
        });
    }

    /**
     * Card number of 12 to 19 digits, expiry as MM/YY, CVV of 3 or 4 digits; the first failure
     * shows its toast and returns false.
     */
    private boolean Validate() {
        if (!cardNumber.getText().toString().matches("\\d{12,19}")) {
            Toast.makeText(OnlinePaymentActivity.this, "Enter a valid card number", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!expiry.getText().toString().matches("(0[1-9]|1[0-2])/\\d{2}")) {
            Toast.makeText(OnlinePaymentActivity.this, "Enter expiry as MM/YY", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!cvv.getText().toString().matches("\\d{3,4}")) {
            Toast.makeText(OnlinePaymentActivity.this, "Enter a valid CVV", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
