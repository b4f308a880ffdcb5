/*
 * Builds the background picker panel that changes a shared preview ImageView, drawing from bundled
 * asset packs, packs downloaded into app storage, a store list fetched over HTTP, and plain
 * colors. The constructor inflates the layout and then, in order, wires the buttons, builds the
 * preview dialog, adds color swatches, shows the stored packs and starts the store fetch. The
 * store fetch runs as a background task and checks purchase state for paid items. Back on the UI
 * thread, packs already stored are filtered out and the rest go to the inherited preview pager,
 * whose download callback rebuilds the stored list. Choosing a pack lists its files off the UI
 * thread and shows them as thumbnails; a tapped thumbnail is decoded in the background and drawn
 * into the preview, either whole or tiled. A choice is highlighted by clearing the borders of its
 * siblings and then giving the chosen view a border.
 */
package net.obvolio.photogo.components;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.unity3d.ads.misc.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.obvolio.photogo.R;
import net.obvolio.photogo.adapter.StorePreviewAdapter;
import net.obvolio.photogo.api.ApiClient;
import net.obvolio.photogo.util.PurchaseChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Extends PreviewDialogView, from which it takes the context, dialog size, billing processor,
 * purchase key list and cache, preview pager, dialog and progress helpers used here.
 */
public class BackgroundComponent extends PreviewDialogView {


    ImageView backgroundPreview;
    ImageView decorTimeButton;
    ImageView loveMoreButton;
    ImageView prettyTextureButton;
    ImageView linesButton;
    ImageView removeButton;
    ImageView colorButton;
    ImageView backButton;

    ViewGroup navLayout;
    ViewGroup packLayout;
    ViewGroup packScroll;
    ViewGroup inLayout;
    ViewGroup inScroll;
    ViewGroup inNav;
    ViewGroup packNav;
    ViewGroup colorsNav;

    LinearLayout colorsLayout;

    LinearLayout loadedBackgroundsLayout;
    /**
     * Parsed from the stored-packs preference, and must be set before store results are processed
     * because setNewBackgrounds compares titles against it.
     */
    JSONArray storedBackgrounds;

    /**
     * Panel color passed in by the caller and applied to the pack list and its nav bar.
     */
    int backgroundColor;
    /**
     * Last color drawn by the color animation. It stays 0 until the first animation runs, which is
     * why the picker treats 0 as white.
     */
    int selectedColor;
    /**
     * Display density truncated to an int, so 2.625 becomes 2. Used to scale the swatch margins
     * and the pack-file padding.
     */
    int density;
    int buttonBackground;

    String[] assetNames = {};

    /**
     * metrics supplies the dialog width and height in pixels, and bgColor colors the pack area.
     */
    public BackgroundComponent(Context mainContext, ImageView backgroundPreview, Point metrics,
                               com.anjlab.android.iab.v3.BillingProcessor billingProcessor, int bgColor, int buttonBackground){
        super(mainContext);
        LayoutInflater inflater = (LayoutInflater)
                mainContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.background_component, this);

        this.billingProcessor = billingProcessor;

        this.backgroundPreview = backgroundPreview;
        this.context = mainContext;

        this.backgroundColor = bgColor;
        this.buttonBackground = buttonBackground;

        // Must be set before initViews and setupColorSwatches, which size their views from
        // dialogWidth.
        dialogWidth = metrics.x;
        dialogHeight = metrics.y;

        density = (int) context.getResources().getDisplayMetrics().density;

        initViews();

        createPreviewDialog();

        setupColorSwatches();

        // Runs before getStoreList so that storedBackgrounds is filled before the store results
        // arrive later on the UI thread and are filtered against it.
        loadStoredBackgrounds();

