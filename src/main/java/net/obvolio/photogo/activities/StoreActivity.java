package net.obvolio.photogo.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import net.obvolio.photogo.R;
import net.obvolio.photogo.adapter.StoreAdapter;
import net.obvolio.photogo.adapter.StorePreviewAdapter;
import net.obvolio.photogo.api.ApiClient;
import net.obvolio.photogo.components.PreviewDialogView;
import net.obvolio.photogo.util.PurchaseChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The store of one type: its catalogue in a grid, and for each item the preview that downloads
 * or unlocks it. A downloaded or owned item goes back to the caller (is_as_result) or on to the
 * albums for for_what.
 */
public class StoreActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    String storeType, title, keyId;
    int forWhat, color;
    boolean isAsResult;
    JSONArray items;
    Preview preview;
    BillingProcessor billingProcessor;
    // What billing says of the paid items ("<store_type>.<key_id>"), as PurchaseChecker gives it
    HashMap<String, String> keyCache = new HashMap<>();

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        Bundle extras = getIntent().getExtras();
        storeType = extras.getString("store_type");
        forWhat = extras.getInt("for_what");
        color = extras.getInt("color", getResources().getColor(R.color.ms_black));
        title = extras.getString("title", getString(R.string.title_activity_store));
        isAsResult = extras.getBoolean("is_as_result");
        keyId = extras.getString("key_id");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        getSupportActionBar().setTitle(title);
        billingProcessor = new BillingProcessor(this, null, this);

        final String url = storeType.equals("stickers") ? "https://api.sticker-store.example/stickers.json"
                : storeType.equals("backgrounds") ? "https://api.photo-backgrounds.example/backgrounds.json"
                : "https://api.backend.example/" + storeType + ".json";
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String list = new ApiClient(StoreActivity.this).httpGet(url);
                ArrayList<String> paidKeys = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(list);
                    for (int i = 0; i < array.length(); i++)
                        if (array.getJSONObject(i).optString("price_type").equals("paid"))
                            paidKeys.add(storeType + "." + array.getJSONObject(i).getString("key_id"));
                } catch (Exception e) {
                    // showItems tells of a list that can't be read
                }
                keyCache = new PurchaseChecker().checkPurchases(StoreActivity.this, billingProcessor, paidKeys);
                return list;
            }

            @Override
            protected void onPostExecute(String list) {
                showItems(list);
            }
        }.execute();
    }

    // Marks the owned and the purchased items, fills the grid and opens the preview of a key_id
    // from a push message
    void showItems(String list) {
        try {
            items = new JSONArray(list);
            for (int i = 0; i < items.length(); i++) {
                items.getJSONObject(i).put("is_my_stuff", getStoreRecord(items.getJSONObject(i).getString("key_id")) != null);
                String price = keyCache.get(storeType + "." + items.getJSONObject(i).getString("key_id"));
                if ("purchased".equals(price))
                    items.getJSONObject(i).put("price_type", "purchased").put("price", getString(R.string.purchased_item));
                else if (price != null)
                    items.getJSONObject(i).put("price", price);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.cant_load_store, Toast.LENGTH_SHORT).show();
            return;
        }
        StoreAdapter storeAdapter = new StoreAdapter(this, items, null, storeType, forWhat, true, color);
        storeAdapter.setListener(new StoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openItem((String) view.getTag(), position);
            }
        });
        RecyclerView grid = (RecyclerView) findViewById(R.id.store_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(storeAdapter);
        preview = new Preview();

        for (int i = 0; i < items.length(); i++)
            if (items.optJSONObject(i).optString("key_id").equals(keyId))
                preview.show(i);
    }

    // An owned item is picked at once; any other opens its preview
    void openItem(String key, int position) {
        try {
            if (getStoreRecord(key) != null)
                done(key);
            else
                preview.show(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // The item's record in "<store_type>_store_in", or null while it is not owned
    JSONObject getStoreRecord(String key) throws JSONException {
        JSONArray store = new JSONArray(PreferenceManager.getDefaultSharedPreferences(this).getString(storeType + "_store_in", "[]"));
        for (int i = 0; i < store.length(); i++)
            if (store.getJSONObject(i).optString("key_id").equals(key))
                return store.getJSONObject(i);
        return null;
    }

    // After a download or a pick. The record holds the pack's conf.json: its photo places give
    // image_count, and need_crop and crop_type come as they are.
    void done(String key) {
        try {
            JSONObject record = getStoreRecord(key);
            if (record == null)
                return;
            if (isAsResult) {
                setResult(RESULT_OK, new Intent().putExtra("key_id", key));
                finish();
                return;
            }
            JSONArray places = record.optJSONArray("places");
            startActivity(new Intent(this, AlbumsActivity.class)
                    .putExtra("for_what", forWhat)
                    .putExtra("key_id", key)
                    .putExtra("store_type", storeType)
                    .putExtra("image_count", places == null ? 1 : places.length())
                    .putExtra("need_crop", record.optBoolean("need_crop"))
                    .putExtra("crop_type", record.optString("crop_type", "all"))
                    .putExtra("color", color)
                    .putExtra("color2", color)
                    .putExtra("title", title));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // A pack bought in the preview downloads as a free one
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (preview != null && productId.startsWith(storeType + "."))
            preview.download(productId.substring(storeType.length() + 1));
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(getApplicationContext(), R.string.purchase_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // The store's preview dialog, the size of the screen, with billing for paid items
    class Preview extends PreviewDialogView {
        Preview() {
            super(StoreActivity.this);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            dialogWidth = metrics.widthPixels;
            dialogHeight = metrics.heightPixels;
            billingProcessor = StoreActivity.this.billingProcessor;
            setStoreType(storeType);
            setForWhat(StoreActivity.this.forWhat);
            createPreviewDialog();
            initPreviewPager(items, storeType, StoreActivity.this.forWhat);
            adapter.setDownloadListener(new StorePreviewAdapter.DownloadListener() {
                @Override
                public void onItemDownloaded(String key) {
                    done(key);
                }
            });
        }

        void show(int position) {
            viewPager.setCurrentItem(position);
            dialog.show();
        }

        void download(String key) {
            adapter.startDownload(key);
        }
    }
}
