/*
 * Declares the backend's endpoints for Retrofit, which builds the implementation through
 * Retrofit.create. Each method returns an unsent Call that must be executed or enqueued. Nearly
 * all of them POST form-encoded fields under /cms/api. Most hand back a raw JsonElement for the
 * caller to parse, while the deal and combo methods map the reply straight onto model classes.
 * Seven methods share the GetItemCategory endpoint and differ only in their Id, type and BranchId
 * values, except that GetCategories sends its id under the lowercase key "id", and form keys are
 * case-sensitive.
 */
package com.telrotor.optp.app.Services;

import com.google.gson.JsonElement;
import com.telrotor.optp.app.Model.Combos.ComboDetail.ComboDetailModel;
import com.telrotor.optp.app.Model.Combos.CombosModel;
import com.telrotor.optp.app.Model.Deals.DealsDetail.DealsDetailModel;
import com.telrotor.optp.app.Model.Deals.DealsModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

// To get Branch From Coordinates
    @FormUrlEncoded
    @POST("/cms/api/GetLatLongBranchId")
    Call<JsonElement> GetLatLngBranchId(@Field("Lat") double lat,
                                        @Field("Long") double lng);

// API METHOD FOR SIGN IN

    @FormUrlEncoded
    @POST("/cms/api/CustomerLogin")
    Call<JsonElement> signinUser(@Field("MobileNo") String MobileNo,
                                 @Field("Password") String Password);

// API METHOD FOR SIGN UP
    @FormUrlEncoded
    @POST("/cms/api/CustomerSignup")
    Call<JsonElement> signupUser(@Field("Name") String Name,
                                 @Field("Email") String Email,
                                 @Field("MobileNo") String MobileNo,
                                 @Field("Password") String Password,
                                 @Field("ConfirmPassword") String ConfirmPassword);

// API METHOD FOR FACEBOOK SIGN UP
    @FormUrlEncoded
    @POST("/cms/api/InsertCustomerSocialLogin")
    Call<JsonElement> signupUserForSocialLogin(@Field("Name") String Name,
                                               @Field("Email") String Email,
                                               @Field("MobileNo") String MobileNo,
                                               @Field("FBID") String FBID );

// API METHOD FOR SEND OTP CODE

    @FormUrlEncoded
    @POST("/cms/api/GetForgetPasswordOTP")
    Call<JsonElement> GetOtp(@Field("MobileNo") String MobileNo);


    /**
     * All four values are sent as form fields; nothing here checks that Password and
     * ConfirmPassword match.
     */
    @FormUrlEncoded
    @POST("/cms/api/UpdatePassword")
    Call<JsonElement> UpdatePassword(@Field("MobileNo") String MobileNo,@Field("OTP") String OTP,
                                     @Field("Password") String Password,@Field("ConfirmPassword") String ConfirmPassword);

    /**
     * The key here is "FBId", unlike "FBID" in signupUserForSocialLogin; because keys are
     * case-sensitive, each must stay as its endpoint expects.
     */
    @FormUrlEncoded
    @POST("/cms/api/UpdateFBId")
    Call<JsonElement> updateInfoFBID(@Field("FBId") String FBID, @Field("CustomerAccountId") String CustomerAccountId);