        getStoreList();

    }

    private void initViews () {
        backButton = (ImageView) findViewById(R.id.backgrounds_back_btn);
        linesButton = (ImageView) findViewById(R.id.backgrounds_lines_btn);
        loveMoreButton = (ImageView) findViewById(R.id.backgrounds_love_more_btn);
        prettyTextureButton = (ImageView) findViewById(R.id.backgrounds_pretty_texture_btn);
        decorTimeButton = (ImageView) findViewById(R.id.backgrounds_decore_time_btn);
        removeButton = (ImageView) findViewById(R.id.backgrounds_remove_btn);
        colorButton = (ImageView) findViewById(R.id.backgrounds_color_btn);
        navLayout = (ViewGroup) findViewById(R.id.backgrounds_nav);
        packLayout = (ViewGroup) findViewById(R.id.backgrounds_pack_layout);
        packScroll = (ViewGroup) findViewById(R.id.backgrounds_pack_scroll);
        inLayout = (ViewGroup) findViewById(R.id.backgrounds_in_layout);
        inScroll = (ViewGroup) findViewById(R.id.backgrounds_in_scroll);
        inNav = (ViewGroup) findViewById(R.id.backgrounds_in_nav);
        packNav = (ViewGroup) findViewById(R.id.backgrounds_pack_nav);
        colorsLayout = (LinearLayout) findViewById(R.id.colors_layout);
        colorsNav = (ViewGroup) findViewById(R.id.colors_nav);
        loadedBackgroundsLayout = (LinearLayout) findViewById(R.id.loaded_backgrounds_layout);

        // Each pack button is a square one fifth of the dialog width, so a 1080 px dialog gives
        // 216 x 216 px. The padding below is in raw pixels and is not scaled by density.
        prettyTextureButton.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth/5, dialogWidth/5));
        linesButton.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth/5, dialogWidth/5));
        decorTimeButton.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth/5, dialogWidth/5));
        removeButton.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth/5, dialogWidth/5));
        colorButton.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth/5, dialogWidth/5));
        loveMoreButton.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth/5, dialogWidth/5));

        prettyTextureButton.setPadding(5,5,5,5);
        decorTimeButton.setPadding(5,5,5,5);
        linesButton.setPadding(5,5,5,5);
        removeButton.setPadding(5,5,5,5);
        colorButton.setPadding(5,5,5,5);
        loveMoreButton.setPadding(5,5,5,5);

        // The four pack buttons open folders under backgrounds/ in the APK assets, each named by
        // the string passed.
        prettyTextureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackgroundPack("pretty_texture", true);
            }
        });

        linesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackgroundPack("lines", true);
            }
        });

        decorTimeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackgroundPack("decor_time", true);
            }
        });

        loveMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackgroundPack("love_more", true);
            }
        });

        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBackground();
            }
        });

        colorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseBackgroundColor();
            }
        });

        // Back leaves a pack's file list and shows the pack list again.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPackNav();
            }
        });

        packLayout.setBackgroundColor(backgroundColor);

        packNav.setBackgroundColor(backgroundColor);
    }

    /**
     * Runs on the UI thread with the array from getStoreList, which is null when the fetch or
     * parse failed. It changes the items in place, then shows up to two items that are not yet
     * stored as thumbnails that open the preview pager.
     */
    private void setNewBackgrounds (JSONArray storeItems) {

        try {

            if (storeItems == null) return;

            // apply known purchase states and prices
            for (int i = 0; i < storeItems.length(); i++) {
                JSONObject storeItem = storeItems.getJSONObject(i);

                // keyCache is keyed by "backgrounds." plus key_id, as built in getStoreList. A
                // value of "purchased" marks the item as bought, and any other value is shown as
                // its price.
                if (keyCache.containsKey("backgrounds." + storeItem.getString("key_id"))) {
                    if (keyCache.get("backgrounds." + storeItem.getString("key_id")).equals("purchased")) {
                        storeItems.getJSONObject(i).put("price_type", "purchased");
                        storeItems.getJSONObject(i).put("price", getResources().getString(R.string.purchased_item));
                    } else {
                        storeItems.getJSONObject(i).put("price", keyCache.get("backgrounds." + storeItem.getString("key_id")));
                    }
                }
            }

            // Holds at most two items, which become thumbnails in the strip.
            ArrayList<JSONObject> previewItems = new ArrayList<>();

            JSONArray filteredStoreList = new JSONArray();

            // With downloads present, the list handed to initPreviewPager holds only items whose title
            // matches no stored pack. Matching is by title, not key_id.
            if (storedBackgrounds.length() > 0) {

                for (int i = 0; i < storeItems.length(); i++) {
                    boolean isNew = true;

                    for (int j = 0; j < storedBackgrounds.length(); j++) {
                        if (storeItems.getJSONObject(i).getString("title")
                                .equals(storedBackgrounds.getJSONObject(j).getString("title"))) {

                            // A stored pack stays in the original array with is_my_stuff set, but
                            // is left out of the list that reaches the pager.
                            storeItems.getJSONObject(i).put("is_my_stuff", true);

                            isNew = false;
                            break;

                        }
                    }

                    if (isNew) {
                        if (previewItems.size() < 2) {
                            previewItems.add(storeItems.getJSONObject(i));
                        }

                        filteredStoreList.put(storeItems.getJSONObject(i));
                    }
                }

                storeItems = filteredStoreList;

            } else if (storeItems.length() > 0) {

                // With no stored packs, the full list goes to the pager and its first one or two
                // items become thumbnails.
                previewItems.add(storeItems.getJSONObject(0));

                if (storeItems.length() > 1) {
                    previewItems.add(storeItems.getJSONObject(1));
                }
            }

            // If there is no preview item, for example when the store list is empty or every item
            // is already stored, no pager is built and no download listener is set.
            if (previewItems.size() > 0) {

                initPreviewPager(storeItems, "backgrounds", 64);

                // A finished download rebuilds the strip and opens the downloaded pack from app
                // storage, so item must be the pack's folder suffix.
                adapter.setDownloadListener(new StorePreviewAdapter.DownloadListener() {
                    @Override
                    public void onItemDownloaded(String item) {
                        reloadBackgrounds(item);
                    }
                });

                for (int i = 0; i < previewItems.size(); i++) {

                    JSONObject item = previewItems.get(i);

                    String itemZipUrl = item.getString("zip_url");
                    String itemId = item.getString("id");
                    String itemKeyId = item.getString("key_id");
                    String itemTitle = item.getString("title");
                    String priceType = item.getString("price_type");
                    String itemPrice = item.getString("price");
                    String itemThumbUrl = item.getString("thumb_url");
                    final String itemIconUrl = item.getString("icon_url");
                    JSONArray previewFiles = item.getJSONArray("preview_files");
                    // The preview items are always the first entries of the list passed to
                    // initPreviewPager, so index i is also their page in viewPager.
                    final int position = i;

                    final RelativeLayout container = new RelativeLayout(context);
                    final ImageView thumb = new ImageView(context);

                    // Converts 16 dp to pixels for the corner badge, giving 48 px at density 3.
                    float newNoteSize = 16 * context.getResources().getDisplayMetrics().density;

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) newNoteSize, (int) newNoteSize);

                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

                    ImageView newNote = new ImageView(context);

                    newNote.setLayoutParams(layoutParams);

                    newNote.setImageDrawable(getResources().getDrawable(R.drawable.new_note));

                    container.addView(thumb);

                    container.addView(newNote);

                    thumb.setLayoutParams(new RelativeLayout.LayoutParams(dialogWidth/5, dialogWidth/5));
                    thumb.setAdjustViewBounds(true);
                    thumb.setPadding(5,5,5,5);

                    // Opens the dialog at this item's page.
                    thumb.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPager.setCurrentItem(position);
                            dialog.show();
                        }
                    });

                    // Thumbnail loading and insertion are posted together. Any exception inside is
                    // swallowed, so an item that fails simply gets no thumbnail.
                    Utilities.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                            com.bumptech.glide.Glide.with(context)
                                    .load(itemIconUrl)
                                    .into(thumb);

                                // Index 0 puts each new thumbnail at the front, ahead of the
                                // stored packs added earlier. With previews A then B, the strip
                                // reads B, A, then the stored packs.
                                loadedBackgroundsLayout.addView(container, 0);
                            } catch (Exception e) {
                            }

                        }
                    });

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the store JSON on a background thread and hands the result to setNewBackgrounds on
     * the UI thread. The result is null when the request gives no response or the JSON can't be
     * read, and setNewBackgrounds then returns at once.
     */
    private void getStoreList () {

        new AsyncTask<Void, Void, JSONArray>() {

            protected void onPreExecute() {
            }

            @Override
            protected JSONArray doInBackground(Void... params) {

                ApiClient client = new ApiClient(context);

                String response  = client.httpGet("https://api.photo-backgrounds.example/backgrounds.json");

                if (response == null) return null;

                try {

                    JSONArray backgroundsArray = new JSONArray(response);

                    // Keys of paid items are appended to the shared previewKeys list, using the
                    // same "backgrounds." prefix that keyCache lookups use.
                    for (int i = 0; i < backgroundsArray.length(); i++) {
                        JSONObject item = backgroundsArray.getJSONObject(i);

                        if (item.getString("price_type").equals("paid")) {
                            previewKeys.add("backgrounds." + item.getString("key_id"));
                        }
                    }

                    // keyCache is replaced only when at least one paid item exists. Otherwise the
                    // previous cache is kept.
                    if (previewKeys.size() > 0) {

                        PurchaseChecker checker = new PurchaseChecker();

                        // Runs on the worker thread, before the UI thread reads keyCache in
                        // setNewBackgrounds.
                        keyCache = checker.checkPurchases(context, billingProcessor, previewKeys);

                    }

                    return backgroundsArray;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;

            }

            @Override
            protected void onPostExecute(final JSONArray bgArray) {

                // onPostExecute already runs on the UI thread, and this posts the work once more.
                Utilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setNewBackgrounds(bgArray);
                    }
                });

            }

        }.execute();

    }

    /**
     * Called after a pack finishes downloading. The strip is emptied first because
     * loadStoredBackgrounds and setNewBackgrounds only add views, so without this every thumbnail
     * would be duplicated. The store list is then fetched again, so the new pack drops out of the
     * preview set.
     */
    public void reloadBackgrounds (String item) {

        loadedBackgroundsLayout.removeAllViews();

        loadStoredBackgrounds();

        getStoreList();

        loadBackgroundPack(item, false);
    }

    /**
     * Reads the downloaded packs from the backgrounds_store_in preference, a JSON array that
     * defaults to "[]" and whose entries need key_id and title. Each pack's cover,
     * backgrounds_<key_id>/<key_id>.jpg in app storage, is decoded synchronously on the calling
     * thread and added at the front of the strip, so the last stored entry shows first.
     */
    private void loadStoredBackgrounds () {

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String pack = preferences.getString("backgrounds_store_in", "[]");

        try {

            storedBackgrounds = new JSONArray(pack);

            for (int i = 0; i < storedBackgrounds.length(); i++) {

                final JSONObject item = storedBackgrounds.getJSONObject(i);

                final ImageView image = new ImageView(context);

                image.setPadding(5,5,5,5);

                File imgFile = new File(context.getFilesDir()
                        .getAbsolutePath() + "/backgrounds_" + item.getString("key_id") + "/"
                        + item.getString("key_id") + ".jpg");

                Bitmap bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync("file:///" + imgFile.getPath());

                image.setImageBitmap(bitmap);

                image.setLayoutParams(new ViewGroup.LayoutParams(dialogWidth/5, dialogWidth/5));

                // Selecting a stored pack makes it the only highlighted view across both strips,
                // then opens its files from app storage.
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            clearChildBackgrounds(loadedBackgroundsLayout);
                            clearChildBackgrounds(packLayout);

                            v.setBackgroundResource(R.drawable.buttons_border);
                            loadBackgroundPack(item.getString("key_id"), false);

                            packNav.setVisibility(View.INVISIBLE);
                            inNav.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                loadedBackgroundsLayout.addView(image, 0);

                // Width and height are written again on the params the view holds after it has
                // been added.
                image.getLayoutParams().height = dialogWidth/5;
                image.getLayoutParams().width = dialogWidth/5;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A background resource of 0 removes the background, which drops the selection border from
     * every direct child. Called before a new selection is marked.
     */
    public void clearChildBackgrounds (ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            viewGroup.getChildAt(i).setBackgroundResource(0);
        }
    }

    /**
     * Shows the pack list and hides the file list of the current pack.
     */
    public void showPackNav () {

        packNav.setVisibility(View.VISIBLE);
        inNav.setVisibility(View.INVISIBLE);

    }

    /**
     * Builds one tappable swatch for each entry in the colors array resource. Each entry must be a
     * string that Color.parseColor accepts, such as "#FF0000", because it is parsed once for the
     * swatch and again on each tap.
     */
    private void setupColorSwatches () {

        try {

            String[] colors = getResources().getStringArray(R.array.colors);

            // The picker button may be absent from the layout, hence the null check.
            ImageView colorDialogBtn = (ImageView) findViewById(R.id.color_dialog_btn);
            if (colorDialogBtn != null) {
                colorDialogBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showColorPicker();
                    }
                });
            }

            // All swatches share this one params object, each dialogWidth/10 wide and
            // dialogWidth/9 tall, so 108 x 120 px at 1080 px, with 2 dp margins based on the
            // truncated density.
            LinearLayout.LayoutParams colorsLayoutParams =
                    new LinearLayout.LayoutParams(dialogWidth/10, dialogWidth/9);

            colorsLayoutParams.setMargins(2 * density, 2 * density, 2 * density, 2 * density);

            for (final String color : colors) {

                ImageView view = new ImageView(context);
                view.setLayoutParams(colorsLayoutParams);
                view.setBackgroundColor(Color.parseColor(color));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateBackgroundColor(Color.parseColor(color));
                    }
                });

                colorsLayout.addView(view);

            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    /**
     * The picker opens on the last animated color, or on white while selectedColor is still 0. A
     * chosen color goes through the same animation as a swatch tap.
     */
    void showColorPicker(){
        int color = selectedColor == 0 ? Color.WHITE : selectedColor;

        AmbilWarnaDialog dialog = new AmbilWarnaDialog(context, color, false,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {}

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        try {
                            animateBackgroundColor(color);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Fades the preview from the selectedColor field to the given color, which shadows the field
     * here, using ArgbEvaluator to blend each channel over 600 ms. Each frame clears any image and
     * writes the field, so an animation started mid-fade begins from the color then shown. The
     * very first animation starts at 0, which is fully transparent.
     */
    private void animateBackgroundColor (int selectedColor) {
        ValueAnimator colorAnimation = new ValueAnimator();

        colorAnimation.setIntValues(this.selectedColor, selectedColor);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                backgroundPreview.setImageBitmap(null);
                backgroundPreview.setBackgroundColor((Integer) animator.getAnimatedValue());
                BackgroundComponent.this.selectedColor = (Integer) animator.getAnimatedValue();

            }
        });

        colorAnimation.setDuration(600);
        colorAnimation.start();
    }

    /**
     * setBackgroundColor also replaces any tiled background drawable. selectedColor is left
     * unchanged, so the next color animation starts from the last picked color, not from white.
     */
    public void clearBackground() {
        backgroundPreview.setImageBitmap(null);
        clearChildBackgrounds(packLayout);
        clearChildBackgrounds(loadedBackgroundsLayout);

        removeButton.setBackgroundResource(R.drawable.buttons_border);

        backgroundPreview.setBackgroundColor(Color.WHITE);
    }

    /**
     * Only marks the color button and reveals the swatch row. The preview changes only when a
     * swatch or picker result is applied.
     */
    public void chooseBackgroundColor() {
        try {

            clearChildBackgrounds(packLayout);
            clearChildBackgrounds(loadedBackgroundsLayout);

            colorButton.setBackgroundResource(R.drawable.buttons_border);

            colorsNav.setVisibility(View.VISIBLE);

        } catch (NullPointerException e) {

            e.printStackTrace();
        }
    }

    /**
     * dir names either a folder under backgrounds/ in the assets, when fromAssets is true, or the
     * backgrounds_<dir> folder in app storage. File names are listed on a worker thread.
     * Thumbnails are then decoded on the UI thread and appended to inLayout, which is emptied
     * first so files from different packs don't mix.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadBackgroundPack(final String dir, final boolean fromAssets) {
        clearChildBackgrounds(packLayout);
        clearChildBackgrounds(loadedBackgroundsLayout);

        // Switches the bottom area from the pack list to the file list and hides the swatch row.
        colorsNav.setVisibility(View.INVISIBLE);
        packNav.setVisibility(View.INVISIBLE);
        inNav.setVisibility(View.VISIBLE);

        inLayout.removeAllViews();

        new AsyncTask<Void, Void, String[]>() {

            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected String[] doInBackground(Void... params) {
                try {

                    if (fromAssets) {
                        return context.getAssets().list("backgrounds/" + dir);
                    } else {
                        File folder = new File(context.getFilesDir().getAbsolutePath() + "/backgrounds_" + dir);

                        // File.list returns null when the folder is missing or can't be read, and
                        // showPackFiles treats null as nothing to show.
                        return folder.list();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String[] fileNames) {
                showPackFiles(fileNames);
            }

            protected void showPackFiles (String[] assets) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dialogWidth/5, dialogWidth/5);

                // Progress was shown in onPreExecute, so it must be hidden on this early exit as
                // well.
                if (assets == null) {
                    hideProgress();
                    return;
                }

                for (String filename: assets) {

                    if (!filename.equals(dir + ".jpg")) { // skip the pack's cover image

                        ImageView view = new ImageView(context);
                        view.setLayoutParams(layoutParams);
                        view.setPadding(5*density,5*density,5*density,5*density);
                        view.setBackgroundColor(Color.TRANSPARENT);

                        Bitmap bitmap;
                        // Thumbnails are decoded toward 200 x 200, so a pack of large images takes
                        // less memory than full-size decodes would.
                        com.nostra13.universalimageloader.core.assist.ImageSize size = new com.nostra13.universalimageloader.core.assist.ImageSize(200,200);

                        if (fromAssets) {
                            bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync("assets://backgrounds/" + dir + "/" + filename, size);
                        } else {

                            File file = new File(context.getFilesDir().getAbsolutePath()
                                    + "/backgrounds_" + dir + "/" + filename);

                            bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync("file:///" + file.getPath(), size);

                        }

                        view.setImageBitmap(bitmap);

                        final String fileName = filename;

                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clearChildBackgrounds(inLayout);
                                clearChildBackgrounds(loadedBackgroundsLayout);

                                v.setBackgroundResource(R.drawable.buttons_border);

                                // Unlike the thumbnail, the full-size image is decoded off the UI
                                // thread.
                                new AsyncTask<Void, Void, Bitmap>() {

                                    @Override
                                    protected void onPreExecute() {
                                        showProgress();
                                    }

                                    @Override
                                    protected Bitmap doInBackground(Void... params) {
                                        try {
                                            if (fromAssets) {
                                                return com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                                                        .loadImageSync("assets://backgrounds/" + dir + "/" + fileName);
                                            }

                                            File file = new File(context.getFilesDir()
                                                    .getAbsolutePath() + "/backgrounds_" + dir
                                                    + "/" + fileName);

                                            return com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync("file:///" + file.getPath());

                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Bitmap bitmap) {
                                        showBitmap(bitmap);
                                    }

                                    protected void showBitmap (Bitmap bitmap) {

                                        if (bitmap == null) {
                                            hideProgress();
                                            return;
                                        }

                                        // An image wider than 500 px is set as a single picture,
                                        // while a narrower one is treated as a texture. A 1080 px
                                        // photo is set directly; a 300 px tile takes the other
                                        // branch.
                                        if (bitmap.getWidth() > 500) {
                                            backgroundPreview.setImageBitmap(bitmap);
                                        } else {
                                            // small images are tiled across the preview
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                // View.setBackground needs API 16 (Jelly Bean), so
                                                // older devices get the small image as a plain
                                                // picture instead.
                                                BitmapDrawable backgroundBitmap = new BitmapDrawable(getResources(), bitmap);
                                                backgroundBitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                                                // Clearing the image bitmap lets the repeating
                                                // background show through.
                                                backgroundPreview.setImageBitmap(null);
                                                backgroundPreview.setBackground(backgroundBitmap);
                                            } else {
                                                backgroundPreview.setImageBitmap(bitmap);
                                            }
                                        }

                                        hideProgress();
                                    }

                                }.execute();
                            }
                        });
                        inLayout.addView(view);
                    }
                }
                // Hides the progress shown in onPreExecute once all thumbnails are in place.
                hideProgress();
            }

        }.execute();
    }

    public void showBackgroundsNav() {
    }

}
