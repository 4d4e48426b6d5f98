/*
 * Loads the item categories under one parent category for the stored branch and lists them grouped
 * by item group. onAttach copies the static categoryId into ownCategoryId. onCreateView then
 * resets the host activity's header, replaces that id with the one in the "catId" argument JSON
 * when present, shows a progress dialog and calls GetCategoriesList. The response fills the static
 * itemCategoryLists that SubCategoryFragment later filters. With no entries it shows a toast and
 * pops; with exactly one distinct group it pushes a SubCategoryFragment once and pops on any later
 * nonempty response; otherwise it shows the groups through GroupingAdapter.
 */
package com.telrotor.optp.app.Fragments;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.telrotor.optp.app.Activity.ParentAcitivity;
import com.telrotor.optp.app.Adapter.GroupingAdapter;
import com.telrotor.optp.app.Model.ItemCategory;
import com.telrotor.optp.app.Model.ItemCategoryList;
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

@SuppressLint("ValidFragment")
public class GroupFragment extends BaseFragment {

    Context context;
    ProgressDialog dialog;
    RecyclerView recyclerView;
    List<ItemCategoryList> groupCategoryList;
    /**
     * Distinct item group ids in first-seen order, rebuilt on each response;
     * groupCategoryListStrName holds, index for index, the group name of the first entry seen with
     * each id.
     */
    List<String> groupCategoryListStr;
    List<String> groupCategoryListStrName;
    /**
     * Set by newInstance. Because it is static, it holds the most recently created instance's
     * value, so onCreateView reads the fragment's own "catId" argument instead.
     */
    public static String itemCategoryObj;
    ItemCategory menuCategory;
    /**
     * Every entry from the latest response, cleared in onCreateView and read by
     * SubCategoryFragment, so it reflects whichever GroupFragment loaded last.
     */
    public static List<ItemCategoryList> itemCategoryLists;
    static int inst = 0;
    /**
     * Set by the callers that build the fragment without newInstance, before they push it. It is
     * static, so onAttach copies it into ownCategoryId, which later instances leave alone.
     */
    public static int categoryId;
    int ownCategoryId;
    BoldRedText bt;
    /**
     * Becomes true once this instance forwards to a single group; any later nonempty response on
     * the same instance then pops this fragment instead of showing the list.
     */
    boolean isOneItem = false;

    protected void showDialog(String title, String message) {
        dialog = ProgressDialog.show(getActivity(), title, message);
    }

    /**
     * Returns early while a dialog is already showing, so repeated calls do not stack dialogs; the
     * true passed to show lets the user cancel this one.
     */
    protected void showDialog(String message) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = ProgressDialog.show(getActivity(), "Please wait...", message, false, true);
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @SuppressLint("ValidFragment")
    public GroupFragment(int catgoryId) {
        Bundle bundle = new Bundle();
        bundle.putInt("", catgoryId);
        bundle.putString("catId", String.valueOf(catgoryId));
        // categoryId is static; onAttach copies it into this fragment's own id.
        this.categoryId = catgoryId;
    }

    /**
     * Puts inst1 and the category JSON in the arguments, where onCreateView reads "catId", and
     * also copies both into the static fields.
     */
    public static GroupFragment newInstance(int inst1, String categoryObj) {
        Bundle bundle = new Bundle();
        bundle.putInt("", inst1);
        bundle.putString("catId", categoryObj);
        inst = inst1;
        itemCategoryObj = categoryObj;
        GroupFragment groupFragment = new GroupFragment();
        groupFragment.setArguments(bundle);
        return groupFragment;
    }
    public GroupFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        ownCategoryId = categoryId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as MenuFragment and SubCategoryFragment; the lines after it change
        // views in the host activity's header, which keep those states after this fragment leaves,
        // so each of these fragments sets them again.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.menu_fragment, container, false);
        recyclerView = view.findViewById(R.id.menu_recyclerView);

        ImageView imageView = getActivity().findViewById(R.id.left_menu_back);
        imageView.setImageResource(R.mipmap.back_arrow);
        getActivity().findViewById(R.id.deliveredLayout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.nameLayout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.homelogo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.homeTv).setVisibility(View.VISIBLE);
        bt =  getActivity().findViewById(R.id.homeTv);

        // When this fragment's arguments hold category JSON, its id replaces the one taken from
        // categoryId.
        String categoryObj = getArguments() == null ? null : getArguments().getString("catId");
        if (categoryObj != null) {
            // Gson throws if the argument is not valid JSON; menuCategory also picks the header
            // text later, while the else branch leaves it null so the header reads "Menu".
            menuCategory = new Gson().fromJson(categoryObj, ItemCategory.class);
            ownCategoryId = menuCategory.getItemCategoryId();
            groupCategoryList = new ArrayList<>();
            showDialog("Loading...");
            // Cleared before the request so the response fills a fresh list and a rebuilt view
            // does not duplicate entries.
            itemCategoryLists = new ArrayList<>();

        } else {
            groupCategoryList = new ArrayList<>();
            showDialog("Loading...");
            itemCategoryLists = new ArrayList<>();
        }


