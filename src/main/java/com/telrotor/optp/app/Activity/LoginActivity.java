/*
 * Signs a user in either with a phone number and password or through Facebook, then stores the
 * account in AccountSharedPref and moves on. Both paths parse a JSON reply whose "Response" object
 * must carry Code "200" and copy the "Data" fields into preferences. After that they either upload
 * the first offline-saved address or open ParentAcitivity. One ProgressDialog field is shared by
 * all requests: showDialog opens it before a call and the callbacks dismiss it. The Facebook path
 * goes from LoginButton's callback to a Graph "me" request to a customer lookup by Facebook ID,
 * and an unknown ID leads to SocialLoginActivity.
 */
package com.telrotor.optp.app.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.JsonElement;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Storage;
import com.telrotor.optp.app.Util.AccountSharedPref;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    ImageView backBtn;
    EditText nameEdt,pass;
    Button signIn;
    TextView registerTv,skipTv;
    ProgressDialog dialog;
    String mobileno;
    /**
     * Set once the watcher has prefixed "0", so the prefix is added at most once per entry;
     * onTextChanged resets it when the field becomes empty, so clearing and retyping gets the
     * prefix again.
     */
    boolean isAlreadyAddedZero=false;
    FrameLayout frameFB;
    LoginButton loginButton;

    String TAG = "FacebookTag";
    /**
     * Created in setUpFacebook and fed by onActivityResult; it must exist before any activity
     * result arrives, which holds because onCreate calls setUpFacebook.
     */
    CallbackManager mCallbackManager;
    /**
     * These three are filled by the Graph callback and keep their previous value, initially "",
     * when the profile omits a field; they are sent to the customer lookup and to
     * SocialLoginActivity.
     */
    String email = "";
    String name = "";
    String facebookID = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Logs a Base64 SHA digest of each signing certificate under "KeyHash:"; both lookup
        // failures are caught and ignored, so the screen still builds.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.telrotor.optp.app",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        // Runs before setUpFacebook, so the SDK is initialized by the time the callback manager is
        // created and the LoginButton is configured.
        FacebookSdk.sdkInitialize(getApplicationContext());
        frameFB = findViewById(R.id.frameFB);
        // Despite the view id, this field is validated as a phone number in ValidateField and sent
        // as the sign-in user name.
        nameEdt = findViewById(R.id.emailEdt);
        pass = findViewById(R.id.passEdt);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        signIn = findViewById(R.id.sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation gates the request; the dialog opened here is dismissed by
                // SignInUser's callbacks on both success and failure.
                if(ValidateField()){
                    showDialog("Loading...");
                    SignInUser();
                }
            }
        });
        nameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reading the field rather than s gives the same text; an empty field re-arms the
                // zero prefix.
                if (nameEdt.getText().toString().length() == 0) {
                    isAlreadyAddedZero = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // All-digit text gets a 12-character limit and a leading "0" once, e.g. typing "3"
                // becomes "03" with the cursor at the end; any other text, such as an email, gets
                // a 50-character limit.
                String nbr = s.toString();
                if (nbr.length() > 0){
                    if (checkNumberRegex(nbr)) {
                        nameEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
                        if(!isAlreadyAddedZero) {
                            if (!nbr.startsWith("0")) {
                                nbr = "0"+nbr;
                                // setText re-enters this watcher, but the new text starts with
                                // "0", so the inner branch is skipped and no loop follows.
                                nameEdt.setText(nbr);
                                nameEdt.setSelection(nameEdt.getText().toString().length());
                                isAlreadyAddedZero = true;
                            }
                        }
                    }else{
                        nameEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
                    }
                }
            }
        });

        findViewById(R.id.forgetTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgetDialog();
            }
        });
        skipTv = findViewById(R.id.skipTv);
        skipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the skip flag and loads the offline address list; with saved addresses it
                // opens ParentAcitivity and finishes, otherwise it opens ManualAddAddressActivity
                // and leaves this screen in the back stack.
                AccountSharedPref.getIntance(LoginActivity.this);
                AccountSharedPref.setSkip_button(true);
                Storage.getIntance(LoginActivity.this);
                Storage.mapListForOffline = Storage.getMapOffline();
                if( Storage.mapListForOffline.size()!=0) {
                    Intent i = new Intent(LoginActivity.this, ParentAcitivity.class);
                    startActivity(i);
                    finish();
                }
                else{
                    Intent detailIntent = new Intent(LoginActivity.this, ManualAddAddressActivity.class);
                    startActivity(detailIntent);
                }
            }
        });
        registerTv = findViewById(R.id.login_register_tv);
        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountSharedPref.setSkip_button(true);
                startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
            }
        });

        setUpFacebook();
    }

    private void performLoginFbOperation(){
        // Forwards a tap on the btnfb view to the SDK LoginButton, so that button starts the
        // Facebook login flow.
        loginButton.performClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this hand-off the registered FacebookCallback would never receive the login
        // result.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void setUpFacebook(){
        loginButton = findViewById(R.id.button_facebook_login);

        // Requesting email here lets the Graph request below return the email field.
        loginButton.setReadPermissions("email", "public_profile");
        findViewById(R.id.btnfb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performLoginFbOperation();
            }
        });

        mCallbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The dialog opened here is dismissed in getCustomerDetail's callbacks once the
                // lookup finishes.
                showDialog("Please wait...");
                if(loginResult.getAccessToken()!=null){
                    Log.d(TAG, "facebook:onSuccess:" + loginResult);

                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject responseObject, GraphResponse response) {
                                    try {
                                        // Each field is copied only when present; a parse error is
                                        // swallowed, so the lookup still runs with whatever values
                                        // were read.
                                        if (responseObject.has("email")) {
                                            email = responseObject.getString("email");
                                        }
                                        if (responseObject.has("name")) {
                                            name = responseObject.getString("name");
                                        }
                                        if (responseObject.has("id")) {
                                            facebookID = responseObject.getString("id");
                                        }
                                    }catch (Exception e){

                                    }
                                    getCustomerDetail();
                                    // Ends the Facebook SDK session after the profile has been
                                    // read; the app's own login state is kept in
                                    // AccountSharedPref.
                                    LoginManager.getInstance().logOut();
                                }
                            });
                    Bundle parameters = new Bundle();
                    // The requested fields match the three keys read in onCompleted.
                    parameters.putString("fields", "id, name, email");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
                else{
                    Log.d(TAG, "facebook:Logout");
                }
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
            }

            @Override
            public void onError (FacebookException exception){
                Log.d(TAG, "facebook:onError", exception);
            }
        });
    }
    /**
     * Looks up the customer by facebookID with lookup type "FBID". Code "200" with a non-empty
     * MobileNo logs the user in and stores LoginFrom "2". An empty MobileNo or any other code
     * opens SocialLoginActivity with the email, name and FBID extras.
     */
    private void getCustomerDetail(){
        ApiInterface apiinterface = ApiClient.getClient().create(ApiInterface.class);
        apiinterface.GetCustomer(facebookID,"FBID").enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                dismissDialog();
                try {
                    // A null body becomes the string "null", which JSONObject rejects with a
                    // JSONException, so a reply without a body lands in the empty catch.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));
                    JSONObject response_object = jsonObject.getJSONObject("Response");
                    String str_status = response_object.getString("Code");
                    if(str_status.equals("200")){
                        JSONObject jsonObjectResult = jsonObject.getJSONObject("Data");
                        if(!jsonObjectResult.getString("MobileNo").equals("")) {
                            Toast.makeText(LoginActivity.this, "Login Successfully", Toast.LENGTH_SHORT).show();
                            AccountSharedPref.setSkip_button(true);
                            AccountSharedPref.setLogin_status("1");
                            AccountSharedPref.setLoginFrom("2");
                            AccountSharedPref.setReg_customerid(jsonObjectResult.getString("CustomerAccountId"));
                            AccountSharedPref.setReg_email(jsonObjectResult.getString("Email"));
                            AccountSharedPref.setReg_phone(jsonObjectResult.getString("MobileNo"));
                            AccountSharedPref.setReg_fname(jsonObjectResult.getString("CustomerName"));
                            Storage.getIntance(LoginActivity.this);
                            Storage.mapListForOffline = Storage.getMapOffline();
                            // With offline addresses saved, the first one is uploaded for the new
                            // account; otherwise the task is cleared and ParentAcitivity becomes
                            // its only screen.
                            if( Storage.mapListForOffline.size()!=0) {
                                AddNewAddressInService();
                            }else {
                                Intent i = new Intent(LoginActivity.this, ParentAcitivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                            }
                            finish();
                        }
                        else{
                            AccountSharedPref.setSkip_button(true);
                            Intent intent= new Intent(LoginActivity.this,SocialLoginActivity.class);
                            intent.putExtra("email",email);
                            intent.putExtra("name",name);
                            intent.putExtra("FBID",facebookID);
                            startActivity(intent);
                        }
                    }
                    else{
                        AccountSharedPref.setSkip_button(true);
                        Intent intent= new Intent(LoginActivity.this,SocialLoginActivity.class);
                        intent.putExtra("email",email);
                        intent.putExtra("name",name);
                        intent.putExtra("FBID",facebookID);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dismissDialog();
            }
        });
    }
    /*
       True when the input consists of digits only
       */
    private boolean checkNumberRegex(String string) {
        // The pattern must match the whole string, so "0300" is true, "" is false and "03a" is
        // false.
        final Pattern pattern = Pattern.compile("\\d+");
        final Matcher matcher = pattern.matcher(string);

        return matcher.matches();
    }

    /**
     * Inflates the forgetdialog layout into a non-cancelable dialog, so only No or Yes closes it.
     * Yes with an empty number shows a toast, and any other entry is passed to SubmitNumber.
     */
    private void forgetDialog(){
        LayoutInflater inflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.forgetdialog,findViewById(R.id.layout_root));

        final EditText number = view.findViewById(R.id.numberEdt);
        TextView textview = view.findViewById(R.id.text);
        textview.setText("Don't worry just fill in your Phone Number and we'll help you find your password");
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if(number.getText().toString().length()!=0) {
                    SubmitNumber(number.getText().toString());
                }else{
                    Toast.makeText(LoginActivity.this, "Enter phone number", Toast.LENGTH_SHORT).show();
                }
            }
        });
        alert.setView(view);
        alert.create().show();
    }
    /**
     * Requests an OTP for the number; Code "200" shows a toast and opens ForgetPasswordActivity,
     * while any other code shows the server's Message. The dialog opened here is dismissed in both
     * callbacks.
     */
    private void SubmitNumber(String number){
        showDialog("Please wait...");
        ApiInterface apiinterface = ApiClient.getClient().create(ApiInterface.class);
        apiinterface.GetOtp(number).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));

                    JSONObject response_object = jsonObject.getJSONObject("Response");
                    String str_status = response_object.getString("Code");
                    if(str_status.equals("200")){
                        Toast.makeText(LoginActivity.this, "Otp code send on your phone number", Toast.LENGTH_SHORT).show();
                          Intent intent= new Intent(LoginActivity.this,ForgetPasswordActivity.class);
                          startActivity(intent);
                    }
                    else {
                        Toast.makeText(LoginActivity.this, response_object.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dismissDialog();
            }
        });
    }

    /**
     * Sends the raw texts of both fields. On Code "200" it stores the same account fields as the
     * Facebook path but with LoginFrom "1", then follows the same offline-address branch. On any
     * other code it shows the server's Message.
     */
    private void SignInUser(){
        ApiInterface apiinterface = ApiClient.getClient().create(ApiInterface.class);
        apiinterface.signinUser(nameEdt.getText().toString(),pass.getText().toString()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                dismissDialog();
                // Initializes the preference singleton with this activity before the setters below
                // use it.
                AccountSharedPref.getIntance(LoginActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));
                    JSONObject response_object = jsonObject.getJSONObject("Response");
                    String str_status = response_object.getString("Code");
                    if(str_status.equals("200")){
                        Toast.makeText(LoginActivity.this, "Login Successfully", Toast.LENGTH_SHORT).show();
                        JSONObject jsonObjectResult = jsonObject.getJSONObject("Data");
                        AccountSharedPref.setSkip_button(true);
                        AccountSharedPref.setLogin_status("1");
                        AccountSharedPref.setLoginFrom("1");
                        AccountSharedPref.setReg_customerid(jsonObjectResult.getString("CustomerAccountId"));
                        AccountSharedPref.setReg_email(jsonObjectResult.getString("Email"));
                        AccountSharedPref.setReg_phone(jsonObjectResult.getString("MobileNo"));
                        AccountSharedPref.setReg_fname(jsonObjectResult.getString("CustomerName"));
                        Storage.getIntance(LoginActivity.this);
                        Storage.mapListForOffline = Storage.getMapOffline();
                        if( Storage.mapListForOffline.size()!=0) {
                            AddNewAddressInService();
                        }else {
                            Intent i = new Intent(LoginActivity.this, ParentAcitivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        }
                        finish();
                    }
                    else{
                        Toast.makeText(LoginActivity.this, response_object.getString("Message"), Toast.LENGTH_SHORT).show();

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
     * Works only on element 0 of mapListForOffline; both callers call it only after checking that
     * the list is non-empty. It fills the home address when none is saved, defaults a null
     * delivery fee to "50", then posts the address with fixed values for the other arguments.
     */
    private void AddNewAddressInService(){
        ApiInterface apiinterface = ApiClient.getClient().create(ApiInterface.class);
        AccountSharedPref.getIntance(this);
        // The first offline address becomes the saved home address only when no home address has
        // been stored yet.
        if(Storage.getLastsaveAddressForHome().equals("")) {
            Storage.setLastSavedAddressForHome(Storage.mapListForOffline.get(0).getAddress());
        }
        if(Storage.mapListForOffline.get(0).getDeliveryFees()==null) {
            Storage.mapListForOffline.get(0).setDeliveryFees("50");
        }

        apiinterface.AddNewAddress("true", AccountSharedPref.getReg_customerid(), "0", Storage.mapListForOffline.get(0).getCityId(), Storage.mapListForOffline.get(0).getAreaId(), Storage.mapListForOffline.get(0).getBranchId(),
                "No Sector", Storage.mapListForOffline.get(0).getAddress(), "0", "1").enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));

                    JSONObject response_object = jsonObject.getJSONObject("Response");
                    String str_status = response_object.getString("Code");
                    // On success the server's CustomerAddressId, read from the "Response" object,
                    // is written onto element 0 and the list is persisted, linking the local entry
                    // to the server record.
                    if(str_status.equals("200")){
                        Toast.makeText(LoginActivity.this, "Address added successfully", Toast.LENGTH_SHORT).show();
                        Storage.getIntance(LoginActivity.this);
                        if(Storage.mapListForOffline.size()!=0) {
                            if (Storage.mapListForOffline.get(0) != null) {
                                Storage.mapListForOffline.get(0).setAddressId(jsonObject.getJSONObject("Response").getString("CustomerAddressId"));
                                Storage.setMapListForOffline(Storage.mapListForOffline);
                            }
                        }
                    }
                    else{
                        // On a non-200 code the dialog is dismissed and the server's Message is
                        // shown.
                        dismissDialog();
                        Toast.makeText(LoginActivity.this, response_object.getString("Message"), Toast.LENGTH_SHORT).show();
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
     * Always creates a new dialog and overwrites the field, so dismissDialog affects only the most
     * recent one.
     */
    protected void showDialog(String title,String message) {
        dialog = ProgressDialog.show(this,title, message);
    }
    protected void showDialog(String message) {
        // Returns early while a dialog is showing, so repeated taps do not stack dialogs; the new
        // dialog is not indeterminate and can be cancelled by the user.
        if(dialog!=null && dialog.isShowing()){
            return;
        }
        dialog = ProgressDialog.show(this, "Please wait...",message, false, true);
    }
    protected void dismissDialog() {
        // Null-safe, so callbacks can call it even when no dialog was ever created.
        if(dialog!=null){
            dialog.dismiss();
        }
    }
    private boolean ValidateField() {
        if(nameEdt.getText().toString().length()==0) {
            Toast.makeText(LoginActivity.this, "Email is required", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(!nameEdt.getText().toString().startsWith("0"))
        {
            nameEdt.setError("Number must start from 0");
            return false;
        }
        else if(pass.getText().toString().length()==0){
            Toast.makeText(LoginActivity.this, "Password is required", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
