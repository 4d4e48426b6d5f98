/*
 * Shows the stored customer's past orders. onCreateView shows a loading dialog and calls GetOrder,
 * which requests the order history for the customer id kept in AccountSharedPref. The asynchronous
 * callback closes the dialog and, when the response code is "200", maps the OrderHistory array
 * with Gson and hands it to OrderHistoryAdapter on the ListView. Unlike the menu fragments, it
 * extends Fragment directly rather than BaseFragment.
 */
package com.telrotor.optp.app.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.telrotor.optp.app.Adapter.OrderHistoryAdapter;
import com.telrotor.optp.app.Model.OrderHistory;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Util.AccountSharedPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderHistoryFragment extends Fragment{

    ListView orderLs;
    Context context;
    List<OrderHistory> histories;
    ProgressDialog dialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Only stores inst1 in the arguments; nothing in this class reads it back.
     */
    public static OrderHistoryFragment newInstance(int inst1) {
        Bundle bundle = new Bundle();
        bundle.putInt("", inst1);
        OrderHistoryFragment orderHistoryFragment = new OrderHistoryFragment();
        orderHistoryFragment.setArguments(bundle);
        return orderHistoryFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_history, container, false);
        orderLs = view.findViewById(R.id.orderListView);

        showDialog("Loading...");
        histories = new ArrayList<>();
        histories.add(new OrderHistory());
        histories.add(new OrderHistory());
        histories.add(new OrderHistory());
        histories.add(new OrderHistory());
        histories.add(new OrderHistory());
        GetOrder();
        return view;
    }

    protected void showDialog(String message) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = ProgressDialog.show(getActivity(), "Please wait...", message, false, true);
        // Makes the dialog non-cancelable despite the true passed to show.
        dialog.setCancelable(false);
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void GetOrder() {
        ApiInterface appService = ApiClient.getClient().create(ApiInterface.class);
        AccountSharedPref storage = AccountSharedPref.getIntance(context);
        // Requests the history for the customer id stored in AccountSharedPref; the call runs
        // asynchronously.
        Call<JsonElement> call = appService.OrderHistory(storage.getReg_customerid());
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    dismissDialog();
                    JSONObject jsonObject1 = new JSONObject(String.valueOf(response.body()));
                    JSONObject jsonObject2 = jsonObject1.getJSONObject("Response");
                    // Only a Code of "200" in the Response object fills the list; any other code
                    // leaves the screen empty without a message.
                    if(jsonObject2.getString("Code").equals("200")) {
                        Gson gson = new Gson();
                        List<com.telrotor.optp.app.Model.History.OrderHistory> orderHistories = new ArrayList<>();
                        Log.d("json", "tracking" + jsonObject1.getJSONArray("OrderHistory").toString());
                        // The TypeToken keeps the generic list type through erasure; the element
                        // class is Model.History.OrderHistory, not the Model.OrderHistory imported
                        // above.
                        orderHistories = gson.fromJson(jsonObject1.getJSONArray("OrderHistory").toString(), new TypeToken<ArrayList<com.telrotor.optp.app.Model.History.OrderHistory>>() {}.getType());

                        orderLs.setAdapter(new OrderHistoryAdapter(context, orderHistories));

                    }
                } catch (JSONException e) {
                    // Malformed or missing JSON, including a null body read as "null", lands here
                    // and is only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Only closes the dialog; the list stays unset.
                dismissDialog();
            }
        });
    }
}
