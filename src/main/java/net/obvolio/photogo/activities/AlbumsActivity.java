/*
 * Lets the user pick device images grouped by album, or take a photo, then passes the choice to an
 * editing screen chosen by the for_what extra. onCreate reads the launch extras and sets the UI to
 * single-pick or multi-pick mode. A background MediaStore query groups images into albums, and
 * onPostExecute fills the album grid, where tapping an album swaps in that album's image grid.
 * Single-pick modes start the next activity on a tap, while multi-pick modes collect thumbnails
 * until the done button forwards selectedUris. The camera path runs openCamera, then the
 * permission callback if needed, then onActivityResult, with createImageFile handing photoPath to
 * the result handler.
 */
package net.obvolio.photogo.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.obvolio.photogo.R;
import net.obvolio.photogo.ads.AdManager;
import net.obvolio.photogo.util.ImageUtils;

public class AlbumsActivity extends AdsActivity {
    /**
     * Number of picked images now shown in the strip. An image tap raises it, a delete icon lowers
     * it, and the tap handler refuses new picks once it reaches imageCount.
     */
    private  int selectedCount = 0;
    /**
     * Written by the background query and read by both adapters after onPostExecute. Each inner
     * list holds the bucket display name, the image count as a decimal string, and the path of the
     * bucket's newest image, which becomes the album cover. A fourth entry is stored but not read
     * here.
     */
    ArrayList<ArrayList<String>> albums = new ArrayList<>();
    /**
     * Decoded file URI strings in pick order, forwarded as "uris_list". The same image can be
     * picked twice; a delete removes the first equal entry.
     */
    private ArrayList<String> selectedUris = new ArrayList<>();
    private GridView grid;
    private GridView gridImages;
    /**
     * displayHeight / 6 sets the size of each selected-image tile, so a 1920 px tall display gives
     * 320 px squares.
     */
    private int columnWidth, displayWidth, displayHeight;
    /**
     * Mode code from the for_what extra. It picks single- or multi-pick UI, the next activity, and
     * is the camera request code. Without extras it stays 0: the camera button is hidden and the
     * done button does nothing beyond its count alert.
     */
    int forWhat;
    private ProgressDialog progressDialog;
    /**
     * optionalKeyId reads the same "key_id" extra as keyId but defaults to null, and is forwarded
     * only to DashActivity.
     */
    String keyId, storeType, cropType, optionalKeyId;
    /**
     * imageCount is the selection limit. density is the display density truncated to an int, so
     * 2.625 becomes 2 and tile padding becomes 10 px.
     */
    int color, color2, imageCount, density;
    /**
     * photoPath is set by createImageFile before the camera starts and read back in
     * onActivityResult.
     */
    String photoPath, title, albumsLabel = "ALBUMS";
    Context context;
    TextView countText;
    ViewGroup adLayout;
    FloatingActionButton cameraButton;
    boolean needCrop = false, isProPurchased;
    ImageView doneButton;
    RelativeLayout actionsLayout;
    LinearLayout imagesScroll, imagesNav;

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums);
        context = getApplicationContext();

        // getSize fills the display size in pixels, which later sizes the grid columns and the
        // selected-image tiles.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;

        columnWidth = displayWidth / 4;

        grid = (GridView) findViewById(R.id.grid);
        gridImages = (GridView) findViewById(R.id.images_grid);
        doneButton = (ImageView) findViewById(R.id.done_btn);
        countText = (TextView) findViewById(R.id.count_txt);
        imagesNav = (LinearLayout) findViewById(R.id.images_nav);
        actionsLayout = (RelativeLayout) findViewById(R.id.actions_layout);
        imagesScroll = (LinearLayout) findViewById(R.id.images_scroll);

        cameraButton = (FloatingActionButton) findViewById(R.id.camera_btn);
        // Stored purchase flag; when it is absent it reads as false and ads are set up further
        // down.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        isProPurchased = sp.getBoolean("isProPurchased", false);

        adLayout = (ViewGroup) findViewById(R.id.ad_layout);

        // Without extras, forWhat and imageCount stay 0 and only colors and title get defaults.
        // The count then reads "0 / 0", and every image tap hits the limit alert.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            forWhat = extras.getInt("for_what");
            keyId = extras.getString("key_id");
            imageCount = extras.getInt("image_count");
            needCrop = extras.getBoolean("need_crop", false);
            // A missing crop_type becomes "all"; it is forwarded only to CropActivity.
            cropType = extras.getString("crop_type", "all");
            storeType = extras.getString("store_type");
            optionalKeyId = extras.getString("key_id", null);
            color = extras.getInt("color");
            color2 = extras.getInt("color2");
            title = extras.getString("title");
            // A zero or missing image_count becomes 9, so the counter starts at "0 / 9".
            if (imageCount == 0) imageCount = 9;
        } else {
            color = getResources().getColor(R.color.ms_black);
            color2 = getResources().getColor(R.color.ms_black);
            title = getResources().getString(R.string.title_activity_albums);
        }

        // The action bar takes the launch color and shows an up arrow. The up arrow is handled in
        // onOptionsItemSelected the same way as the back key.
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setBackgroundDrawable(new ColorDrawable(color));
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(title);
        }

        cameraButton.setBackgroundTintList(ColorStateList.valueOf(color));
        countText.setText("0 / " + imageCount);

        // Single-pick modes are 68, 64, 66, and 65 with exactly one image. They hide the selection
        // strip and done bar and enable the camera button, which passes forWhat as its request
        // code. Every other mode hides the camera button.
        if(forWhat == 68 || forWhat == 64 || (forWhat == 65 && imageCount == 1) || forWhat == 66){
            imagesNav.setVisibility(View.GONE);
            actionsLayout.setVisibility(View.GONE);

            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCamera(forWhat);
                }
            });
        }
        else{
            cameraButton.setVisibility(View.GONE);
        }

        // AdManager is only constructed for users without the purchase flag; the instance is not
        // kept.
        if(!isProPurchased) {
            new AdManager(context);
        }

        // Cast to int, so fractional densities round down before being used as a padding
        // multiplier.
        density = (int) getApplicationContext().getResources().getDisplayMetrics().density;

        // Checks run in order. With fewer than two picks the alert shows in every mode. Then 61
        // opens CollageActivity and 62 opens ScrapbookActivity with any count. Mode 65 needs
        // exactly imageCount picks. Any other mode does nothing.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if(selectedCount < 2){
                        Toast.makeText(AlbumsActivity.this, R.string.collage_less_images_alert, Toast.LENGTH_LONG).show();
                    }
                    else if(forWhat == 61){
                        Intent intent = new Intent(AlbumsActivity.this, CollageActivity.class);
                        intent.putStringArrayListExtra("uris_list", selectedUris);
                        intent.putExtra("color", color);
                        intent.putExtra("color2", color2);
                        intent.putExtra("for_what", forWhat);
                        intent.putExtra("title", title);
                        startActivity(intent);
                        finish();
                    }
                    else if(forWhat == 62){
                        Intent intent = new Intent(AlbumsActivity.this, ScrapbookActivity.class);
                        intent.putStringArrayListExtra("uris_list", selectedUris);
                        intent.putExtra("color", color);
                        intent.putExtra("color2", color2);
                        intent.putExtra("for_what", forWhat);
                        intent.putExtra("title", title);
                        startActivity(intent);
                        finish();
                    }
                    else if(forWhat == 65){
                        // For example, with imageCount 4 and 3 picks, the alert is formatted with
                        // 4 and no activity starts.
                        if(selectedCount != imageCount){
                            String alert = String.format(getResources().getString(R.string.collage_frame_image_count_alert), imageCount);
                            Toast.makeText(AlbumsActivity.this, alert, Toast.LENGTH_LONG).show();
                        }
                        else{
                            Intent intent = new Intent(AlbumsActivity.this, FramesActivity.class);
                            intent.putExtra("key_id", keyId);
                            intent.putExtra("for_what", forWhat);
                            intent.putStringArrayListExtra("uris_list", selectedUris);
                            intent.putExtra("color", color);
                            intent.putExtra("color2", color2);
                            intent.putExtra("title", title);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
                catch(NullPointerException e){
                    e.printStackTrace();
                }
            }
        });

        // onPreExecute shows the progress dialog on the UI thread, and doInBackground fills albums
        // off it. onPostExecute then binds the album grid and hides the dialog. The grid is only
        // clickable after this finishes.
        new AsyncTask<Void, AlbumViewHolder, Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                try{
                    // Only the bucket name and file path are read below; _ID and BUCKET_ID are
                    // requested but used just for a column lookup.
                    String[] columns =
                            {
                                    MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.BUCKET_ID,
                                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                                    MediaStore.Images.Media.DATA
                            };

                    // The date_modified DESC sort makes the first row seen for each bucket its
                    // newest image, which the grouping below stores as the cover. A null cursor
                    // throws here and is caught, leaving the grid empty.
                    Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "date_modified DESC");
                    if(cursor.moveToFirst()){
                        int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                        // Groups rows by display name with a linear scan of the albums found so
                        // far. Two buckets with the same display name merge into one album.
                        // TextUtils.equals treats two nulls as equal, so unnamed images also share
                        // one album.
                        do{
                            // index stays -1 until an existing album has this bucket name.
                            int index = -1;
                            String bucketString = cursor.getString(bucketNameColumn);

                            for(ArrayList<String> s : albums){
                                if(android.text.TextUtils.equals(s.get(0), bucketString)){
                                    index = albums.indexOf(s);
                                    break;
                                }
                            }

                            if(index == -1) {
                                int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);

                                String pathString = cursor.getString(pathColumn);
                                ArrayList<String> album = new ArrayList<>();
                                album.add(bucketString);
                                // A new album starts with a count of "1" for the current row.
                                album.add("1");
                                album.add(pathString);
                                album.add(String.valueOf(bucketIdColumn));
                                albums.add(album);

                            }
                            else{
                                // The count is kept as a string, so each extra row parses and
                                // rewrites it, for example "3" becomes "4".
                                ArrayList<String> album = albums.get(index);
                                int count = Integer.parseInt(album.get(1));
                                album.set(1, String.valueOf(count + 1));
                            }

                        }while (cursor.moveToNext());
                    }
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
                catch (SecurityException e){
                    e.printStackTrace();
                }
                catch (IllegalStateException e){
                    e.printStackTrace();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread, so the adapter and listeners can touch views directly.
                showAlbums(aVoid);
            }

            protected void showAlbums(Void aVoid){
                // The adapter holds the same list the background task filled, not a copy.
                AlbumsAdapter gridAdapter = new AlbumsAdapter(AlbumsActivity.this, albums);
                grid.setAdapter(gridAdapter);

                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                        // The album is looked up by display name, so merged same-name buckets list
                        // together. The query runs synchronously on the UI thread for each album
                        // tap.
                        final String[] imagePaths = getBucketImagePaths(albums.get(position).get(0));
                        ImagesAdapter gridAdapter = new ImagesAdapter(AlbumsActivity.this, imagePaths);
                        gridImages.setAdapter(gridAdapter);

                        // A new listener replaces the old one on every album open, so it always
                        // captures the current album's imagePaths.
                        gridImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                // Single-pick modes start the next activity right away. This
                                // branch does not return, so the multi-pick block below still runs
                                // and adds a tile before the activity finishes.
                                if(forWhat == 64 || forWhat ==68 || (forWhat == 65 && imageCount == 1) || forWhat == 66){

                                    try {
                                        // Uri.fromFile percent-encodes the path; URLDecoder turns
                                        // it back, and would also turn any '+' in the path into a
                                        // space.
                                        Uri selectedUri = Uri.fromFile(new File(imagePaths[position]));
                                        String imgFilePath = URLDecoder.decode(selectedUri.toString(), "UTF-8");

                                        // Each target gets a different extra set. 66 and 64 get
                                        // the URI as "image_uri", and 64 also gets storeType and
                                        // optionalKeyId. 65 gets the URI string wrapped in a
                                        // one-element "uris_list". 68 gets cropType and a fixed
                                        // store type of "gifs".
                                        if(forWhat == 66){
                                            Intent intent = new Intent(AlbumsActivity.this, PipActivity.class);
                                            intent.putExtra("image_uri", selectedUri);
                                            intent.putExtra("key_id", keyId);
                                            intent.putExtra("color", color);
                                            intent.putExtra("color2", color2);
                                            intent.putExtra("for_what", forWhat);
                                            intent.putExtra("title", title);
                                            startActivity(intent);
                                            finish();
                                        }
                                        else if(forWhat == 65){
                                            Intent intent = new Intent(AlbumsActivity.this, FramesActivity.class);
                                            ArrayList<String> imagePath = new ArrayList<>();
                                            imagePath.add(String.valueOf(selectedUri));
                                            intent.putStringArrayListExtra("uris_list", imagePath);
                                            intent.putExtra("key_id", keyId);
                                            intent.putExtra("color", color);
                                            intent.putExtra("color2", color2);
                                            intent.putExtra("for_what", forWhat);
                                            intent.putExtra("title", title);
                                            startActivity(intent);
                                            finish();
                                        }
                                        else if(forWhat == 64) {
                                            Intent dashIntent = new Intent(AlbumsActivity.this, DashActivity.class);
                                            dashIntent.putExtra("image_uri", selectedUri);
                                            dashIntent.putExtra("store_type", storeType);
                                            dashIntent.putExtra("for_what", forWhat);
                                            dashIntent.putExtra("key_id", optionalKeyId);
                                            dashIntent.putExtra("color", color);
                                            dashIntent.putExtra("color2", color2);
                                            dashIntent.putExtra("title", title);
                                            startActivity(dashIntent);
                                            finish();
                                        }
                                        else if(forWhat == 68){
                                            Intent cropIntent = new Intent(AlbumsActivity.this, CropActivity.class);
                                            cropIntent.putExtra("image_uri", selectedUri);
                                            cropIntent.putExtra("crop_type", cropType);
                                            cropIntent.putExtra("for_what",forWhat);
                                            cropIntent.putExtra("key_id", keyId);
                                            cropIntent.putExtra("color", color);
                                            cropIntent.putExtra("color2", color2);
                                            cropIntent.putExtra("store_type", "gifs");
                                            cropIntent.putExtra("title", title);
                                            startActivity(cropIntent);
                                            finish();
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Appends the tapped image to the selection strip until imageCount
                                // is reached. At the limit the alert below shows and nothing is
                                // added.
                                if(selectedCount < imageCount) {
                                    try {
                                        Uri selectedUri = Uri.fromFile(new File(imagePaths[position]));
                                        String imgFilePath = URLDecoder.decode(selectedUri.toString(), "UTF-8");

                                        // The 50x50 synchronous load on the UI thread only checks
                                        // that the file decodes. A null result shows
                                        // image_not_found and adds nothing; the tile instead shows
                                        // a snapshot of the tapped grid cell.
                                        ImageSize targetSize = new ImageSize(50, 50);
                                        Bitmap thumb = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(imgFilePath, targetSize);

                                        if (thumb == null) {
                                            Toast.makeText(AlbumsActivity.this, R.string.image_not_found, Toast.LENGTH_LONG).show();
                                        } else {

                                            final RelativeLayout layout = new RelativeLayout(AlbumsActivity.this);
                                            // Each tile is a square one sixth of the display
                                            // height, so it matches the image view sized below.
                                            layout.setLayoutParams(new RelativeLayout.LayoutParams(displayHeight / 6, displayHeight / 6));
                                            layout.setGravity(RelativeLayout.CENTER_VERTICAL);

                                            final ImageView imgView = new ImageView(AlbumsActivity.this);
                                            selectedUris.add(String.valueOf(imgFilePath));

                                            Bitmap screenshot = ImageUtils.getBitmapFromView(v);

                                            ImageView deleteIcon = new ImageView(AlbumsActivity.this);
                                            deleteIcon.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                            deleteIcon.setImageResource(R.drawable.ic_remove);
                                            // The tag carries the decoded path, so the delete
                                            // handler knows which selectedUris entry to drop.
                                            deleteIcon.setTag(imgFilePath);

                                            deleteIcon.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The tile is hidden rather than removed, so
                                                    // imagesScroll keeps GONE children; the counter and
                                                    // list are what track the selection.
                                                    layout.setVisibility(View.GONE);
                                                    String filePath = v.getTag().toString();
                                                    selectedCount--;
                                                    countText.setText(selectedCount + " / " + imageCount);

                                                    try {
                                                        // Removes by value, so with a duplicate pick only
                                                        // the first equal entry goes. A missing entry throws
                                                        // and is swallowed.
                                                        selectedUris.remove(selectedUris.indexOf(filePath));
                                                    } catch (ArrayIndexOutOfBoundsException e) {}
                                                }
                                            });

                                            // Padding scales with the truncated density, for
                                            // example 5 × 2 gives 10 px on each side.
                                            imgView.setPadding(5 * density, 5 * density, 5 * density, 5 * density);
                                            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            imgView.setImageBitmap(screenshot);
                                            layout.addView(imgView);
                                            layout.addView(deleteIcon);
                                            imagesScroll.addView(layout);

                                            // The image view was created without layout params.
                                            // getLayoutParams only returns the parent's default
                                            // params after addView, so sizing has to come after
                                            // it.
                                            imgView.getLayoutParams().height = displayHeight / 6;
                                            imgView.getLayoutParams().width = displayHeight / 6;
                                            // The count rises only after the tile is in place, so
                                            // a failure above leaves the counter unchanged.
                                            selectedCount++;
                                            countText.setText(selectedCount + " / " + imageCount);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(AlbumsActivity.this, R.string.image_not_found, Toast.LENGTH_LONG).show();
                                    }
                                }
                                else{
                                    // Uses imageCount as the format argument, for example "9" with
                                    // the default limit.
                                    String alert = String.format(getResources().getString(R.string.collage_total_images_alert), imageCount);
                                    Toast.makeText(AlbumsActivity.this, alert, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        // Swaps to the image grid while leaving the album grid bound; navigateBack
                        // reverses this without reloading albums.
                        grid.setVisibility(View.GONE);
                        gridImages.setVisibility(View.VISIBLE);
                    }
                });
                // Dismissed only after the grid and listener are bound.
                hideProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is handled; a cancelled capture leaves this activity open on the album
        // grid.
        if (resultCode == Activity.RESULT_OK) {
            try {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // photoPath is only set in this instance by createImageFile. If it is null, new
                // File throws and the catch shows camera_failed before finishing.
                Uri contentUri = Uri.fromFile(new File(photoPath));

                Intent nextIntent;
                // Mode 68 is checked with forWhat and the others with requestCode. The two match
                // because openCamera is called with forWhat as its request code.
                if(forWhat == 68){
                    nextIntent = new Intent(this, CropActivity.class);
                    nextIntent.putExtra("image_uri", contentUri);
                    nextIntent.putExtra("crop_type", cropType);
                    nextIntent.putExtra("for_what", forWhat);
                    nextIntent.putExtra("key_id", keyId);
                    nextIntent.putExtra("color", color);
                    nextIntent.putExtra("color2", color2);
                    nextIntent.putExtra("store_type", "gifs");
                    nextIntent.putExtra("title", title);
                    startActivity(nextIntent);
                    finish();
                    // Crop is started once, with store_type "gifs"; the common extras below are not for it.
                    return;
                }
                else if(requestCode == 65){
                    // FramesActivity gets the photo URI as a one-element "uris_list" and also,
                    // through the common extras below, as "image_uri".
                    nextIntent = new Intent(this, FramesActivity.class);
                    ArrayList<String> imagePath = new ArrayList<>();
                    imagePath.add(String.valueOf(contentUri));
                    nextIntent.putStringArrayListExtra("uris_list", imagePath);
                }
                else if(requestCode == 64){
                    nextIntent = new Intent(this, DashActivity.class);
                }
                else {
                    // Any other request code, such as 66, goes to PipActivity.
                    nextIntent = new Intent(this, PipActivity.class);
                }
                // Common extras for Frames, Dash and Pip. Unlike the gallery path, Frames and Pip
                // also get storeType here.
                nextIntent.putExtra("image_uri", contentUri);
                nextIntent.putExtra("key_id", keyId);
                nextIntent.putExtra("color", color);
                nextIntent.putExtra("color2", color2);
                nextIntent.putExtra("for_what", forWhat);
                nextIntent.putExtra("store_type", storeType);
                nextIntent.putExtra("title", title);
                startActivity(nextIntent);

                // Replaces the default animation for the transition that startActivity just began.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
            catch(Exception e){
                e.printStackTrace();
                Toast.makeText(this, R.string.camera_failed, Toast.LENGTH_LONG).show();
            }
            // Runs after both success and failure, so a successful capture never returns to the
            // picker. The crop branch finished and returned earlier.
            finish();
        }
    }

    /**
     * Adds the permission to the list when it is not granted on API 23 and up. It returns false
     * only when a missing permission also needs a rationale. Below API 23 it always returns true
     * and adds nothing.
     */
    private boolean addPermissionIfMissing(List<String> permissions, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
                // Check for Rationale Option
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                    return false;
            }
        }
        return true;
    }

    private File createImageFile() throws IOException {
        // The timestamp keeps names unique per second. createTempFile adds random digits before
        // ".jpg", so repeated captures within the same second still get separate files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName  = "JPEG_" + timeStamp + "_";
        // App-specific external pictures folder, which the FileProvider in openCamera has to
        // cover. If getExternalFilesDir returns null, createTempFile falls back to the system temp
        // folder.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Stored as a side effect because the camera writes to the file and onActivityResult needs
        // its path afterwards.
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * On API 23 and up, any missing camera or storage permission triggers a request with code 8001
     * and returns without launching. onRequestPermissionsResult then calls back in here.
     * needPermission is true when the camera can launch right away.
     */
    public void openCamera(final int requestForWhat){

        boolean needPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<>();
            List<String> permissionsList = new ArrayList<>();
            if (!addPermissionIfMissing(permissionsList, Manifest.permission.CAMERA))
                permissionsNeeded.add(Manifest.permission.CAMERA);
            if (!addPermissionIfMissing(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionsList.size() > 0) {
                needPermission = false;
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        8001);
            } else {
                needPermission = true;
            }
        }

        if(needPermission) {

            // The read-grant flag lets the camera app open the FileProvider URI. If no camera app
            // resolves, the method ends silently.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    // An IOException leaves photoFile null, so no capture starts and photoPath
                    // keeps its previous value.
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (photoFile != null) {
                    try {
                        // getUriForFile throws IllegalArgumentException when the file is outside
                        // the paths configured for this authority; that case shows a toast
                        // instead.
                        Uri photoURI = FileProvider.getUriForFile(this, "net.obvolio.photogo", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        // requestForWhat becomes the requestCode that onActivityResult reads to
                        // choose the next screen.
                        startActivityForResult(takePictureIntent, requestForWhat);
                    }
                    catch (IllegalArgumentException e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(AlbumsActivity.this, R.string.you_have_to_allow_permissions_to_save, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only the first result is checked. When both permissions were missing it is CAMERA, and
        // openCamera will check and ask again for anything still missing.
        if (requestCode == 8001) {

            if ((grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera(forWhat);
            } else {
                Toast.makeText(AlbumsActivity.this, getResources().getString(R.string.you_have_to_give_permission_for_camera), Toast.LENGTH_SHORT).show();
            }
        }

        // Runs for any request code whose first result was denied, offering to open this app's
        // settings page.
        if ((grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                    .content(R.string.you_have_to_allow_permissions)
                    .positiveText(R.string.yes)
                    .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // context is the application context, which cannot start an
                                // activity without FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                context.startActivity(intent);
                            }
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns that bucket's file paths newest first, or an empty array when none match. A bucket
     * without a name is matched by IS NULL.
     */
    private String[] getBucketImagePaths(String bucketName){
        ArrayList<String> imagesArray = new ArrayList<>();

        // A bound "= ?" argument keeps quotes in album names from breaking the query. A null name
        // switches to IS NULL, which matches how the grouping put unnamed images together.
        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + (bucketName != null ? " = ?" : " IS NULL");
        String[] selectionArgs = bucketName != null ? new String[]{ bucketName } : null;

        String[] columns =
                {
                        MediaStore.Images.Media.DATA
                };

        // Same sort as the album query, so the first path returned is the album's cover image.
        Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, "date_modified DESC");

        if (cursor.moveToFirst()) {
            do {

                // Looked up on every row; getColumnIndexOrThrow fails fast if DATA is missing from
                // the projection.
                int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                String pathString = cursor.getString(pathColumn);
                imagesArray.add(pathString);

            } while (cursor.moveToNext());
        }

        // The list is copied into an array because ImagesAdapter and the click handler index paths
        // by grid position.
        String[] paths = new String[imagesArray.size()];
        for(int i = 0; i < paths.length; i++){
            paths[i] = imagesArray.get(i);
        }

        return paths;
    }

    /**
     * Creates the dialog only when none is showing, so repeated calls do nothing. setContentView
     * follows show() because ProgressDialog builds its own layout when first shown and would
     * replace one set earlier. A RuntimeException leaves progressDialog null.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            try{
                progressDialog = new ProgressDialog(this, R.style.progress_dialog);
                progressDialog.show();
                progressDialog.setContentView(R.layout.progress_dialog);
            }
            catch(RuntimeException e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Clearing the field lets the next showProgressDialog build a new dialog.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_albums, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like back; super is still called, and its result is returned.
        if (id == android.R.id.home) {
            navigateBack();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * From the image grid it returns to the album grid and keeps the current picks and strip. From
     * the album grid it finishes. The result reports whether the activity was finished.
     */
    public Boolean navigateBack(){
        if(gridImages.getVisibility() == View.VISIBLE){
            gridImages.setVisibility(View.GONE);
            grid.setVisibility(View.VISIBLE);
            return false;
        }
        else {
            finish();
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, and repeats from a held key go to super.
        // super.onKeyDown is not called for that press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            return navigateBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Binds albums into the album grid. getItem and getItemId both return the position, because
     * callers index albums directly.
     */
    class AlbumsAdapter extends BaseAdapter {

        ArrayList<ArrayList<String>> albums;

        private LayoutInflater inflater;

        public AlbumsAdapter(Context ctx, ArrayList<ArrayList<String>> albums) {
            inflater = LayoutInflater.from(ctx);
            this.albums = albums;
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumViewHolder holder;

            // View-holder pattern: child views are looked up once per inflated cell and reused
            // through the tag when the grid recycles it.
            if (convertView == null) {
                convertView =  inflater.inflate(R.layout.albums_grid_container, parent, false);
                holder = new AlbumViewHolder();

                holder.label = (TextView) convertView.findViewById(R.id.grid_text);
                holder.image = (ImageView) convertView.findViewById(R.id.grid_image);

                convertView.setTag(holder);
            }
            else {
                holder = (AlbumViewHolder) convertView.getTag();
            }

            try {
                // A null bucket name throws on length() here; the catch leaves a recycled cell
                // showing its previous label and image.
                String album = albums.get(position).get(0);
                // Names over 14 characters are cut to 11 plus "...". For example, "Downloaded
                // Pictures" becomes "Downloaded ...", followed by a new line with the count, such
                // as "( 42 )".
                if(album.length() > 14) album = album.substring(0, 11) + "...";
                album += "\n ( " + albums.get(position).get(1) + " )";
                holder.label.setText(album);

                Uri selectedUri = Uri.fromFile(new File(albums.get(position).get(2)));
                String imgFilePath = URLDecoder.decode(String.valueOf(selectedUri), "UTF-8");

                // Glide loads the cover asynchronously into the recycled view and handles decoding
                // and caching. Using the application context ties the load to the app, not this
                // activity.
                com.bumptech.glide.Glide.with(context).asBitmap().load(imgFilePath).into(holder.image);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // Colors are set on every bind, so recycled cells always come out white with black
            // text.
            holder.label.setBackgroundColor(Color.WHITE);
            holder.label.setTextColor(Color.BLACK);

            return convertView;
        }
    }

    /**
     * Holds one album cell's cover image and label so getView skips repeated findViewById calls.
     */
    class AlbumViewHolder {
        ImageView image;
        TextView label;
    }

    /**
     * Binds one album's paths, in getBucketImagePaths order, into the image grid. The click
     * handler reads the same array by position.
     */
    public class ImagesAdapter extends BaseAdapter {

        String[] imagePaths;

        private LayoutInflater inflater;

        public ImagesAdapter(Context ctx, String[] imagePaths) {
            this.imagePaths = imagePaths;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return imagePaths.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageViewHolder holder;

            if (convertView == null) {
                convertView =  inflater.inflate(R.layout.album_grid_image, parent, false);
                holder = new ImageViewHolder();

                assert convertView != null;

                holder.image = (ImageView) convertView.findViewById(R.id.image);

                convertView.setTag(holder);
            }
            else {
                holder = (ImageViewHolder) convertView.getTag();
            }

            // Same path round-trip as the album cover: fromFile encodes the path and URLDecoder
            // decodes it again before Glide loads it.
            try {
                Uri selectedUri = Uri.fromFile(new File(imagePaths[position]));
                String imageFilePath = URLDecoder.decode(String.valueOf(selectedUri), "UTF-8");

                com.bumptech.glide.Glide.with(context).asBitmap().load(imageFilePath).into(holder.image);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Holds the single image view of a photo cell, reused through the view tag.
     */
    class ImageViewHolder {
        ImageView image;
    }
}