        GetCategoriesList();

        return view;
    }

    /**
     * Asynchronously requests the children of ownCategoryId of type "Items" for the stored branch;
     * the callback parses them, fills the lists and then shows the grouped list, skips straight to
     * one group, or leaves.
     */
    private void GetCategoriesList() {
       // #ItemCategoryID, ItemCategoryType, BranchID

        ApiInterface appService = ApiClient.getClient().create(ApiInterface.class);
        Storage storage = Storage.getIntance(context);
        Call<JsonElement> call = appService.GetCategoryList("" + ownCategoryId, "Items", "" + storage.getBranch_id());
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                try {

                    // Dismisses before the isAdded check so the dialog closes even when the
                    // fragment has gone; past that check, getActivity() is needed for the layout
                    // manager and adapter.
                    dismissDialog();
                    if (!isAdded()) {
                        return;
                    }

                    // A response with no body becomes the text "null", which JSONObject rejects
                    // with a JSONException; the catch only logs it, so nothing is shown.
                    JSONObject jsonObject1 = new JSONObject(String.valueOf(response.body()));
                    JSONArray jsonArray = jsonObject1.getJSONArray("ItemCategory");

                    Gson gson = new Gson();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject ActualObject = jsonArray.getJSONObject(i);
                        ItemCategoryList itemCategory = gson.fromJson(String.valueOf(ActualObject), ItemCategoryList.class);
                        // Gson fills the other fields; IsApp and OfferPercentage are set here only
                        // when present and non-null, otherwise whatever Gson left stays.
                        if (ActualObject.has("IsApp") && !ActualObject.isNull("IsApp")) {
                            itemCategory.setApp(ActualObject.getBoolean("IsApp"));
                        }
                        if (ActualObject.has("OfferPercentage") && !ActualObject.isNull("OfferPercentage")) {
                            itemCategory.setOfferPercentage(ActualObject.getInt("OfferPercentage"));
                        }

                        itemCategoryLists.add(itemCategory);
                    }

                    groupCategoryList = new ArrayList<>();
                    groupCategoryListStr = new ArrayList<>();
                    groupCategoryListStrName = new ArrayList<>();

                    // Example: entries with group ids 5, 5, 7 give groupCategoryListStr ["5",
                    // "7"], while all three entries go into groupCategoryList.
                    for (int i = 0; i < itemCategoryLists.size(); i++) {
                        groupCategoryList.add(itemCategoryLists.get(i));
                        if (!groupCategoryListStr.contains(itemCategoryLists.get(i).getItemGroupId().toString())) {
                            groupCategoryListStr.add(itemCategoryLists.get(i).getItemGroupId().toString());
                            groupCategoryListStrName.add(itemCategoryLists.get(i).getGroupName());
                        }
                    }
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(linearLayoutManager);

                        if (groupCategoryList.size() != 0) {

                            if (!isOneItem) {

                                // Exactly one distinct group skips this screen: every entry shares
                                // that group id, so the SubCategoryFragment opened for the first
                                // entry filters itemCategoryLists back to all of them.
                                if (groupCategoryListStr.size() == 1) {

                                    isOneItem = true;
                                    ItemCategoryList itemCategoryList = groupCategoryList.get(0);
                                    String json = new Gson().toJson(itemCategoryList);
                                    ParentAcitivity.mNavController.pushFragment(SubCategoryFragment.newInstance(2, json));

                                } else {

                                    if (menuCategory != null) {
                                        bt.setText(menuCategory.getCategoryName());
                                    } else {
                                        bt.setText("Menu");
                                    }
                                    recyclerView.setAdapter(new GroupingAdapter(getActivity(), groupCategoryListStr, groupCategoryList, mFragmentNavigation));
                                }

                            } else if (isOneItem) {

                                // Reached when the view is rebuilt after that forward and the
                                // request answers again, so returning to this fragment pops it
                                // too.
                                ParentAcitivity.mNavController.popFragment();

                            } else {

                                bt.setText(menuCategory.getCategoryName());
                                recyclerView.setAdapter(new GroupingAdapter(getActivity(), groupCategoryListStr, groupCategoryList, mFragmentNavigation));
                            }

                        } else {

                            Toast.makeText(context, "No Product Available", Toast.LENGTH_SHORT).show();
                            ParentAcitivity.mNavController.popFragment();
                        }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Only closes the dialog; the lists stay empty and the screen shows nothing.
                dismissDialog();
            }
        });
    }

}
