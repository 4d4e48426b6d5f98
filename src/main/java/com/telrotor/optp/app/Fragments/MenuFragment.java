/*
 * Fetches the categories for the stored branch and lists them through ItemCategoryAdapter.
 * onCreateView resets the host activity's header to show "MENU", parses the static categoryJson
 * into menuCategory, shows a loading dialog and starts GetCategories, whose request sends the
 * public id and type fields. The asynchronous callback closes the dialog, parses the ItemCategory
 * array into itemCategories and attaches the adapter.
 */
package com.telrotor.optp.app.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.telrotor.optp.app.Adapter.ItemCategoryAdapter;
import com.telrotor.optp.app.Model.ItemCategory;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Storage;
import com.telrotor.optp.app.Util.BoldRedText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuFragment extends BaseFragment {

    Context context;
    ProgressDialog dialog;
    RecyclerView recyclerView;
    List<ItemCategory> itemCategories;
    /**
     * Written by each newInstance call and parsed in onCreateView, so it holds the JSON of the
     * most recent call, not necessarily this fragment's own "catId" argument.
     */
    public static String categoryJson = "";
    /**
     * type and id are sent as the first two request parameters; callers can change these public
     * fields before the view is created.
     */
    public String type = "Category";
    public String id = "0";
    ItemCategory menuCategory;
    static int inst = 0;

    protected void showDialog(String title, String message) {
        dialog = ProgressDialog.show(getActivity(), title, message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    protected void showDialog(String message) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = ProgressDialog.show(getActivity(), "Please wait...", message, false, true);
        // Overrides the cancelable flag passed to show, so the user cannot dismiss the loading
        // dialog.
        dialog.setCancelable(false);
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static MenuFragment newInstance(int inst1, String categoryJson1) {
        Bundle bundle = new Bundle();
        bundle.putInt("", inst1);
        bundle.putString("catId", categoryJson1);
        inst = inst1;
        categoryJson = categoryJson1;
        MenuFragment menuFragment = new MenuFragment();
        menuFragment.setArguments(bundle);
        return menuFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.menu_fragment, container, false);
        recyclerView = view.findViewById(R.id.menu_recyclerView);

        ImageView imageView = getActivity().findViewById(R.id.left_menu_back);
            imageView.setImageResource(R.mipmap.back_arrow);
         getActivity().findViewById(R.id.deliveredLayout).setVisibility(View.GONE);
         getActivity().findViewById(R.id.nameLayout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.homelogo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.homeTv).setVisibility(View.VISIBLE);

        menuCategory = new Gson().fromJson(MenuFragment.categoryJson, ItemCategory.class);

        showDialog("Loading...");
        // Reset before each request so rebuilding the view does not append the same categories
        // twice.
        itemCategories = new ArrayList<>();
        GetCategories();

        // Set right away rather than in the callback, so the header reads "MENU" while loading.
        BoldRedText bt =  getActivity().findViewById(R.id.homeTv);
        bt.setTextSize(20);
        bt.setText("MENU");

        return view;
    }

    private void GetCategories() {

       // #ItemCategoryID, ItemCategoryType, BranchID

        ApiInterface appService = ApiClient.getClient().create(ApiInterface.class);
        Storage storage = Storage.getIntance(context);
        Call<JsonElement> call = appService.GetCategories(id, type,""+storage.getBranch_id());
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                try {

                    dismissDialog();

                    // A missing body becomes the text "null" and fails parsing with a
                    // JSONException, which is only logged, leaving the list empty.
                    JSONObject jsonObject1 = new JSONObject(String.valueOf(response.body()));
                    JSONArray jsonArray = jsonObject1.getJSONArray("ItemCategory");

                    Gson gson = new Gson();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject ActualObject = jsonArray.getJSONObject(i);
                        ItemCategory itemCategory = gson.fromJson(String.valueOf(ActualObject), ItemCategory.class);
                        itemCategories.add(itemCategory);
                    }


                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    // Also hands the adapter the mFragmentNavigation inherited from BaseFragment.
                    recyclerView.setAdapter(new ItemCategoryAdapter(getActivity(), itemCategories, mFragmentNavigation));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Only closes the dialog; no list or message is shown.
                dismissDialog();
            }
        });
    }
}
