package net.obvolio.photogo.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.Arrays;

import net.obvolio.photogo.R;
import net.obvolio.photogo.util.ImageUtils;

/**
 * Screen that draws one overlay over image_uri. The strip lists every file of the packs of
 * ImageUtils.getOverlaysStore (filesDir/overlays_<key_id>/); key_id draws its pack's first overlay at
 * once. Done saves the picture and returns its Uri as the "result" extra.
 */
public class OverlayActivity extends AppCompatActivity {
    private ImageView imageView;
    private Bitmap picture, resultBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_overlay);

        int actionBarColor = getIntent().getIntExtra("color", getResources().getColor(R.color.OverlaysColor));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(actionBarColor));
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Without a title the manifest label stays.
        if (getIntent().getStringExtra("title") != null) {
            actionBar.setTitle(getIntent().getStringExtra("title"));
        }
        findViewById(R.id.actions_scroll).setBackgroundColor(actionBarColor);

        Uri imageUri = getIntent().getParcelableExtra("image_uri");
        resultBitmap = picture = ImageLoader.getInstance().loadImageSync(Uri.decode(imageUri.toString()));
        imageView = (ImageView) findViewById(R.id.overlay_image);
        imageView.setImageBitmap(picture);

        String keyId = getIntent().getStringExtra("key_id");
        LinearLayout overlaysStrip = (LinearLayout) findViewById(R.id.overlays_strip);
        JSONArray packs = ImageUtils.getOverlaysStore(this);
        try {
            for (int i = 0; i < packs.length(); i++) {
                String key = packs.getJSONObject(i).getString("key_id");
                File[] overlays = new File(getFilesDir(), "overlays_" + key).listFiles();
                Arrays.sort(overlays);
                for (final File overlay : overlays) {
                    ImageView thumb = (ImageView) getLayoutInflater().inflate(R.layout.item_effect_thumb, overlaysStrip, false);
                    ImageLoader.getInstance().displayImage("file://" + overlay.getPath(), thumb);
                    thumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            drawOverlay(overlay);
                        }
                    });
                    overlaysStrip.addView(thumb);
                }

                if (key.equals(keyId)) {
                    drawOverlay(overlays[0]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the overlay, stretched to the picture's size, over a fresh copy of the picture.
     */
    private void drawOverlay(File overlay) {
        resultBitmap = picture.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(resultBitmap).drawBitmap(BitmapFactory.decodeFile(overlay.getPath()), null,
                new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        imageView.setImageBitmap(resultBitmap);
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
            setResult(RESULT_OK, new Intent().putExtra("result", ImageUtils.saveBitmapToCache(this, resultBitmap, "overlay")));
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
