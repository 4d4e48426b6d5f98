/*
 * Resets a password from a mobile number, a one-time code and a new password typed twice. The
 * submit area runs Validate, and only when it passes does Submit send all four values to the
 * update-password API, closing the screen on a 200 code.
 */
package com.telrotor.optp.app.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordActivity extends AppCompatActivity {
    EditText number, passw, conpass, otp;
    LinearLayout submit;
    ProgressDialog dialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_forget_password);
        number = findViewById (R.id.numberEdt);
        passw = findViewById (R.id.passEdt);
        conpass = findViewById (R.id.confirmPassEdt);
        otp = findViewById (R.id.otpEdt);
        submit = findViewById (R.id.submitL);
        submit.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                if(Validate ()){
                    Submit();
                }
            }
        });
    }
    protected void showDialog(String msg) {

        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // Cancelable, unlike the dialog on the address screen, so back can close it while the
        // request is still running.
        dialog = ProgressDialog.show(ForgetPasswordActivity.this, "Please wait...", msg, false, true);
    }
    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * The confirmation is sent alongside the password even though Validate has already matched the
     * two.
     */
    private void Submit() {
        showDialog ("Please wait...");
        ApiInterface apiInterface = ApiClient.getClient ().create (ApiInterface.class);
        Call<JsonElement> call = apiInterface.UpdatePassword (number.getText ().toString (), otp.getText ().toString (), passw.getText ().toString (), conpass.getText ().toString ());
        call.enqueue (new Callback<JsonElement> () {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                dismissDialog ();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject (String.valueOf (response.body ()));
                    // If the body is not JSON or lacks Response, the JSONException is caught with
                    // no message and the screen stays open.
                    JSONObject resObj = jsonObject.getJSONObject ("Response");
                    // Success is the string code 200 in the Response object. Any other code shows
                    // the server's message and keeps the form for another try.
                    if (resObj.getString ("Code").equals ("200")){
                        Toast.makeText (ForgetPasswordActivity.this, "Password updated successfully", Toast.LENGTH_SHORT).show ();
                        finish();
                    }
                    else{
                        Toast.makeText (ForgetPasswordActivity.this, resObj.getString ("Message"), Toast.LENGTH_SHORT).show ();
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // A network failure only closes the dialog, with no message shown.
                dismissDialog ();

            }
        });
    }

    /**
     * Checks run in field order and stop at the first failure, each with its own toast. For
     * example, password "abc" with confirmation "abd" passes the empty checks and fails only at
     * the match check. Spaces count as input, since lengths are not trimmed.
     */
    private boolean Validate() {
        if(number.getText ().toString ().length ()==0){
            Toast.makeText (ForgetPasswordActivity.this, "Enter mobile number", Toast.LENGTH_SHORT).show ();
            return false;
        }
        else if (passw.getText ().toString ().length ()==0){
            Toast.makeText (ForgetPasswordActivity.this, "Enter password", Toast.LENGTH_SHORT).show ();
            return false;
        }
        else if(conpass.getText ().toString ().length ()==0){
            Toast.makeText (ForgetPasswordActivity.this, "Enter confirm password", Toast.LENGTH_SHORT).show ();
            return false;
        }
        else if(otp.getText ().toString ().length ()==0){
            Toast.makeText (ForgetPasswordActivity.this, "Enter otp code", Toast.LENGTH_SHORT).show ();
            return false;
        }
        else if (!passw.getText ().toString ().equals (conpass.getText ().toString ())){
            Toast.makeText (ForgetPasswordActivity.this, "confirm password must be same", Toast.LENGTH_SHORT).show ();
            return false;
        }
        else{
            return true;
        }
    }
}
