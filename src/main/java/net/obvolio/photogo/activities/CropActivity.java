/*
 * Lets the user crop one image and passes the result on, either as an activity result or by
 * opening GifActivity. onCreate reads the image, colors and mode from the intent extras, loads the
 * bitmap, rotates it by its MediaStore orientation and wires six ratio buttons. The done menu item
 * then saves the cropped bitmap through ImageUtils and routes it by key_id and for_what. storeType
 * and forWhat, filled in onCreate, also choose the background drawable of every ratio button, so
 * they must be set before initCropButtons runs.
 */
package net.obvolio.photogo.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.theartofdev.edmodo.cropper.CropImageView;

import net.obvolio.photogo.R;
import net.obvolio.photogo.util.ImageUtils;

public class CropActivity extends AdsActivity {

    LinearLayout bottomNav;
    CropImageView cropImageView;
    Uri imageUri;

    TextView freeCropBtn;
    TextView crop11Btn;
    TextView crop43Btn;
    TextView crop169Btn;
    TextView crop34Btn;
    TextView crop916Btn;

    /**
     * Ratio pair written to the instance state bundle under the two keys below and read back on
     * recreation; restore reads 0 for a key the bundle lacks.
     */
    private int aspectRatioX = 10;
    private int aspectRatioY = 10;

    int color;
    String title;
    /**
     * Store section name; stays empty unless the intent carries store_type, and getCropButtonIcon
     * then keeps its default icon.
     */
    String storeType = "";
    String keyId;
    /**
     * Numeric code of the requesting screen, 0 when the extra is absent; it routes the done action
     * and selects the button icon.
     */
    int forWhat;

    private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
    private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";

