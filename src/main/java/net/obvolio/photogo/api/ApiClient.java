/*
 * Talks to the purchase and subscription back end over HTTP with OkHttp, blocking the calling
 * thread for each request. Each request URL is a fixed endpoint passed through serverUrl, which
 * can move it to the host in the server_url preference, followed by getQueryParams. Each request
 * also carries an api-key header whose value comes from ImageUtils.createUniqueName().
 * syncPurchases keeps a JSON array of settled orders in the default SharedPreferences under
 * purchasesStatus and sends only orders missing from it. checkPurchase and checkSubscription
 * answer true when the request or the parsing of its reply throws.
 */
package net.obvolio.photogo.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import net.obvolio.photogo.util.ImageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Default shared preferences of the given context; they hold the server_url setting and the
     * purchasesStatus cache.
     */
    SharedPreferences preferences;
    /**
     * Used only by getQueryParams, for the package name and its version name.
     */
    Context context;

    public ApiClient(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    /**
     * Sends one order to purchases/check.json and returns its verdict. A body of exactly "[]" or
     * "{}" gives true, status 200 gives the boolean status of the first entry in the reply's
     * orders array, and any other status gives false. Any exception also gives true, such as a
     * network error, a missing field or unparsable JSON.
     */
    public Boolean checkPurchase(String storeType, String itemId, String purchaseId, String purchaseToken) {
        JSONArray orders = new JSONArray();
        JSONObject order = new JSONObject();
        try {
            order.put("store_type", storeType);
            order.put("key_id", itemId);
            order.put("token", purchaseToken);
            order.put("order_id", purchaseId);
            orders.put(order);

            final MediaType contentType = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            JSONObject object = new JSONObject();
            object.put("orders", orders);
            RequestBody body = RequestBody.create(contentType, object.toString());
            Request request = new Request.Builder()
                    .url(serverUrl("https://api.vendor.example/purchases/check.json") + getQueryParams())
                    .addHeader("api-key", ImageUtils.createUniqueName())
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            String myResponse = call.execute().body().string();
            ImageUtils.log("ApiClient", "myResponse", myResponse);
            if (myResponse.equals("[]") || myResponse.equals("{}")) {
                return true;
            }
            JSONObject data = new JSONObject(myResponse);
            if (data.getInt("status") == 200) {
                JSONArray ordersArray = data.getJSONArray("orders");
                // Only one order was sent, so only index 0 is read; an empty orders array throws
                // and ends in the catch, which returns true.
                JSONObject orderObject = ordersArray.getJSONObject(0);
                return orderObject.getBoolean("status");
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Builds a map from store_type.key_id to purchase status, starting from the cached
     * purchasesStatus array. It sends the server only those given orders whose order_id is not in
     * the cache. Server answers overwrite map entries with the same key. Orders the server marks
     * with ask_again false are appended to the cache, so later syncs skip them.
     */
    public HashMap<String, Boolean> syncPurchases(JSONArray removedOrders) {
        JSONArray orders = new JSONArray();
        HashMap<String, Boolean> purchasesStatus = new HashMap<>();
        // The default "[]" makes a first run parse to an empty array, which sends every given
        // order.
        String purchasesStatusString = preferences.getString("purchasesStatus", "[]");
        try {
            JSONArray localPurchases = new JSONArray(purchasesStatusString);

            // Only orders that are not cached locally yet are sent to the server
            if (localPurchases.length() > 0) {
                for (int i = 0; i < removedOrders.length(); i++) {
                    boolean isNew = true;
                    for (int y = 0; y < localPurchases.length(); y++) {
                        JSONObject order = localPurchases.getJSONObject(y);
                        if (order.getString("order_id").equals(removedOrders.getJSONObject(i).getString("order_id"))) {
                            isNew = false;
                            break;
                        }
                    }
                    if (isNew) {
                        orders.put(removedOrders.getJSONObject(i));
                    }
                }
            } else {
                // With an empty cache nothing is filtered, and orders becomes the very array
                // passed in.
                orders = removedOrders;
            }
            for (int i = 0; i < localPurchases.length(); i++) {
                JSONObject order = localPurchases.getJSONObject(i);
                String storeType = order.getString("store_type");
                String keyId = order.getString("key_id");
                boolean status = order.getBoolean("status");
                // For example, store_type "play" and key_id "gold" give the key "play.gold"; a
                // later order with the same pair replaces the earlier status.
                purchasesStatus.put(storeType + "." + keyId, status);
            }
            if (orders.length() > 0) {
                final MediaType contentType = MediaType.parse("application/json; charset=utf-8");
                OkHttpClient client = new OkHttpClient();
                JSONObject object = new JSONObject();
                try {
                    object.put("orders", orders);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody body = RequestBody.create(contentType, object.toString());
                Request request = new Request.Builder()
                        .url(serverUrl("https://api.vendor.example/purchases/check.json") + getQueryParams())
                        .addHeader("api-key", ImageUtils.createUniqueName())
                        .post(body)
                        .build();
                Call call = client.newCall(request);
                try {
                    String myResponse = call.execute().body().string();
                    // A body of "[]" returns the cache-built map at once, leaving preferences
                    // untouched and skipping the session writes at the end.
                    if (myResponse.equals("[]")) {
                        return purchasesStatus;
                    }
                    JSONObject data = new JSONObject(myResponse);
                    ImageUtils.log("ApiClient", "responseJson", myResponse);
                    if (data.getInt("status") == 200) {
                        JSONArray ordersArray = data.getJSONArray("orders");
                        for (int i = 0; i < ordersArray.length(); i++) {
                            JSONObject orderObject = ordersArray.getJSONObject(i);
                            String orderId = orderObject.getString("order_id");
                            String storeType = orderObject.getString("store_type");
                            String keyId = orderObject.getString("key_id");
                            Boolean askAgain = orderObject.getBoolean("ask_again");
                            Boolean status = orderObject.getBoolean("status");
                            // An order with ask_again true stays out of the cache and is sent
                            // again on the next sync, though its status is still reported now.
                            if (!askAgain) {
                                localPurchases.put(orderObject);
                            }
                            purchasesStatus.put(storeType + "." + keyId, status);
                        }
                        // The cache is rewritten only after a status-200 reply; failures and other
                        // statuses leave it as it was.
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("purchasesStatus", localPurchases.toString());
                        edit.apply();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        // Each status is stored as a boolean preference named "sessionPurchasesStatus:" plus the
        // map key, e.g. "sessionPurchasesStatus:play.gold".
        SharedPreferences.Editor edit = preferences.edit();
        for (Iterator<HashMap.Entry<String, Boolean>> it = purchasesStatus.entrySet().iterator(); it.hasNext(); ) {
            HashMap.Entry<String, Boolean> entry = it.next();
            edit.putBoolean("sessionPurchasesStatus:" + entry.getKey(), entry.getValue());
            edit.apply();
            it.remove();
        }
        return purchasesStatus;
    }

    /**
     * Posts the order id, token and subscribe type, wrapped in an order object, to
     * subscribes/check.json. A status-200 reply returns order_status.status. A non-200 status, an
     * IOException, unparsable JSON or an OutOfMemoryError all end in true. A JSONException raised
     * while building the body is not caught here and reaches the caller.
     */
    public boolean checkSubscription(String orderId, String googleToken, String subscribeType) throws JSONException {
        try {
            final MediaType contentType = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            JSONObject object = new JSONObject();
            JSONObject parameters = new JSONObject();
            parameters.put("order_id", orderId);
            parameters.put("token", googleToken);
            parameters.put("subscribe_type", subscribeType);
            object.put("order", parameters);
            RequestBody body = RequestBody.create(contentType, object.toString());
            Request request = new Request.Builder()
                    .url(serverUrl("https://api.vendor.example/subscribes/check.json") + getQueryParams())
                    .addHeader("api-key", ImageUtils.createUniqueName())
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            try {
                String myResponse = call.execute().body().string();
                JSONObject data = new JSONObject(myResponse);
                if (data.getInt("status") == 200) {
                    JSONObject orderObject = data.getJSONObject("order_status");
                    return orderObject.getBoolean("status");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (OutOfMemoryError ex) {

        }
        return true;
    }

    /**
     * With the server_url setting, the named URL's scheme and host are swapped for it.
     */
    public String serverUrl(String url) {
        // An absent or empty setting leaves the URL unchanged.
        String server = preferences.getString("server_url", "");
        if (server.isEmpty()) {
            return url;
        }
        // Trailing slashes are stripped from the setting, and the scheme plus host, with any port,
        // are cut from url. For the purchases endpoint, the setting therefore gets
        // "/purchases/check.json" appended.
        return server.replaceAll("/+$", "") + url.replaceFirst("^https?://[^/]+", "");
    }

    /**
     * Builds the query that every request appends, in the form "?app_id=<package
     * name>&app_version=<versionName>". Callers concatenate it straight after the path, so an
     * endpoint must not already carry a query.
     */
    public String getQueryParams() {
        String packageName = context.getPackageName();
        PackageInfo pInfo = null;
        String versionName = "";
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String params = "app_id={appId}&app_version={appVersion}"
                .replace("{appId}", packageName)
                .replace("{appVersion}", versionName);
        return "?" + params;
    }

    /**
     * Performs a GET on the possibly redirected URL with the same query and header, and returns
     * the body text whatever the HTTP status. It returns null on an IOException or an
     * OutOfMemoryError.
     */
    public String httpGet(String url) {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(serverUrl(url) + getQueryParams())
                    .addHeader("api-key", ImageUtils.createUniqueName())
                    .build();
            try {
                return client.newCall(request).execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (OutOfMemoryError ex) {

        }
        return null;
    }
}
