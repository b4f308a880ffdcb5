package net.obvolio.photogo.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.obvolio.photogo.R;
import net.obvolio.photogo.util.GifEncoder;
import net.obvolio.photogo.util.ImageUtils;

/**
 * Plays a downloaded gif pack's frames over the cropped photo. Save writes the photo under each
 * frame as an animated GIF into the save folder and opens ShareActivity with it.
 */
public class GifActivity extends AppCompatActivity {

    ImageView gifView;
    ArrayList<Bitmap> gifFrames = new ArrayList<>();
    int delay;
    int shown;

    Handler handler = new Handler();
    Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            gifView.setImageBitmap(gifFrames.get(shown++ % gifFrames.size()));
            handler.postDelayed(this, delay);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif);
        gifView = (ImageView) findViewById(R.id.gif_view);

        try {
            Uri imageUri = getIntent().getParcelableExtra("image_uri");
            String keyId = getIntent().getStringExtra("key_id");
            Bitmap photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));

            // The pack's record in gifs_store_in names its frames, files in filesDir/gifs_<key_id>/
            JSONArray store = ImageUtils.getGifsStore(this);
            JSONObject pack = null;
            for (int i = 0; i < store.length(); i++) {
                if (keyId.equals(store.getJSONObject(i).optString("key_id"))) {
                    pack = store.getJSONObject(i);
                }
            }
            JSONArray frames = pack.getJSONArray("frames");
            delay = pack.optInt("delay", 100);
            File folder = new File(getFilesDir(), "gifs_" + keyId);

            for (int i = 0; i < frames.length(); i++) {
                Bitmap frame = BitmapFactory.decodeFile(new File(folder, frames.getString(i)).getPath());
                Bitmap gifFrame = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(gifFrame);
                canvas.drawBitmap(photo, null, new Rect(0, 0, frame.getWidth(), frame.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(frame, 0, 0, null);
                gifFrames.add(gifFrame);
            }
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.cant_get_image, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        findViewById(R.id.save_gif_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveGif();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!gifFrames.isEmpty()) {
            handler.post(nextFrame);
        }
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(nextFrame);
        super.onPause();
    }

    private void saveGif() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The folder ImageUtils.saveBitmapToGallery saves into
                String savePath = PreferenceManager.getDefaultSharedPreferences(GifActivity.this).getString("save_path",
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
                File dir = new File(savePath, "PhotoGo");
                dir.mkdirs();
                File file = new File(dir, "Img_" + System.currentTimeMillis() / 1000 + ".gif");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    GifEncoder encoder = new GifEncoder(out, delay);
                    for (Bitmap gifFrame : gifFrames) {
                        encoder.addFrame(gifFrame);
                    }
                    encoder.finish();
                    out.close();
                    return file.getPath();
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String path) {
                if (path == null) {
                    Toast.makeText(getApplicationContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(GifActivity.this, ShareActivity.class);
                intent.putExtra("image_uri", path);
                intent.putExtra("is_gif", true);
                intent.putExtra("screen_width", ImageUtils.getDisplaySize(getWindowManager().getDefaultDisplay()).x);
                startActivity(intent);
            }
        }.execute();
    }
}