    /**
     * Layout mode: "normal" hides the free, 16:9 and 9:16 buttons, "square" hides the whole ratio
     * bar, and any other value shows all six.
     */
    String cropType = "";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow cancels explicitly, so the caller gets RESULT_CANCELED with an empty
        // intent.
        if(item.getItemId() == android.R.id.home){
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return true;
        }
        else if(item.getItemId() == R.id.crop_done_btn){
            try {
                // Takes the current selection from the crop view and writes it to the cache under
                // the name "cropped"; any failure here or below lands in the catch.
                Uri croppedUri = ImageUtils.saveBitmapToCache(CropActivity.this, cropImageView.getCroppedImage(), "cropped");

                // No key_id means a plain caller: the cropped Uri goes back under the "result"
                // extra with RESULT_OK.
                if(keyId == null) {
                    Intent intent = new Intent();
                    intent.putExtra("result", croppedUri);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else{
                    // 68: crop requested by the GIF editor
                    if(forWhat == 68) {
                        // The cropped Uri and the same key_id go on to GifActivity, and this
                        // screen closes; with a key_id and any other for_what no branch runs and
                        // the screen stays open.
                        Intent intent = new Intent(CropActivity.this, GifActivity.class);
                        intent.putExtra("image_uri", croppedUri);
                        intent.putExtra("key_id", keyId);
                        startActivity(intent);
                        finish();

                        finish();
                    }
                }
            }
            catch (Exception ex){
                // On error the screen closes without setting a result, which the caller receives
                // as RESULT_CANCELED.
                finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt(ASPECT_RATIO_X, aspectRatioX);
        bundle.putInt(ASPECT_RATIO_Y, aspectRatioY);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        aspectRatioX = bundle.getInt(ASPECT_RATIO_X);
        aspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // Without extras, the defaults are black, the title "Crop" and an empty URI. crop_type,
        // key_id, for_what and store_type keep their field defaults.
        Bundle extras = getIntent().getExtras();
        // With extras, a missing color reads as 0, which ColorDrawable draws fully transparent,
        // and a missing image_uri leaves imageUri null, which the load step below catches as a
        // failure.
        if(extras != null) {
            storeType = extras.getString("store_type", "");
            color = extras.getInt("color", 0);
            title = extras.getString("title");
            imageUri = extras.getParcelable("image_uri");

            // crop_type defaults to "all" here, which matches neither special case below, so every
            // ratio button shows.
            cropType = extras.getString("crop_type", "all");
            keyId = extras.getString("key_id");
            forWhat = extras.getInt("for_what");
        }
        else{
            color = this.getResources().getColor(R.color.ms_black);
            title = "Crop";
            imageUri = Uri.parse("");
        }

        android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
        assert actionBar != null;

        if (actionBar != null) {
            // Tints the action bar with the caller's color and shows the up arrow that
            // onOptionsItemSelected handles.
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(title);
        }

        bottomNav = (LinearLayout) findViewById(R.id.bottom_nav);
        bottomNav.setBackgroundColor(color);

        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        freeCropBtn = (TextView) findViewById(R.id.free_crop_btn);
        crop11Btn = (TextView) findViewById(R.id.crop_11_btn);
        crop43Btn = (TextView) findViewById(R.id.crop_43_btn);
        crop169Btn = (TextView) findViewById(R.id.crop_169_btn);
        crop34Btn = (TextView) findViewById(R.id.crop_34_btn);
        crop916Btn = (TextView) findViewById(R.id.crop_916_btn);

        if(cropType.equals("normal")){
            crop916Btn.setVisibility(View.GONE);
            crop169Btn.setVisibility(View.GONE);
            freeCropBtn.setVisibility(View.GONE);
        }
        else if(cropType.equals("square")){
            bottomNav.setVisibility(View.GONE);
        }

        try{
            // The image loader gets the decoded string, while the orientation query uses the
            // original Uri; for example, a %20 in the path becomes a space for the loader.
            String decodedUri = Uri.decode(imageUri.toString());
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(decodedUri);

            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};

            // If the query yields no cursor or no row, orientation stays 0 and the image is shown
            // unrotated; an error thrown here goes to the catch below.
            Cursor cursor = getApplicationContext().getContentResolver().query(imageUri, projection, null, null, null);

            int orientation = 0;
            if (cursor != null && cursor.moveToFirst()) {
                orientation = cursor.getInt(cursor.getColumnIndex(projection[0]));
            }
            if (cursor != null) cursor.close();

            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            cropImageView.setImageBitmap(bitmap);
            // Rotates the shown image by the stored orientation in degrees, for example 90 for a
            // quarter turn.
            cropImageView.rotateImage(orientation);
            // Starts at a 10:10 ratio, which is square, matching the 1:1 button that
            // initCropButtons marks as selected.
            cropImageView.setAspectRatio(10, 10);
            cropImageView.setGuidelines(CropImageView.Guidelines.ON);
        }
        catch (Exception e){
            // finish() only schedules closing: onCreate keeps running and still wires the buttons
            // below.
            setResult(RESULT_CANCELED, new Intent());
            Toast.makeText(getApplicationContext(), R.string.cannot_load_photo, Toast.LENGTH_SHORT).show();
            finish();
        }

        freeCropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCropButton(view);

                // Sets a neutral 10:10 ratio first, then releases the fixed ratio so the crop box
                // can take any shape.
                cropImageView.setAspectRatio(10, 10);
                cropImageView.setFixedAspectRatio(false);
            }
        });

        crop11Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCropButton(view);

                // Each fixed button turns fixing on, then sets the ratio as width:height, so 16:9
                // is landscape and 9:16 is portrait.
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(1, 1);
            }
        });

        crop43Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCropButton(view);

                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(4, 3);
            }
        });

        crop169Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCropButton(view);

                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(16, 9);
            }
        });

        crop34Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCropButton(view);

                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(3, 4);
            }
        });

        crop916Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCropButton(view);

                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(9, 16);
            }
        });

        // Runs after the extras are read, because the icon choice depends on storeType and
        // forWhat.
        initCropButtons();
    }

    /**
     * Calls getCropButtonIcon once per button so each view gets its own Drawable object, then
     * marks 1:1 as selected to match the initial 10:10 ratio.
     */
    private void initCropButtons(){
        freeCropBtn.setBackground(getCropButtonIcon());
        crop11Btn.setBackground(getCropButtonIcon());
        crop43Btn.setBackground(getCropButtonIcon());
        crop169Btn.setBackground(getCropButtonIcon());
        crop34Btn.setBackground(getCropButtonIcon());
        crop916Btn.setBackground(getCropButtonIcon());

        crop11Btn.setSelected(true);
    }

    /**
     * Keeps exactly one ratio button selected: every other button is cleared, then the tapped view
     * is set.
     */
    private void selectCropButton(View view){
        if(view != freeCropBtn) freeCropBtn.setSelected(false);
        if(view != crop11Btn) crop11Btn.setSelected(false);
        if(view != crop43Btn) crop43Btn.setSelected(false);
        if(view != crop169Btn) crop169Btn.setSelected(false);
        if(view != crop34Btn) crop34Btn.setSelected(false);
        if(view != crop916Btn) crop916Btn.setSelected(false);

        view.setSelected(true);
    }

    // Picks the button background matching the store section or the editor that requested the crop
    private Drawable getCropButtonIcon(){
        // Starts from the general edit icon, which remains the result for any store type or
        // for_what code not matched below, including the empty default.
        Drawable icon = getResources().getDrawable(R.drawable.dash_action_edit);

        // For stickers and backgrounds the icon follows the for_what code; for example, 62 picks
        // the scrapbook drawable, and an unlisted code such as 0 keeps the edit icon.
        if(storeType.equals("stickers") || storeType.equals("backgrounds")){
            if(forWhat == 67 || forWhat == 67){
                icon = getResources().getDrawable(R.drawable.action_collage);
            }
            else {
                if (forWhat == 62) {
                    icon = getResources().getDrawable(R.drawable.action_scrapbook);
                } else if (forWhat == 64) {
                    icon = getResources().getDrawable(R.drawable.dash_action_edit);
                }else if(forWhat == 66) {
                    icon = getResources().getDrawable(R.drawable.action_pip);
                }
                else if(forWhat == 68){
                    icon = getResources().getDrawable(R.drawable.action_gif);
                }
                else if(forWhat == 65){
                    icon = getResources().getDrawable(R.drawable.action_poster);
                }
            }
        }
        else if(storeType.equals("pips")){
            icon = getResources().getDrawable(R.drawable.action_pip);
        }
        else if(storeType.equals("frames")){
            icon = getResources().getDrawable(R.drawable.action_poster);
        }
        else if(storeType.equals("borders")){
            icon = getResources().getDrawable(R.drawable.action_collage);
        }
        else if(storeType.equals("filters")){
            icon = getResources().getDrawable(R.drawable.action_filter);
        }
        else if(storeType.equals("overlays")){
            icon = getResources().getDrawable(R.drawable.dash_action_overlays);
        }
        else if(storeType.equals("gifs")){
            icon = getResources().getDrawable(R.drawable.action_gif);
        }

        return icon;
    }
}
