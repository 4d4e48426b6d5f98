/*
 * The Facebook profile from the intent prefills the form, and the customer may edit it before
 * submitting. Once Validate passes, Submit posts name, email and number with the Facebook id
 * through signupUserForSocialLogin. CustomerSignIn.signUpCallback handles the answer: it closes
 * the dialog, then either signs in and opens ParentAcitivity or shows the backend's Message.
 */
package com.telrotor.optp.app.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;

/**
 * Completes a Facebook sign-in whose account has no mobile number on the backend (LoginActivity,
 * String extras "email", "name" and "FBID"). Name and email come prefilled; the customer adds a
 * mobile number and is signed in with loginFrom "2".
 */
public class SocialLoginActivity extends AppCompatActivity {
    EditText name, email, number;
    Button submit;
    ProgressDialog dialog;
    /**
     * Read once in onCreate and sent unchanged with every submit. It is null if the intent carries
     * no "FBID".
     */
    String facebookID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_login);
        name = findViewById(R.id.nameEdt);
        email = findViewById(R.id.emailEdt);
        number = findViewById(R.id.numberEdt);
        // A missing extra shows as an empty field, which Validate then rejects with "Enter name"
        // or "Enter email".
        name.setText(getIntent().getStringExtra("name"));
        email.setText(getIntent().getStringExtra("email"));
        facebookID = getIntent().getStringExtra("FBID");
        submit = findViewById(R.id.submitBtn);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Validate()) {
                    Submit();
                }
            }
        });
    }

    protected void showDialog(String msg) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // Cancelable like the register dialog: hiding it does not stop the request or its sign-in.
        dialog = ProgressDialog.show(SocialLoginActivity.this, "Please wait...", msg, false, true);
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void Submit() {
        showDialog("Please wait...");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // No password is sent. The new account is tied to facebookID instead.
        apiInterface.signupUserForSocialLogin(name.getText().toString(), email.getText().toString(),
                number.getText().toString(), facebookID)
                .enqueue(CustomerSignIn.signUpCallback(this, this::dismissDialog, "Login Successfully", "2"));
    }

    private boolean Validate() {
        // Only name, email and number are checked, in that order. For example, "0300123456789" has
        // 13 digits and fails checkMobileNumber's at-most-12 rule.
        String numberError = CustomerSignIn.checkMobileNumber(number.getText().toString());
        if (name.getText().toString().length() == 0) {
            Toast.makeText(SocialLoginActivity.this, "Enter name", Toast.LENGTH_SHORT).show();
            return false;
        } else if (email.getText().toString().length() == 0) {
            Toast.makeText(SocialLoginActivity.this, "Enter email", Toast.LENGTH_SHORT).show();
            return false;
        } else if (numberError != null) {
            Toast.makeText(SocialLoginActivity.this, numberError, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
