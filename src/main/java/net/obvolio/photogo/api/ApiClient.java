package net.obvolio.photogo.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import c.aa;
import c.ab;
import c.e_2;
import c.v;
import c.x;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import net.obvolio.photogo.util.ImageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    SharedPreferences preferences;
    Context context;

    public ApiClient(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public Boolean checkPurchase(String storeType, String itemId, String purchaseId, String purchaseToken) {
        JSONArray orders = new JSONArray();
        JSONObject order = new JSONObject();
        try {
            order.put("store_type", storeType);
            order.put("key_id", itemId);
            order.put("token", purchaseToken);
            order.put("order_id", purchaseId);
            orders.put(order);

            final v contentType = v.a("application/json; charset=utf-8");
            x client = new x();
            JSONObject object = new JSONObject();
            object.put("orders", orders);
            ab body = ab.a(contentType, object.toString());
            aa request = new aa.a_2()
                    .a("https://api.vendor.example/purchases/check.json" + getQueryParams())
                    .a("api-key", ImageUtils.createUniqueName())
                    .a(body)
                    .a();
            e_2 call = client.a(request);
            String myResponse = call.a().f().e();
            ImageUtils.noOp("ApiClient", "myResponse", myResponse);
            if (myResponse.equals("[]") || myResponse.equals("{}")) {
                return true;
            }
            JSONObject data = new JSONObject(myResponse);
            if (data.getInt("status") == 200) {
                JSONArray ordersArray = data.getJSONArray("orders");
                JSONObject orderObject = ordersArray.getJSONObject(0);
                return orderObject.getBoolean("status");
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    public HashMap<String, Boolean> syncPurchases(JSONArray removedOrders) {
        JSONArray orders = new JSONArray();
        HashMap<String, Boolean> purchasesStatus = new HashMap<>();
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
                orders = removedOrders;
            }
            for (int i = 0; i < localPurchases.length(); i++) {
                JSONObject order = localPurchases.getJSONObject(i);
                String storeType = order.getString("store_type");
                String keyId = order.getString("key_id");
                boolean status = order.getBoolean("status");
                purchasesStatus.put(storeType + "." + keyId, status);
            }
            if (orders.length() > 0) {
                final v contentType = v.a("application/json; charset=utf-8");
                x client = new x();
                JSONObject object = new JSONObject();
                try {
                    object.put("orders", orders);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ab body = ab.a(contentType, object.toString());
                aa request = new aa.a_2()
                        .a("https://api.vendor.example/purchases/check.json" + getQueryParams())
                        .a("api-key", ImageUtils.createUniqueName())
                        .a(body)
                        .a();
                e_2 call = client.a(request);
                try {
                    String myResponse = call.a().f().e();
                    if (myResponse.equals("[]")) {
                        return purchasesStatus;
                    }
                    JSONObject data = new JSONObject(myResponse);
                    ImageUtils.noOp("ApiClient", "responseJson", myResponse);
                    if (data.getInt("status") == 200) {
                        JSONArray ordersArray = data.getJSONArray("orders");
                        for (int i = 0; i < ordersArray.length(); i++) {
                            JSONObject orderObject = ordersArray.getJSONObject(i);
                            String orderId = orderObject.getString("order_id");
                            String storeType = orderObject.getString("store_type");
                            String keyId = orderObject.getString("key_id");
                            Boolean askAgain = orderObject.getBoolean("ask_again");
                            Boolean status = orderObject.getBoolean("status");
                            if (!askAgain) {
                                localPurchases.put(orderObject);
                            }
                            purchasesStatus.put(storeType + "." + keyId, status);
                        }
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
        SharedPreferences.Editor edit = preferences.edit();
        for (Iterator<HashMap.Entry<String, Boolean>> it = purchasesStatus.entrySet().iterator(); it.hasNext(); ) {
            HashMap.Entry<String, Boolean> entry = it.next();
            edit.putBoolean("sessionPurchasesStatus:" + entry.getKey(), entry.getValue());
            edit.apply();
            it.remove();
        }
        return purchasesStatus;
    }

    public boolean checkSubscription(String orderId, String googleToken, String subscribeType) throws JSONException {
        try {
            final v contentType = v.a("application/json; charset=utf-8");
            x client = new x();
            JSONObject object = new JSONObject();
            JSONObject parameters = new JSONObject();
            parameters.put("order_id", orderId);
            parameters.put("token", googleToken);
            parameters.put("subscribe_type", subscribeType);
            object.put("order", parameters);
            ab body = ab.a(contentType, object.toString());
            aa request = new aa.a_2()
                    .a("https://api.vendor.example/subscribes/check.json" + getQueryParams())
                    .a("api-key", ImageUtils.createUniqueName())
                    .a(body)
                    .a();
            e_2 call = client.a(request);
            try {
                String myResponse = call.a().f().e();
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

    public String httpGet(String url) {
        try {
            x client = new x();
            aa request = new aa.a_2()
                    .a(url + getQueryParams())
                    .a("api-key", ImageUtils.createUniqueName())
                    .a();
            e_2 call = client.a(request);
            try {
                return call.a().f().e();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (OutOfMemoryError ex) {

        }
        return null;
    }
}
