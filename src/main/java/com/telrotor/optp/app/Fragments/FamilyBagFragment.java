/*
 * Lists the family-bag deals for the stored branch and opens a deal's detail screen on tap.
 * onCreateView adjusts the activity's header views, shows a progress dialog and starts the
 * Retrofit request with id "0" and type "FamilyBag". The callback dismisses the dialog, keeps the
 * returned array in itemCategory and hands it to setupUI. A tap pushes a FamilyBagDetailFragment
 * built from the tapped item, but only when that item is active.
 */
package com.telrotor.optp.app.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrotor.optp.app.Activity.ParentAcitivity;
import com.telrotor.optp.app.Adapter.DealsLvAdapter;
import com.telrotor.optp.app.Model.Deals.DealsModel;
import com.telrotor.optp.app.Model.Deals.ItemCategory;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Storage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FamilyBagFragment extends Fragment {
    Context context;
    /**
     * Public request parameters sent with getDeals; the defaults select the family-bag listing.
     */
    public String id = "0";
    public String type = "FamilyBag";
    ProgressDialog dialog;
    /**
     * Rows from the last successful response; setupUI and the tap handler index into it.
     */
    ItemCategory[] itemCategory;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deals, container, false);
        getActivity().findViewById(R.id.deliveredLayout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.nameLayout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.homelogo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.homeTv).setVisibility(View.VISIBLE);
        ((TextView) getActivity().findViewById(R.id.homeTv)).setText("FamilyBag");
        showDialog("Loading...");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Storage.getIntance(context);
        // Storage.getIntance(context) is called just before so the branch id is read from
        // initialised storage.
        Call<DealsModel> call = apiInterface.getDeals(id, type, Storage.getBranch_id() + "");
        call.enqueue(new Callback<DealsModel>() {
            @Override
            public void onResponse(Call<DealsModel> call, Response<DealsModel> response) {
                dismissDialog();
                // Dismissing comes before the attached check, so the dialog closes even if the
                // user has left the screen.
                if (!isAdded()) return;

                // Only code "200" is checked here; an empty array still reaches setupUI and shows
                // an empty list.
                if (response.body() != null && response.body().getResponse().getCode().equals("200")) {
                    itemCategory = response.body().getItemCategory();
                    setupUI(view);

                } else {
                    Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<DealsModel> call, Throwable t) {
                dismissDialog();
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_SHORT).show();

            }
        });

        return view;

    }

    protected void showDialog(String title, String message) {
        dialog = ProgressDialog.show(getActivity(), title, message);
    }

    /**
     * Skips creating a second dialog while one is already showing; the dialog is cancelable.
     */
    protected void showDialog(String message) {
        if (dialog != null && dialog.isShowing())
            return;
        dialog = ProgressDialog.show(getActivity(), "Please wait...", message,
                false, true);
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void setupUI(View view) {
        ListView lv = view.findViewById(R.id.deals_lv);
        DealsLvAdapter adapter = new DealsLvAdapter(getContext(), itemCategory);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header is added to this list, so position matches the array index. Inactive
                // items ignore taps.
                if (itemCategory[position].isActive()) {
                    ParentAcitivity.mNavController.pushFragment(new FamilyBagDetailFragment(itemCategory[position]));
                }
            }
        });

    }

}