//    Get Customer info

    // The signed-in customer's account with its saved addresses
    @FormUrlEncoded
    @POST("/cms/api/GetCustomerDetails")
    Call<JsonElement> GetCustomerDetails(@Field("CustomerAccountId") String CustomerAccountId,
                                         @Field("Name") String Name);

    /**
     * Id and Type are free strings; the interface puts no limit on their values.
     */
    @FormUrlEncoded
    @POST("/cms/api/GetCustomer")
    Call<JsonElement> GetCustomer(@Field("Id") String Id,
                                  @Field("Type") String type);

    // Create Customer New Address
    @FormUrlEncoded
    @POST("/cms/api/IUCustomerAddrress")
    Call<JsonElement> AddNewAddress(@Field("IsNew") String IsNew,
                                    @Field("CustomerAccountId") String CustomerAccountId,
                                    @Field("CustomerAddressId") String CustomerAddressId,
                                    @Field("CityId") String CityId,
                                    @Field("AreaId") String AreaId,
                                    @Field("BranchId") String BranchId,
                                    @Field("Sector") String Sector,
                                    @Field("Address") String Address,
                                    @Field("CustomerAddressTypeId") String CustomerAddressTypeId,
                                    @Field("IsChannel") String IsChannel);

            // To get City List

    @POST("/cms/api/GetAllCities")
    Call<JsonElement> GetCityList();

    // Get App Banners

    @FormUrlEncoded
    @POST("/cms/api/GetAppBanners")
    Call<JsonElement> GetSlider(@Field("type") String type);

    /**
     * Builds the same request as GetSlider, so the two calls differ only in the type string the
     * caller passes.
     */
    @FormUrlEncoded
    @POST("/cms/api/GetAppBanners")
    Call<JsonElement> GetPopupBanners(@Field("type") String type);

    // Get Area against a city

    @FormUrlEncoded
    @POST("/cms/api/GetAreas")
    Call<JsonElement> GetAreasList(@Field("CityId") String CityId);

    // Get Delivery Fees and Areas

    @FormUrlEncoded
    @POST("/cms/api/GetDeliveryFeesandAreas")
    Call<JsonElement> GetDeliveryDetails(@Field("AreaId") String AreaId,
                                         @Field("BranchId") String BranchId);

    // Get Category List

    @FormUrlEncoded
    @POST("/cms/api/GetItemCategory")
    Call<JsonElement> GetCategoryList(@Field("Id") String Id,
                                      @Field("type") String type,
                                      @Field("BranchId") String BranchId);

    // Get Item Detail of a particular category

    @FormUrlEncoded
    @POST("/cms/api/GetItemCategory")
    Call<JsonElement> GetCategories(@Field("id") String id,
                                    @Field("type") String type,
                                    @Field("BranchId") String BranchId);


    // Get Deals List

    @FormUrlEncoded
    @POST("/cms/api/GetCodeDeals")
    Call<DealsModel> GetCodeDeals(@Field("Id") String Id,
                                  @Field("type") String type,
                                  @Field("Code") String Code,
                                  @Field("BranchId") String BranchId);

    // Get Deal List

    @FormUrlEncoded
    @POST("/cms/api/GetItemCategory")
    Call<DealsModel> getDeals(@Field("Id") String Id,
                              @Field("type") String type,
                              @Field("BranchId") String BranchId);

    // Get Deal Detail

    @FormUrlEncoded
    @POST("/cms/api/GetItemCategory")
    Call<DealsDetailModel> getDealDetails(@Field("Id") String Id,
                                          @Field("type") String type,
                                          @Field("BranchId") String BranchId);

    // Get Combo List

    @FormUrlEncoded
    @POST("/cms/api/GetItemCategory")
    Call<CombosModel> getCombos(@Field("Id") String Id,
                                @Field("type") String type,
                                @Field("BranchId") String BranchId);

    // Get Combo Detail

    @FormUrlEncoded
    @POST("/cms/api/GetItemCategory")
    Call<ComboDetailModel> getComboDetails(@Field("Id") String Id,
                                           @Field("type") String type,
                                           @Field("BranchId") String BranchId);

    // Get Addon List

    @FormUrlEncoded
    @POST("/cms/api/GetItemCategory")
    Call<JsonElement> GetAdOns(@Field("Id") String Id,
                               @Field("type") String type,
                               @Field("BranchId") String BranchId);

    /**
     * The order is looked up by its OrderNumber string, and the reply comes back as raw JSON.
     */
    @FormUrlEncoded
    @POST("/cms/api/OrderStatus")
    Call<JsonElement> OrderStatus(@Field("OrderNumber") String OrderNumber);


    @FormUrlEncoded
    @POST("/cms/api/UpdateOrderStatus")
    Call<JsonElement> updateOrderStatus(@Field("OrderId") String OrderId,
                                      @Field("PaymentTypeId") int PaymentTypeId,
                                      @Field("OrderStatusId") int OrderStatusId,
                                      @Field("PaymentCancelReason") String PaymentCancelReason,
                                      @Field("TransactionId") String TransactionId);

    // To get Tax Calculated
    @FormUrlEncoded
    @POST("/cms/api/TaxInfo")
    Call<JsonElement> calculateTax(@Field("CityNumber") String CityNumber);

    @POST("/cms/api/GetPaymentType")
    Call<JsonElement> GetPaymentTypes();

    /**
     * Takes only the account id and returns the raw JSON list.
     */
    @FormUrlEncoded
    @POST("/cms/api/GetOrderHistory")
    Call<JsonElement> OrderHistory(@Field("CustomerAccountId") String CustomerAccountId);

    // Get Home tabs from CMS

    @FormUrlEncoded
    @POST("/cms/api/GetHomeTabs")
    Call<JsonElement> GetHomeTabs(@Field("IsApp") Boolean IsApp);

    /**
     * A null argument among these four is dropped from the form instead of being sent empty.
     */
    @FormUrlEncoded
    @POST("/cms/api/GetVoucherDetail")
    Call<JsonElement> getVoucherDetail(@Field("Type") String Type,
                                       @Field("Code") String Code,
                                       @Field("ChannelId") String ChannelId,
                                       @Field("MobileNo") String MobileNo);

    /**
     * A POST without a body, like GetCityList and GetPaymentTypes.
     */
    @POST("/cms/api/GetFreeDeliveryOffer")
    Call<JsonElement> GetFreeDeliveryOffer();
}
