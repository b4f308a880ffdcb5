package net.obvolio.photogo.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import net.obvolio.photogo.R;
import net.obvolio.photogo.util.ImageUtils;

/**
 * Screen that applies one filter of ImageUtils.getFiltersStore to image_uri. Each entry names a GPUImage
 * filter with a one-float constructor ("filter") and that float ("value"). key_id applies its entry at
 * once. Done saves the filtered picture and returns its Uri as the "result" extra.
 */
public class FilterActivity extends AppCompatActivity {
    private GPUImageView gpuImageView;
    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter);

        int actionBarColor = getIntent().getIntExtra("color", getResources().getColor(R.color.FiltersColor));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(actionBarColor));
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Without a title the manifest label stays.
        if (getIntent().getStringExtra("title") != null) {
            actionBar.setTitle(getIntent().getStringExtra("title"));
        }
        findViewById(R.id.actions_scroll).setBackgroundColor(actionBarColor);

        Uri imageUri = getIntent().getParcelableExtra("image_uri");
        picture = ImageLoader.getInstance().loadImageSync(Uri.decode(imageUri.toString()));
        gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImageView.setImage(picture);

        String keyId = getIntent().getStringExtra("key_id");
        LinearLayout filtersStrip = (LinearLayout) findViewById(R.id.filters_strip);
        JSONArray filters = ImageUtils.getFiltersStore(this);
        try {
            for (int i = 0; i < filters.length(); i++) {
                final JSONObject filter = filters.getJSONObject(i);
                String key = filter.getString("key_id");
                ImageView thumb = (ImageView) getLayoutInflater().inflate(R.layout.item_effect_thumb, filtersStrip, false);
                // Bundled filters carry "thumb"; a downloaded pack keeps its picture in filters_<key_id>/.
                ImageLoader.getInstance().displayImage(filter.optString("thumb",
                        "file://" + getFilesDir() + "/filters_" + key + "/" + key + ".jpg"), thumb);
                thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyFilter(filter);
                    }
                });
                filtersStrip.addView(thumb);

                if (key.equals(keyId)) {
                    applyFilter(filter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void applyFilter(JSONObject filter) {
        try {
            gpuImageView.setFilter((GPUImageFilter) Class.forName("jp.co.cyberagent.android.gpuimage.filter." + filter.getString("filter"))
                    .getConstructor(float.class).newInstance((float) filter.getDouble("value")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void saveFilteredImage() {
        new AsyncTask<Void, Void, Uri>() {
            @Override
            protected Uri doInBackground(Void... params) {
                try {
                    // GPUImageView.capture must run off the UI thread.
                    return ImageUtils.saveBitmapToCache(FilterActivity.this, gpuImageView.capture(picture.getWidth(), picture.getHeight()), "filtered");
                } catch (InterruptedException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Uri filterUri) {
                if (filterUri == null) {
                    Toast.makeText(FilterActivity.this, R.string.failed_to_save, Toast.LENGTH_LONG).show();
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("result", filterUri));
                    finish();
                }
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        if (item.getItemId() == R.id.filter_done_btn) {
            saveFilteredImage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
