/*
 * Shows a screen where the user types an order number and sees that order's status from a remote
 * service. onAttach keeps the context. onCreateView inflates the layout, and init wires the views,
 * sets the header font and adds a click handler to the track layout. A tap with text in the field
 * shows a progress dialog and calls CallService, which enqueues a Retrofit call. Its callback
 * closes the dialog and then either shows the status line or hides it and shows a toast. init
 * needs the context from onAttach, because it loads the font asset through it.
 */
package com.telrotor.optp.app.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Util.AccountSharedPref;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrackOrderFragment extends Fragment {

    Context context;
    TextView header;
    EditText trackEdt;
    LinearLayout track;
    TextView status;
    Typeface typeface;
    ProgressDialog dialog;


    /**
     * Builds the fragment with the position stored in its argument bundle.
     */
    public static TrackOrderFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("", position);
        TrackOrderFragment fragment = new TrackOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the asset font, the toasts and the shared-preference call in CallService.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_track_order, container, false);
        init(view);
        return view;
    }

    private void init(View view) {

        track = view.findViewById(R.id.trackL);
        trackEdt = view.findViewById(R.id.trackEdt);
        status = view.findViewById(R.id.statusTv);
        header = view.findViewById(R.id.headerTrack);
        typeface = Typeface.createFromAsset(context.getAssets(), "poppin_bold.ttf");
        header.setTypeface(typeface);


        track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a zero-length field is rejected, so text made only of spaces passes and is
                // sent unchanged.
                if (trackEdt.getText().toString().length() != 0){
                    showDialog("Loading...");
                    CallService(trackEdt.getText().toString());

                }
                else {
                    // Hides any earlier result so that an old status does not stay beside the
                    // prompt.
                    status.setVisibility(View.GONE);
                    Toast.makeText(context, "Please enter your order number", Toast.LENGTH_SHORT).show();
                }


            }
        });

    }

    /**
     * Returns early while a dialog is showing, so repeated taps do not stack dialogs.
     * setCancelable(false) after show overrides the cancelable argument passed to show.
     */
    protected void showDialog(String progressMessage) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = ProgressDialog.show(getActivity(), "Please wait...", progressMessage, false, true);
        dialog.setCancelable(false);
    }

    protected void dismissDialog() {
        if (dialog != null) dialog.dismiss();
    }

    private void CallService(final String orderNumber) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        AccountSharedPref.getIntance(context);

        Call<JsonElement> call = apiInterface.OrderStatus(orderNumber);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Runs first, so the dialog closes on every outcome of onResponse, including the
                // catch branch.
                dismissDialog();
                try {
                    // A null body becomes the text "null", which org.json cannot turn into a
                    // JSONObject, so that case ends in the catch below.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));
                    // getString also converts a numeric Code, so both 200 and "200" match.
                    if (jsonObject.getJSONObject("Response").getString("Code").equals("200")){
                        status.setVisibility(View.VISIBLE);
                        // Only the first entry of OrderStatus is read; an empty or missing array
                        // throws JSONException and falls to the catch.
                        JSONObject status1 = jsonObject.getJSONArray("OrderStatus").getJSONObject(0);
                        // For example, order "1234" with OrderStatus "Delivered" displays "Your
                        // Order 1234 status is Delivered !".
                        status.setText("Your Order " + orderNumber + " status is " + status1.getString("OrderStatus") + " !");
                    }
                    else {
                        status.setVisibility(View.GONE);
                        Toast.makeText(context, jsonObject.getJSONObject("Response").getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Any missing key or malformed body lands here and is reported as no record.
                    status.setVisibility(View.GONE);
                    e.printStackTrace();
                    Toast.makeText(context, "No record found", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // On a network failure the result line is hidden and no message is shown.
                dismissDialog();
                status.setVisibility(View.GONE);
            }
        });
    }

}
