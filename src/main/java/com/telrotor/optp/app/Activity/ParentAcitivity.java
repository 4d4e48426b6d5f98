/*
 * Hosts the app's main screen: a bottom bar with three tabbed fragment stacks, a left drawer whose
 * entries come from a server call, a cart badge and a back/menu icon in the toolbar. Navigation
 * from the drawer, from popup banners and from activity results all ends in pushing a fragment
 * onto the static FragNavController, or in the promo-code flow of getVoucher and
 * fetchVoucherDetail. Shared state lives in the static fields and in the Storage and
 * AccountSharedPref singletons, which are bound with getIntance before each read or write.
 * onCreate must build mNavController before onResume, the back icon handler or the transaction
 * callbacks touch it.
 */
package com.telrotor.optp.app.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.ncapdevi.fragnav.FragNavController;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;
import com.telrotor.optp.app.Fragments.BaseFragment;
import com.telrotor.optp.app.Fragments.CombosDetailFragment;
import com.telrotor.optp.app.Fragments.CombosFragment;
import com.telrotor.optp.app.Fragments.DealsDetailFragment;
import com.telrotor.optp.app.Fragments.DealsFragment;
import com.telrotor.optp.app.Fragments.FamilyBagDetailFragment;
import com.telrotor.optp.app.Fragments.FamilyBagFragment;
import com.telrotor.optp.app.Fragments.GroupFragment;
import com.telrotor.optp.app.Fragments.HomeFragment;
import com.telrotor.optp.app.Fragments.MenuFragment;
import com.telrotor.optp.app.Fragments.OrderHistoryFragment;
import com.telrotor.optp.app.Fragments.TrackOrderFragment;
import com.telrotor.optp.app.Model.Deals.DealsModel;
import com.telrotor.optp.app.Model.Deals.ItemCategory;
import com.telrotor.optp.app.Model.DrawerItem;
import com.telrotor.optp.app.Model.PopupModel;
import com.telrotor.optp.app.PopupDialog;
import com.telrotor.optp.app.R;
import com.telrotor.optp.app.Services.ApiClient;
import com.telrotor.optp.app.Services.ApiInterface;
import com.telrotor.optp.app.Storage;
import com.telrotor.optp.app.Util.AccountSharedPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParentAcitivity extends AppCompatActivity implements BaseFragment.FragmentNavigation, FragNavController.TransactionListener, FragNavController.RootFragmentListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so every instance and any code holding the class shares the one drawer and back icon
     * assigned in onCreate.
     */
    public static DrawerLayout drawer;
    public static ImageView leftBackIcon;
    LinearLayout cartLayout;
    LinearLayout nameLayout;

    BottomBar mBottomBar;
    /**
     * Static controller for the three tab stacks; it is null until onCreate builds it, which is
     * why pushFragment and the transaction callbacks check for null.
     */
    public static FragNavController mNavController;
    LinearLayout centerAddressLayout;

    Context context;

    private DrawerAdapter drawerAdapter;
    ListView drawerList;
    TextView username;
    ProgressDialog dialog;
    /**
     * Drawer rows in display order: "Home", the server tabs, then "Order Tracking", "Order
     * History" and "Logout"; DrawerAdapter relies on "Logout" being last.
     */
    List<DrawerItem> mainDrawerList;
    ItemCategory[] itemCategory;

    /**
     * Tab indices handed to FragNavController; getRootFragment maps each one to its root fragment,
     * and the builder is told there are 3 roots.
     */
    private final int INDEX_HOME = FragNavController.TAB1, INDEX_MENU = FragNavController.TAB2,
            INDEX_ORDER_HISTORY = FragNavController.TAB3;
    /**
     * True for the 3000 ms after the first back press on a root fragment; a second press in that
     * window ends the process.
     */
    private Boolean exit = false;
    /**
     * Request code passed to the Play in-app update flow; onActivityResult does not match it, so
     * its result goes to super.
     */
    private final int UpdateRequestCode = 12323;
    /**
     * Results carrying this code are handled in onActivityResult, where an "id" and a "category"
     * extra choose the fragment to open.
     */
    private final int PopUpRequestCode = 1233;

    /**
     * Runs on every return to the screen: checks for an app update, sets the back/menu icon from
     * the depth of the current stack, redraws the drawer so the LOGIN/LOGOUT row and greeting
     * match the current login status, and refreshes the cart badge.
     */
    @Override
    protected void onResume() {
        super.onResume();

        checkAppUpdate();

        // A stack deeper than one fragment can be popped, so the icon shows a back arrow;
        // otherwise it shows the menu icon, which opens the drawer (see the leftBackIcon click
        // handler).
        if(mNavController.getCurrentStack().size() > 1) {
            leftBackIcon.setImageResource(R.mipmap.back_arrow);
        } else {
            leftBackIcon.setImageResource(R.mipmap.menu_top);
        }

        AccountSharedPref.getIntance(this);

        if(drawerAdapter != null) {
            drawerAdapter.notifyDataSetChanged();
        }

        updateCart();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with PopUpRequestCode is acted on; any other request code goes to super,
        // and a cancelled popup result does nothing.
        if(requestCode == PopUpRequestCode) {
            if (resultCode == RESULT_OK) {
                String id = data.getStringExtra("id");
                String category = data.getStringExtra("category");
                // Category codes map to fragments just as popup types do in checkPopups: "1" menu
                // group (id "0" means the full menu), "2" combo detail, "3" deal detail, "5"
                // corporate deals, "6" family bag detail; any other code is ignored.
                switch (category) {
                    case "1": {
                        if(!id.equals("0")) {
                            mNavController.pushFragment(new GroupFragment(Integer.valueOf(id)));
                        } else {
                            mNavController.pushFragment(new MenuFragment());
                        }
                    }
                    break;
                    case "2":
                        mNavController.pushFragment(new CombosDetailFragment(id));
                        break;
                    case "3":
                        mNavController.pushFragment(new DealsDetailFragment(id));
                        break;
                    case "5":
                        // A stored promo code is reused without asking; if none is stored (empty
                        // string), the user is prompted through getVoucher.
                        Storage.getIntance(context);
                        if(Storage.getPromoItem().equals("")) {
                            getVoucher();
                        } else {
                            fetchVoucherDetail(Storage.getPromoItem());
                        }
                        break;
                    case "6":
                        mNavController.pushFragment(new FamilyBagDetailFragment(id));
                        break;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows at most one popup banner per call, the first entry of the "Data" array, and routes a
     * tap on it by its Type string. A failed call or malformed JSON shows nothing.
     */
    private void checkPopups() {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        api.GetPopupBanners("Popup").enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    // The Gson body is turned back into text and parsed with org.json; a null body
                    // gives the text "null", which fails to parse and lands in the JSONException
                    // catch.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    if(jsonArray.length() > 0) {

                        JSONObject popup = jsonArray.getJSONObject(0);
                        PopupModel model = new PopupModel(popup.getString("id"),popup.getString("image"),popup.getString("category"),popup.getString("Type"));
                        AccountSharedPref.getIntance(ParentAcitivity.this);
                        // Setting this flag keeps onCreate from calling checkPopups on later
                        // launches; clearAppCache sets it back to false.
                        AccountSharedPref.setFirstTimeopenApp(true);
                        new PopupDialog(ParentAcitivity.this,model,new PopupDialog.PopupDialogListener() {
                            @Override
                            public void onTap() {
                                // Type strings match the drawer types handled in onCreate, except
                                // that a menu group here is opened with the GroupFragment(int)
                                // constructor rather than through the static categoryId field.
                                switch (model.getType()) {
                                    case "Menu": {
                                        if(!model.getId().equals("0")) {
                                            mNavController.pushFragment(new GroupFragment(Integer.valueOf(model.getId())));
                                        } else {
                                            mNavController.pushFragment(new MenuFragment());
                                        }
                                    }
                                    break;
                                    case "Combo":
                                        mNavController.pushFragment(new CombosDetailFragment(model.getId()));
                                        break;
                                    case "Deals":
                                        mNavController.pushFragment(new DealsDetailFragment(model.getId()));
                                        break;
                                    case "Corporate Deals":
                                        Storage.getIntance(context);
                                        if(Storage.getPromoItem().equals("")) {
                                            getVoucher();
                                        } else {
                                            fetchVoucherDetail(Storage.getPromoItem());
                                        }
                                        break;
                                    case "FamilyBag":
                                        mNavController.pushFragment(new FamilyBagDetailFragment(model.getId()));
                                        break;
                                }
                            }
                        }).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
            }
        });
    }

    /**
     * Looks up deals for a promo code in the current branch and, on a "200" response code, pushes
     * a DealsFragment in promo mode. A progress dialog stays up until either callback dismisses
     * it. The code is also written to the static DealsFragment.PromoCode.
     */
    private void fetchVoucherDetail(String code) {
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.show();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Storage.getIntance(context);
        Call<DealsModel> call = apiService.GetCodeDeals("0", "CodeDeals", code,String.valueOf(Storage.getBranch_id()));
        call.enqueue(new Callback<DealsModel>() {
            @Override
            public void onResponse(Call<DealsModel> call, Response<DealsModel> response) {
                dialog.dismiss();
                // Toast text starts as "Invalid Promo Code" and is cleared only on success; a
                // non-"200" code replaces it with the server's message, and an exception such as a
                // null body leaves the default, so every outcome but success shows a toast.
                String message = "Invalid Promo Code";
                try {
                    if (response.body().getResponse().getCode().equals("200")) {
                        itemCategory = response.body().getItemCategory();
                        message = null;

                        DealsFragment deals = new DealsFragment();
                        deals.title = "CORPORATE OFFERS";
                        deals.type = "Promo";
                        deals.detailType = "PromoDetails";
                        deals.itemCategory = itemCategory;
                        DealsFragment.PromoCode = code;

                        mNavController.pushFragment(deals);

                    } else {
                        message = response.body().getResponse().getMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (message != null) {
                    Toast.makeText(ParentAcitivity.this, message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DealsModel> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(ParentAcitivity.this, "Unable to process your request...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for a promo code in a dialog that cannot be dismissed by tapping outside; Submit sends
     * the text as typed, even when empty, to fetchVoucherDetail, and Cancel closes the dialog with
     * no request.
     */
    private void getVoucher() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Please input promo code");
        builder.setCancelable(false);
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View mView = layoutInflaterAndroid.inflate(R.layout.dialog_input, null);
        final EditText input = mView.findViewById(R.id.editText);
        builder.setView(mView);
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String code = input.getText().toString();
                fetchVoucherDetail(code);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    /**
     * Sets up remote config, the toolbar and drawer, the drawer entries, the cart and back icons,
     * the tab controller and tab listeners, then shows a popup banner unless one was already
     * shown.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent);


        FacebookSdk.sdkInitialize(this.getApplicationContext());

        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true).build();
        config.setConfigSettings(settings);
        config.setDefaults(R.xml.config);
        long cacheExpiration = 0;
        config.fetch(cacheExpiration)
                .addOnCompleteListener(ParentAcitivity.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            config.activateFetched();
                            String s = config.getString("text_check");
                            // When the fetched "text_check" value contains "crashed", the callback
                            // throws on the main thread, and the uncaught exception stops the app.
                            if (s.contains("crashed")) {
                                throw new RuntimeException("this is crashed");
                            }
                        }
                    }
                });

        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Left Navigation
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        drawerList = findViewById(R.id.menuList);
        username = findViewById(R.id.userName);

        // Drawer rows arrive asynchronously; until the response is parsed mainDrawerList and
        // drawerAdapter are null and the list shows nothing.
        SetHomeTabs();

        AccountSharedPref.getIntance(this);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Dispatches on the clicked row's type; an unmatched type falls through and only
                // the drawer closes.
                switch (mainDrawerList.get(i).getType()) {

                    case "Home":
                        mNavController.pushFragment(new HomeFragment());

                        break;

                    case "Order Tracking":

                        mNavController.pushFragment(new TrackOrderFragment());

                        break;

                    case "Order History":

                        AccountSharedPref.getIntance(ParentAcitivity.this);
                        // Order history needs a login status of "1"; otherwise the login screen
                        // opens instead.
                        if (AccountSharedPref.getLogin_status().equals("1")) {

                            mNavController.pushFragment(new OrderHistoryFragment());

                        } else {

                            startActivity(new Intent(ParentAcitivity.this, LoginActivity.class));
                        }
                        break;

                    case "Menu":

                        // Category "0" opens the full menu; any other value must parse as an
                        // integer and is passed to GroupFragment through its static fields, with
                        // itemCategoryObj cleared beforehand.
                        if (mainDrawerList.get(i).getCategoryId().equals("0")) {

                            mNavController.pushFragment(new MenuFragment());

                        } else {
                            GroupFragment.categoryId = Integer.parseInt(mainDrawerList.get(i).getCategoryId());
                            GroupFragment.itemCategoryObj = null;
                            mNavController.pushFragment(new GroupFragment());

                        }
                        break;

                    case "Corporate Deals":
                        Storage.getIntance(context);

                        if (Storage.getPromoItem().equals("")) {

                            getVoucher();

                        } else {

                            fetchVoucherDetail(Storage.getPromoItem());
                        }
                        break;

                    case "Combo":

                        mNavController.pushFragment(new CombosFragment());

                        break;
                    case "Deals":

                        mNavController.pushFragment(new DealsFragment());

                        break;

                    case "FamilyBag":

                        mNavController.pushFragment(new FamilyBagFragment());
                        break;

                    case "Logout":
                        AccountSharedPref.getIntance(ParentAcitivity.this);
                        // When logged in, this clears the login status, the saved home address and
                        // the offline map list, opens the login screen with CLEAR_TOP, finishes
                        // this activity and logs out of Facebook; when logged out, the same row
                        // reads LOGIN and only opens the login screen.
                        if (AccountSharedPref.getLogin_status().equals("1")) {

                            AccountSharedPref.setLogin_status("0");
                            Storage.getIntance(ParentAcitivity.this);
                            Storage.setLastSavedAddressForHome("");
                            Storage.setMapListForOffline(null);
                            Toast.makeText(context, "Logout", Toast.LENGTH_SHORT).show();
                            if (drawerAdapter != null) {
                                drawerAdapter.notifyDataSetChanged();
                            }
                            Intent logout = new Intent(ParentAcitivity.this, LoginActivity.class);
                            logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(logout);
                            finish();
                            LoginManager.getInstance().logOut();
                        } else {

                            startActivity(new Intent(ParentAcitivity.this, LoginActivity.class));
                        }

                        break;

                }

                // Runs after every branch, including when a new activity has been started.
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        mBottomBar = findViewById(R.id.bottomBar);
        mBottomBar.selectTabAtPosition(0);


        cartLayout = findViewById(R.id.right_menu_cartL);
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cart screen opens only when Storage.orderDetailList has at least one item.
                if (Storage.orderDetailList.size() == 0) {
                    Toast.makeText(ParentAcitivity.this, "Cart is empty", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(ParentAcitivity.this, CartActivity.class));
                }
            }
        });


        nameLayout = findViewById(R.id.nameLayout);
        leftBackIcon = findViewById(R.id.left_menu_back);
        leftBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same icon acts as back or menu: with two or more fragments on the current
                // stack it pops one and refreshes the badge, otherwise it opens the drawer.
                if (mNavController.getCurrentStack().size() > 1) {
                    mNavController.popFragment();
                    updateCart();
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }

            }
        });

        Typeface typeface = Typeface.createFromAsset( getAssets(), "poppin_regular.ttf" );

        mBottomBar.getTabWithId(R.id.bb_menu_recents).setTitleTypeface(typeface);
        mBottomBar.getTabWithId(R.id.bb_menu_favorites).setTitleTypeface(typeface);
        mBottomBar.getTabWithId(R.id.bb_menu_orderhistory).setTitleTypeface(typeface);

        // Restores the tab stacks from savedInstanceState when there is one; the three roots come
        // from getRootFragment, and this activity receives the transaction callbacks.
        mNavController = FragNavController.newBuilder(savedInstanceState, getSupportFragmentManager(), R.id.container)
                .transactionListener(this)
                .rootFragmentListener(this, 3)
                .build();

        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                switch (tabId) {
                    case R.id.bb_menu_recents:
                        mNavController.switchTab(FragNavController.TAB1);
                        break;
                    case R.id.bb_menu_favorites:
                        mNavController.switchTab(FragNavController.TAB2);
                        break;
                    case R.id.bb_menu_orderhistory:
                        AccountSharedPref.getIntance(ParentAcitivity.this);
                        // The order history tab opens only for a logged-in user; otherwise the
                        // login screen starts and the controller stays on its current tab.
                        if (AccountSharedPref.getLogin_status().equals("1")) {
                            mNavController.switchTab(FragNavController.TAB3);
                        } else {
                            startActivity(new Intent(ParentAcitivity.this, LoginActivity.class));
                        }

                        break;
                }

                if (mNavController.getCurrentStack().size() > 2) {
                    leftBackIcon.setImageResource(R.mipmap.back_arrow);
                } else {
                    leftBackIcon.setImageResource(R.mipmap.menu_top);
                }

            }
        });

        mBottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(@IdRes int tabId) {

            }
        });

        // The popup is requested only while the first-time flag is false; checkPopups sets it to
        // true once a banner is shown.
        AccountSharedPref.getIntance(this);
        if(!AccountSharedPref.getFirstTimeopenApp()) {
            checkPopups();
        }
    }

    /**
     * Builds the drawer rows from the server's home tabs, placing "Home" first and the three fixed
     * entries after them. If the body is null or the JSON is malformed, the exception is caught
     * after mainDrawerList has been replaced, so the list may be partly filled and the adapter is
     * not set.
     */
    private void SetHomeTabs() {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        api.GetHomeTabs(true).enqueue(new Callback<JsonElement>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {

                    mainDrawerList = new ArrayList<>();

                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    JSONArray manuDate = new JSONArray(jsonObject.getJSONArray("Data").toString());
                    Gson gson = new Gson();
                    List<DrawerItem> allTabs = new ArrayList<>();
                    mainDrawerList.add(new DrawerItem("Home"));

                    // Each JSON object is serialised back to a string and mapped onto DrawerItem
                    // by Gson; for example, 3 server tabs give 7 rows, with "Logout" at position
                    // 6.
                    for (int j = 0; j < manuDate.length(); j++) {
                        DrawerItem drawerItem = gson.fromJson(String.valueOf(manuDate.getJSONObject(j)), DrawerItem.class);
                        allTabs.add(drawerItem);
                    }
                    mainDrawerList.addAll(allTabs);

                    mainDrawerList.add(new DrawerItem("Order Tracking"));
                    mainDrawerList.add(new DrawerItem("Order History"));
                    mainDrawerList.add(new DrawerItem("Logout"));

                    drawerAdapter = new DrawerAdapter(context, mainDrawerList);
                    drawerList.setAdapter(drawerAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
            }
        });

    }

    /**
     * Shows the number of cart lines in Storage.orderDetailList, not the sum of their quantities;
     * it is called from onResume, onRestart and after a pop from the back icon.
     */
    private void updateCart() {
        TextView itemQuantity = findViewById(R.id.quantityTv);
        itemQuantity.setText("" + Storage.orderDetailList.size());
    }

    /**
     * Runs on each onResume. When Play reports an available update it tries an immediate update
     * flow and resets stored login and cache state; if immediate updates are not allowed or the
     * flow cannot start, a dialog that cannot be cancelled asks for an update and OK finishes this
     * activity.
     */
    private void checkAppUpdate() {
        // Creates instance of the manager.
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    boolean updateFlowStarted = false;
                    // Request the update.
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, ParentAcitivity.this, UpdateRequestCode);
                            // Runs only after startUpdateFlowForResult returns without an
                            // exception, so local state is reset only once the update flow has
                            // started.
                            clearAppCache();
                            updateFlowStarted = true;
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                    // Update flow could not be started: ask the user to update and close
                    if (!updateFlowStarted) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ParentAcitivity.this);
                        builder.setTitle(getString(R.string.app_name));
                        builder.setMessage("Please update the application.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                }
            }
        });
    }

    /**
     * Logs the user out and resets stored flags, the saved home address and the offline map list,
     * so the popup banner and the skip choice come back on the next launch. Any exception is
     * swallowed.
     */
    private void clearAppCache() {

        try {
            Storage.getIntance(context);
            Storage.setLastSavedAddressForHome("");
            AccountSharedPref.getIntance(context);
            AccountSharedPref.setSkip_button(false);
            AccountSharedPref.setFirstTimeopenApp(false);
            AccountSharedPref.setLogin_status("0");
            Storage.setMapListForOffline(null);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onRestart() {
        // Keeps the cart badge current when the activity comes back from the stopped state.
        super.onRestart();
        updateCart();
    }

    @Override
    public void onBackPressed() {
        // Back pops inside the current tab first; only on a root fragment does the two-press exit
        // apply.
        if (!mNavController.isRootFragment()) {
            mNavController.popFragment();
        } else {
            if (exit) {
                // A second press within the window ends the whole process. For example, presses 2
                // s apart kill it, while presses 4 s apart only show the toast again, because the
                // handler has already reset exit.
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
            } else {
                Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
                exit = true;
                // Reset after 3000 ms so a later single press asks again rather than exiting.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exit = false;
                    }
                }, 3000);
            }

        }
    }

    /**
     * Lets fragments push onto the current tab stack through the FragmentNavigation interface; it
     * does nothing before the controller exists.
     */
    @Override
    public void pushFragment(Fragment fragment) {
        if (mNavController != null) {
            mNavController.pushFragment(fragment);
        }
    }

    /**
     * After a tab switch the action bar's up arrow is shown only when the new tab is not at its
     * root.
     */
    @Override
    public void onTabTransaction(Fragment fragment, int index) {
        if (getSupportActionBar() != null && mNavController != null) {
            // If we have a backstack, show the back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(!mNavController.isRootFragment());
        }
    }

    /**
     * Called after each push or pop, so the up arrow and the back/menu icon follow the stack
     * depth; unlike the tab listener, this uses a depth above one.
     */
    @Override
    public void onFragmentTransaction(Fragment fragment, FragNavController.TransactionType transactionType) {
        // If we have a backstack, show the back button
        if (getSupportActionBar() != null && mNavController != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(!mNavController.isRootFragment());
        }

        // Unlike the null check above, this line assumes mNavController is already set.
        if (mNavController.getCurrentStack().size() > 1) {
            leftBackIcon.setImageResource(R.mipmap.back_arrow);
        } else {
            leftBackIcon.setImageResource(R.mipmap.menu_top);
        }

    }

    /**
     * Supplies the root fragment for each of the three tabs. Home and Menu always return one;
     * Order History returns one only when the login status is "1", otherwise it starts the login
     * screen and goes on to the exception below.
     */
    @Override
    public Fragment getRootFragment(int index) {
        switch (index) {

            case INDEX_HOME:
                return HomeFragment.newInstance(0);


            case INDEX_MENU:
                return MenuFragment.newInstance(0, "");


            case INDEX_ORDER_HISTORY:


                AccountSharedPref.getIntance(this);
                if (AccountSharedPref.getLogin_status().equals("1")) {

                    return OrderHistoryFragment.newInstance(0);

                } else {


                    startActivity(new Intent(this, LoginActivity.class));
                }

        }
        // Reached for any index other than the three tab constants, and for the Order History case
        // without a login.
        throw new IllegalStateException("Need to send an index that we know");
    }

    /**
     * The NavigationView's own menu items only close the drawer; drawer actions are handled by the
     * drawerList click listener in onCreate.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Draws the drawer rows from its own list of DrawerItem instead of the ArrayAdapter's storage,
     * so getCount reports that list's size and getView reads from it.
     */
    private class DrawerAdapter extends ArrayAdapter<String> {

        List<DrawerItem> items;

        DrawerAdapter(@NonNull Context context, List<DrawerItem> items) {
            super(context, R.layout.drawer_row);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                convertView = layoutInflater.inflate(R.layout.drawer_row, parent, false);
            }
            TextView tv = convertView.findViewById(R.id.drawerTv);
            if (tv != null) {
                // A placeholder shown if neither branch below sets the text.
                tv.setText("-");

                // The last row is always the login/logout entry; its label and the "Welcome"
                // header depend on the login status at draw time, which is why onResume and logout
                // call notifyDataSetChanged.
                if (position == items.size() - 1) {
                    AccountSharedPref.getIntance(getContext());
                    if (AccountSharedPref.getLogin_status().equals("1")) {
                        username.setVisibility(View.VISIBLE);
                        username.setText("Welcome " + AccountSharedPref.getReg_fname());
                        tv.setText("LOGOUT");
                    } else {
                        username.setVisibility(View.GONE);
                        tv.setText("LOGIN");
                    }

                } else if (position < items.size()) {

                    // Every other row shows the label of its DrawerItem.
                    tv.setText(items.get(position).getLabel());
                }

            }

            return convertView;
        }
    }
}
