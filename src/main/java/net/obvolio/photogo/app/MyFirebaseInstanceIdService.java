/*
 * Reports the device's push token to the backend whenever Firebase refreshes it. onTokenRefresh
 * reads the current token and passes it to sendRegistrationToServer. That method gathers the
 * URL-encoded device model, package name, SDK level and version name, posts them as a form with an
 * api-key header, and parses the JSON reply. The request uses OkHttp's blocking execute, so it
 * finishes on the calling thread before onTokenRefresh returns.
 */
package net.obvolio.photogo.app;

import android.content.pm.PackageManager;
import android.os.Build;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.obvolio.photogo.api.ApiClient;
import net.obvolio.photogo.util.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(token);
    }

    // Registers the push token and device details with the backend.
    private void sendRegistrationToServer(String token) {

        String deviceModel = "";
        try {
            // URLEncoder turns spaces into plus signs, so a model such as "Pixel 3" is sent as
            // "Pixel+3". If encoding fails, the model stays empty.
            deviceModel = URLEncoder.encode(Build.MODEL, "utf-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }


        String appId = this.getPackageName();
        int osVersion = Build.VERSION.SDK_INT;

        String appVersion = "";
        try {
            // Reads this package's versionName; it stays empty if the package lookup fails.
            appVersion = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        }catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // An OutOfMemoryError anywhere in building or sending the request is caught and ignored,
        // so a failed registration does not crash the service.
        try {
            OkHttpClient client = new OkHttpClient();

            FormBody formBody = new FormBody.Builder()
                    .add("push_token", token)
                    .add("os_version", String.valueOf(osVersion))
                    .add("device_model", deviceModel)
                    .add("app_id", appId)
                    .add("app_version", appVersion)
                    .build();

            Request request = new Request.Builder()
                    .url(new ApiClient(this).serverUrl("https://api.backend.example/users/register"))
                    .header("api-key", ImageUtils.createUniqueName())
                    .post(formBody)
                    .build();

            // try-with-resources closes the Response, and its body with it, on every path,
            // including the IO and JSON error branches.
            try (Response response = client.newCall(request).execute()) {

                // The data object is read only when response.isSuccessful() holds and the JSON "code"
                // is 200; IO and JSON errors are printed and dropped.
                if (response.isSuccessful()) {
                    String jsonData = response.body().string();
                    JSONObject jObject = new JSONObject(jsonData);

                    if (jObject.getInt("code") == 200) {
                        JSONObject dataObject = jObject.getJSONObject("data");
                        int userId = dataObject.getInt("user_id");

                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (OutOfMemoryError outOfMemoryError){}

    }

}
