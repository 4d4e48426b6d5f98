/*
 * Shows a list of deal categories and opens a detail screen for the one the user taps. For any
 * type but "Promo", onCreateView fetches the list from the server using the type and the stored
 * branch id, then setupUI binds it to the list view. Tapping an active row pushes a
 * DealsDetailFragment through the parent activity's navigation controller. In the promo-offer flow
 * it first builds the static voucherModel from that row. The static flag, code and voucher are
 * shared by every instance and are reset when a view is created.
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
import com.telrotor.optp.app.Model.VoucherModel;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Storage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DealsFragment extends Fragment {
    /**
     * Set in onAttach; used to look up the branch id in Storage before the request is sent.
     */
    Context context;


    public String  id="0";
    /**
     * Callers set this before the view is created: "Promo" skips the fetch; any other value is
     * sent as the deal type.
     */
    public String type="Deals";
    /**
     * Passed on as the type of each detail fragment opened from this list.
     */
    public String detailType="DealDetails";
    public String title="DEALS";

    public static boolean isFromPromoOffer; //it is use to check is user select combo from promooffer screen.
    public static String PromoCode="";
    public static VoucherModel voucherModel;//voucher built from the selected combo when coming from promooffer screen
    public boolean validateVoucher=false;

    /**
     * Filled from the server response, or set by the caller in the Promo flow; rows and clicks
     * index it by list position.
     */
    public ItemCategory[] itemCategory;

    ProgressDialog dialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view=inflater.inflate(R.layout.fragment_deals,container,false);

        // Cleared on each view creation so a voucher from an earlier promo selection is not
        // carried into this one.
        voucherModel= null;

        // Switches the activity header from the logo to a text title showing this fragment's
        // title.
        getActivity().findViewById(R.id.deliveredLayout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.nameLayout).setVisibility(View.VISIBLE);

        getActivity().findViewById(R.id.homelogo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.homeTv).setVisibility(View.VISIBLE);

        ((TextView) getActivity().findViewById(R.id.homeTv)).setText(title);

        // A list of any type but "Promo" is fetched here, on every view creation, and the
        // promo-offer flag and code are reset. The promo flows set type "Promo" and the list
        // before the view is created; that list is shown as is and marks the promo-offer flow.
        if(!type.equals("Promo")){
            isFromPromoOffer=false;
            PromoCode="";
            showDialog("Loading...");
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            // The first argument is always "0"; the branch id is turned into a string by
            // concatenating it with "".
            Call<DealsModel> call=apiService.getDeals("0",this.type, ""+ Storage.getIntance(context).getBranch_id());
            call.enqueue(new Callback<DealsModel>() {
                @Override
                public void onResponse(Call<DealsModel> call, Response<DealsModel> response) {
                    dismissDialog();
                    // The response can arrive after the fragment has left its activity, when
                    // getActivity() returns null; stopping here keeps setupUI and the toast from
                    // running then.
                    if(!isAdded()) return;
                    // Success means a non-null body whose response code is the string "200";
                    // anything else shows the same toast as a network failure.
                    if(response.body() != null && response.body().getResponse().getCode().equals("200")){
                        itemCategory=response.body().getItemCategory();
                        setupUI(view);
                    }else{

                        Toast.makeText(getActivity(),"No Data Found",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<DealsModel> call, Throwable t) {
                dismissDialog();
                if(!isAdded()) return;
                Toast.makeText(getActivity(),"No Data Found",Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            isFromPromoOffer=true;
            setupUI(view);
        }




        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Always creates a new dialog and replaces the stored reference.
     */
    protected void showDialog(String title, String cont) {
        dialog = ProgressDialog.show(getActivity(), title, cont);
    }
    /**
     * If a dialog is already showing, nothing happens, so repeated loads do not stack dialogs; a
     * new one is not indeterminate and can be cancelled.
     */
    protected void showDialog(String message) {

        if(dialog!=null &&dialog.isShowing()){

        }else {
            dialog = ProgressDialog.show(getActivity(), "Please wait...", message, false, true);
        }
    }

    /**
     * The null check covers the case where no dialog was ever shown, such as the Promo flow.
     */
    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }

    }


    private void showDetails(int position) {
        DealsDetailFragment dealsDetailFragment = new DealsDetailFragment(itemCategory[position]);
        dealsDetailFragment.type=detailType;
        ParentAcitivity.mNavController.pushFragment(dealsDetailFragment);
    }

    private void setupUI(View view) {
        ListView deals_lv = view.findViewById(R.id.deals_lv);
        DealsLvAdapter adapter = new DealsLvAdapter(getContext(), itemCategory);
        deals_lv.setAdapter(adapter);
        deals_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that are not active ignore taps.
                if (itemCategory[position].isActive()) {

                    if(isFromPromoOffer){
                        VoucherModel voucher=new VoucherModel();
                        voucher.setProductID(itemCategory[position].getComboId());
                        voucher.setTitle(itemCategory[position].getVoucherName());
                        voucher.setAmount(itemCategory[position].isAmount());
                        // A nonzero voucher amount replaces the amount set above, e.g. 50 gives
                        // amount 50; when it is 0, only the percentage is added, e.g. 10.
                        if(itemCategory[position].getVoucherAmount()!=0){
                            voucher.setAmount(itemCategory[position].getVoucherAmount());
                        }else
                        {
                            voucher.setPercentage(itemCategory[position].getVoucherPercentage());
                        }
                        // Stored before showDetails pushes the detail screen.
                        voucherModel=voucher;
                    }
                    showDetails(position);
                }
            }
        });
    }

}
