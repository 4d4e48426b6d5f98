package com.telrotor.optp.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrotor.optp.app.R;

/**
 * Confirms a placed order (CheckOutActivity, String extras "OrderId", "Amount" and "Time", the
 * last being the expected delivery in minutes). Each holds "-" when the order answer gave none.
 * The button, and Back, return to ParentAcitivity.
 */
public class ThankYouActivity extends AppCompatActivity {
    TextView orderNoTv, amountTv, deliveryTimeTv;
    Button backHome;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        String time = getIntent().getStringExtra("Time");
        orderNoTv = findViewById(R.id.orderNoTv);
        amountTv = findViewById(R.id.amountTv);
        deliveryTimeTv = findViewById(R.id.deliveryTimeTv);
        orderNoTv.setText("Order No: " + getIntent().getStringExtra("OrderId"));
        amountTv.setText("Amount: Rs." + getIntent().getStringExtra("Amount"));
        // For example "45" shows as "Expected delivery in 45 minutes".
        if (time != null && time.matches("\\d+")) {
            deliveryTimeTv.setText("Expected delivery in " + time + " minutes");
        } else {
            deliveryTimeTv.setText("Expected delivery time: " + time);
        }
        backHome = findViewById(R.id.backHomeBtn);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoHome();
            }
        });
    }

    @Override
    public void onBackPressed() {
        GoHome();
    }

    /**
     * CLEAR_TOP returns to the existing ParentAcitivity and closes the screens above it, the
     * checkout included.
     */
    private void GoHome() {
        Intent intent = new Intent(ThankYouActivity.this, ParentAcitivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
