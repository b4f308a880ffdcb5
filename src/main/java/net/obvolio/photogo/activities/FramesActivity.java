package net.obvolio.photogo.activities;

import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.xiaopo.flying.sticker.StickerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import net.obvolio.photogo.R;
import net.obvolio.photogo.util.ImageUtils;

/**
 * A frame of a downloaded frames pack (key_id) with the photos of uris_list in its photo places.
 * The pack's record in frames_store_in is its conf.json: image_width and image_height, the frame
 * image file in filesDir/frames_<key_id>/, and places, each a photo window given by its centre
 * (left, top) and its width and height, in the frame image's pixels.
 */
public class FramesActivity extends ContainerActivity {
    JSONObject frame;
    ArrayList<String> uris;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getIntent().getIntExtra("color", getResources().getColor(R.color.PosterColor))));
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (getIntent().getStringExtra("title") != null) actionBar.setTitle(getIntent().getStringExtra("title"));

        outerRootLayout = (RelativeLayout) findViewById(R.id.root_root_layout);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        // saveImage draws the sticker view's parent, the canvas.
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        uris = getIntent().getStringArrayListExtra("uris_list");

        String keyId = getIntent().getStringExtra("key_id");
        JSONArray store = ImageUtils.getFramesStore(this);
        for (int i = 0; i < store.length(); i++)
            if (store.optJSONObject(i).optString("key_id").equals(keyId)) frame = store.optJSONObject(i);
        if (frame == null) {
            Toast.makeText(this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        if (!adsDisabled) loadBannerAd("YOUR_AD_UNIT_ID", adLayout);

        // The canvas fits the frame's aspect into the space it has, known after the first layout.
        outerRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                outerRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                showFrame();
            }
        });
    }

    void showFrame() {
        try {
            float scale = Math.min((float) outerRootLayout.getWidth() / frame.getInt("image_width"),
                    (float) outerRootLayout.getHeight() / frame.getInt("image_height"));
            canvasWidth = Math.round(frame.getInt("image_width") * scale);
            canvasHeight = Math.round(frame.getInt("image_height") * scale);
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight);
            rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootLayout.setLayoutParams(rootParams);

            File frameFile = new File(getFilesDir(), "frames_" + frame.getString("key_id") + "/" + frame.getString("frame"));
            ((ImageView) findViewById(R.id.frame_img)).setImageBitmap(BitmapFactory.decodeFile(frameFile.getPath()));

            // Each photo goes under the frame image, cropped to fill its place.
            JSONArray places = frame.getJSONArray("places");
            for (int i = 0; i < places.length() && i < uris.size(); i++) {
                JSONObject place = places.getJSONObject(i);
                int width = Math.round(place.getInt("width") * scale), height = Math.round(place.getInt("height") * scale);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.leftMargin = Math.round(place.getInt("left") * scale) - width / 2;
                params.topMargin = Math.round(place.getInt("top") * scale) - height / 2;
                ImageView photo = new ImageView(this);
                photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photo.setImageBitmap(ImageUtils.loadScaledBitmap(this, Uri.parse(uris.get(i)), width, height, decodeDensity));
                rootLayout.addView(photo, 0, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dash, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            exitDialog.show();
            return true;
        }
        if (item.getItemId() == R.id.save_image_btn) {
            saveImage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        exitDialog.show();
    }
}
