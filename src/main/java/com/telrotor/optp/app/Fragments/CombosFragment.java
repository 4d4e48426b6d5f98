/*
 * Shows the list of combos for the stored branch. Creating the view switches the host activity's
 * top bar to a text title, shows a progress dialog and sends an asynchronous request with the id
 * and type fields and the branch id. The response callback closes the dialog, stores the returned
 * categories in a field and only then builds the list. The list's adapter and its click handler
 * both read that same array. Tapping an active row pushes a detail fragment for that category onto
 * the activity's navigation controller; tapping an inactive row does nothing.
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
import com.telrotor.optp.app.Adapter.CombosLvAdapter;
import com.telrotor.optp.app.Model.Combos.CombosModel;
import com.telrotor.optp.app.Model.Combos.ItemCategory;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Storage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CombosFragment extends Fragment {

    /**
     * Shared by both showDialog overloads and dismissDialog, and holds the dialog shown most
     * recently.
     */
    ProgressDialog dialog;
    /**
     * Null until a successful response arrives. The click handler indexes it by list position,
     * which matches the adapter because both use this array.
     */
    private ItemCategory[] itemCategory ;
    Context con;
    /**
     * id and type are sent as the first two request parameters in getData.
     */
    public String id ="0";
    public String type ="Combo";

    /**
     * Keeps the context for the Storage.getIntance call in getData, which runs after attach.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        con=context;
    }

    public CombosFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater
                .inflate(R.layout.fragment_combos, container, false);
        // These views belong to the host activity, so its layout must contain them. The header
        // hides the logo and shows a text title instead.
        getActivity().findViewById(R.id.deliveredLayout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.nameLayout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.homelogo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.homeTv).setVisibility(View.VISIBLE);
        ((TextView)getActivity().findViewById(R.id.homeTv)).setText("COMBOS");

        // The dialog is opened before the request is sent, so the callback has a dialog to close.
        showDialog("Loading...");
        getData(view);
        return  view;
    }

    protected void showDialog(String title, String message)
    {
        dialog = ProgressDialog.show(getActivity(), title, message);
    }

    /**
     * Returns early while a dialog is already showing, so repeated calls don't stack dialogs. The
     * dialog shown here can be cancelled by the user.
     */
    protected void showDialog(String message)
    {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = ProgressDialog.show(getActivity(), "Please wait...", message, false, true);
    }

    protected void dismissDialog()
    {
        if(dialog != null)
        {
            dialog.dismiss();
        }
    }

    private void getData( final View view) {

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        // Storage is given the attached context before the branch id is read. The id is turned
        // into a string by concatenation, so 5 is sent as "5".
        Storage.getIntance(con);
        Call<CombosModel> call = apiService.getCombos(id,type, Storage.getBranch_id()+"");
        call.enqueue(new Callback<CombosModel>() {
            @Override
            public void onResponse(Call<CombosModel> call, Response<CombosModel> response) {
                dismissDialog();
                // After closing the dialog, a callback that arrives once the fragment is detached
                // stops here, because there would be no activity for the toast or the list.
                if(!isAdded()) return;
                // Only the code string "200" fills the list. Any other code or a missing body
                // shows a toast and leaves the list empty, as a network failure does.
                if(response.body() != null && response.body().getResponse().getCode().equals("200"))
                {

                    itemCategory =  response.body().getItemCategory();

                    setupUI(view);


                }else{
                    Toast.makeText(getActivity(),"No Data Found" ,Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<CombosModel> call, Throwable t) {
                dismissDialog();
                if(!isAdded()) return;
                Toast.makeText(getActivity(),"No Data Found" ,Toast.LENGTH_SHORT).show();

            }
        });

    }

    private void setupUI(final View view) {

        ListView listView = view.findViewById(R.id.combos_lv);
        // The adapter and the click handler below share itemCategory, so a row's position maps
        // straight to its category.
        listView.setAdapter(new CombosLvAdapter(getContext(),itemCategory ));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(itemCategory[position].isActive()){
                    ParentAcitivity.mNavController.pushFragment(new CombosDetailFragment(itemCategory[position]));
                }


            }
        });
    }

}
