/*
 * Validate must pass before Submit sends the form with signupUser. The answer goes to
 * CustomerSignIn.signUpCallback. That callback closes the progress dialog through dismissDialog.
 * On code "200" it stores the customer with loginFrom "1" and opens ParentAcitivity, first saving
 * an address stored while logged out if there is one. Otherwise it shows the backend's Message.
 * The dialog field is shared by showDialog and dismissDialog, so the callback closes the same
 * dialog that Submit opened.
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
 * Creates an account (LoginActivity's "register" link): name, email, mobile number and the
 * password twice. On success the customer is signed in as a login would do it.
 */
public class RegisterActivity extends AppCompatActivity {
    /**
     * conpass is both compared in Validate and sent to signupUser as its own value.
     */
    EditText name, email, number, passw, conpass;
    Button register;
    ProgressDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        name = findViewById(R.id.nameEdt);
        email = findViewById(R.id.emailEdt);
        number = findViewById(R.id.numberEdt);
        passw = findViewById(R.id.passEdt);
        conpass = findViewById(R.id.confirmPassEdt);
        register = findViewById(R.id.registerBtn);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Validate()) {
                    Submit();
                }
            }
        });
    }

    protected void showDialog(String msg) {
        // Returns early while a dialog is already up, so repeated taps never stack a second dialog
        // over the first.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // The last argument makes the dialog cancelable. Back then only hides it: the enqueued
        // request keeps running, and its answer can still sign the customer in.
        dialog = ProgressDialog.show(RegisterActivity.this, "Please wait...", msg, false, true);
    }

    /**
     * Does nothing if no dialog was ever shown. The sign-up callback calls it on both a response
     * and a failure.
     */
    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void Submit() {
        showDialog("Please wait...");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The message "Registered successfully" is shown only when the answer's Code is "200".
        apiInterface.signupUser(name.getText().toString(), email.getText().toString(), number.getText().toString(),
                passw.getText().toString(), conpass.getText().toString())
                .enqueue(CustomerSignIn.signUpCallback(this, this::dismissDialog, "Registered successfully", "1"));
    }

    /**
     * Checks run in form order; the first failure shows its toast and returns false.
     */
    private boolean Validate() {
        // The number is checked up front, but its toast appears only if name and email are filled.
        // For example, an empty name with the number "123" reports "Enter name", not the number
        // error.
        String numberError = CustomerSignIn.checkMobileNumber(number.getText().toString());
        if (name.getText().toString().length() == 0) {
            Toast.makeText(RegisterActivity.this, "Enter name", Toast.LENGTH_SHORT).show();
            return false;
        } else if (email.getText().toString().length() == 0) {
            Toast.makeText(RegisterActivity.this, "Enter email", Toast.LENGTH_SHORT).show();
            return false;
        } else if (numberError != null) {
            Toast.makeText(RegisterActivity.this, numberError, Toast.LENGTH_SHORT).show();
            return false;
        } else if (passw.getText().toString().length() == 0) {
            Toast.makeText(RegisterActivity.this, "Enter password", Toast.LENGTH_SHORT).show();
            return false;
        } else if (conpass.getText().toString().length() == 0) {
            Toast.makeText(RegisterActivity.this, "Enter confirm password", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!passw.getText().toString().equals(conpass.getText().toString())) {
            Toast.makeText(RegisterActivity.this, "confirm password must be same", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
