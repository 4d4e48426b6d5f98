/*
 * Lists the entries of one item group without any network call. newInstance passes one
 * ItemCategoryList as JSON. onCreateView parses it, sets the host header to its group name and, on
 * the first view build of an instance, filters GroupFragment's static itemCategoryLists down to
 * entries with the same item group id. The result goes to ItemCategoryListAdapter, so a
 * GroupFragment must have loaded its list before this fragment's view is created.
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
import com.telrotor.optp.app.Adapter.ItemCategoryListAdapter;
import com.telrotor.optp.app.Model.ItemCategoryList;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Util.BoldRedText;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryFragment extends BaseFragment {

    Context context;
    ProgressDialog dialog;
    RecyclerView recyclerView;
    /**
     * Holds the JSON of one ItemCategoryList, set by newInstance. Being static, it holds the latest
     * call's value, so onCreateView reads the fragment's own "catId" argument instead.
     */
    public static String categoryJson = "";
    ItemCategoryList menuCategory;
    static int inst = 0;

    List<ItemCategoryList> filteredList;

    protected void showDialog(String title, String message) {
        dialog = ProgressDialog.show(getActivity(), title, message);
    }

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


    /**
     * The JSON goes into both the "catId" argument and the static categoryJson; inst1 goes into
     * the arguments and the static inst.
     */
    public static SubCategoryFragment newInstance(int inst1, String categoryJson1) {
        Bundle bundle = new Bundle();
        bundle.putInt("", inst1);
        bundle.putString("catId", categoryJson1);
        inst = inst1;
        categoryJson = categoryJson1;
        SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
        subCategoryFragment.setArguments(bundle);
        return subCategoryFragment;
    }

    public SubCategoryFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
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

        // Needs arguments, so the fragment must come from newInstance; with the default
        // constructor getArguments() is null and this throws.
        menuCategory = new Gson().fromJson(getArguments().getString("catId"), ItemCategoryList.class);

        // Filtered once per fragment: GroupFragment.itemCategoryLists may hold another category's
        // entries by the time this view is rebuilt.
        if (filteredList == null) {
            // Filtering runs synchronously, so this dialog opens and closes within the same call.
            showDialog("Loading...");
            filteredList = new ArrayList<>();
            FilterCategoriesList();
        }

        BoldRedText bt = getActivity().findViewById(R.id.homeTv);
        bt.setText(menuCategory.getGroupName());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is recreated on each view build but reuses the same filteredList.
        recyclerView.setAdapter(new ItemCategoryListAdapter(getActivity(), filteredList, mFragmentNavigation));

        return view;
    }

    /**
     * Copies, in order, every entry of GroupFragment.itemCategoryLists whose item group id equals
     * menuCategory's; for group id 7 and list groups 5, 7, 7 it keeps the last two.
     */
    private void FilterCategoriesList() {

        for (int i = 0; i < GroupFragment.itemCategoryLists.size(); i++) {

            if (menuCategory.getItemGroupId().equals(GroupFragment.itemCategoryLists.get(i).getItemGroupId())) {

                filteredList.add(GroupFragment.itemCategoryLists.get(i));

            }
        }
        dismissDialog();
    }
}
