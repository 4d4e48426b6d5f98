/*
 * Builds the one Retrofit instance that turns ApiInterface methods into form-posted requests
 * against BASE_URL and decodes replies with Gson. The remaining constants are URL prefixes for
 * images and slider banners, kept for callers.
 */
package com.telrotor.optp.app.Services;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /** The backend's address: the "optp.server" system property when set, else the shop's host. */
    public static final String BASE_URL = System.getProperty("optp.server", "https://shop.example/");

    public static final String IMAGE_BASE_URL = "https://shop.example/cms/Uploads/";

    // Slider will have two versions
    public static final String SLIDER_OPTP_IMAGE_BASE_URL = "https://shop.example/cms/Uploads/";
    public static final String SLIDER_SYNAGE_BASE_URL = "http://banners.example/new/admin/uploads/appbanner/";
    public static final String SLIDER_BASE_URL = "http://banners.example";

    /**
     * Null until the first getClient call; each later call returns this same instance.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {

        // A new builder with logging, timeouts and retries is set up on every call, but only the
        // first call's client is ever used, because later calls skip the Retrofit build.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Request bodies carry passwords and OTPs, so only the request line is logged
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Each phase (connect, write, read) may take up to three minutes before the call fails.
        httpClient.connectTimeout(3, TimeUnit.MINUTES)
                .writeTimeout(3,TimeUnit.MINUTES).
                readTimeout(3,TimeUnit.MINUTES);

        httpClient.addInterceptor(interceptor);
        // OkHttp then retries some connection failures quietly before reporting an error.
        httpClient.retryOnConnectionFailure(true);
        if (retrofit == null) {
            // Retrofit requires the base URL to end in '/'. Because every path in ApiInterface
            // starts with '/', that path replaces any path in BASE_URL, so only its scheme and
            // host take effect.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
