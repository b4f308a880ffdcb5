/*
 * Builds the stickers panel: a row of sticker-set buttons, a grid of the stickers in the chosen
 * set, and a slider that changes the opacity of the selected sticker on the StickerView. The
 * constructor binds the views and adds buttons for sets installed on the device, which are listed
 * in shared preferences and stored under the app's files directory. It then fetches the store
 * catalogue on a background task. setNewStickers merges purchase state into that catalogue, drops
 * installed sets, and shows up to two of the remaining sets as thumbnails that open the inherited
 * preview dialog; a download from that dialog rebuilds the row through reloadStickers.
 * loadStickerSet lists a set's PNG files off the UI thread and fills the grid, and tapping a cell
 * adds that image as a new sticker.
 */
package net.obvolio.photogo.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.unity3d.ads.misc.Utilities;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import net.obvolio.photogo.R;
import net.obvolio.photogo.adapter.StickerAdapter;
import net.obvolio.photogo.adapter.StorePreviewAdapter;
import net.obvolio.photogo.api.ApiClient;
import net.obvolio.photogo.util.PurchaseChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members such as context, billingProcessor, keyCache, previewKeys, adapter, viewPager, dialog and
 * forWhat are not declared here; they are inherited from PreviewDialogView and shared with its
 * preview dialog.
 */
public class StickersComponent extends PreviewDialogView {
  /**
   * The sticker whose opacity the slider edits; it is null until setCurrentSticker is called, and
   * while it is null the slider changes nothing.
   */
  public com.xiaopo.flying.sticker.DrawableSticker currentSticker;
  public GridView stickersGrid;
  public LinearLayout emojiTabs;
  public SeekBar fadeSlider;
  public RelativeLayout toolsLayout;
  StickerView stickerView;
  int backgroundColor;
  RelativeLayout stickersNav;
  LinearLayout stickersBtnsLayout;
  LinearLayout loadedStickersLayout;
  ImageView tagsBtn;
  ImageView stickersStoreBtn;
  ImageView smileyEmojiBtn;
  /**
   * Button of the set most recently opened; written by the installed-set buttons and by the grid
   * step of loadStickerSet.
   */
  ImageView selectedView;
  /**
   * Installed sets parsed from the stickers_store_in preference, each with a key_id; rebuilt by
   * loadStoredStickers and read by setNewStickers to hide sets already on the device.
   */
  JSONArray storeList;
  private boolean suppressCallback = false;

  /**
   * Call order matters: dialogWidth and backgroundColor are assigned before bindViews, which sizes
   * and paints the panels, and loadStoredStickers fills storeList synchronously before the
   * asynchronous getStoreList result can reach setNewStickers.
   */
  public StickersComponent(Context context, final StickerView stickerView, Point size, com.anjlab.android.iab.v3.BillingProcessor billingProcessor, int backgroundColor, int forWhat, String storeType) {
    super(context);
    this.stickerView = stickerView;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.stickers_component, this);

    this.backgroundColor = backgroundColor;
    setForWhat(forWhat);
    setStoreType(storeType);
    this.billingProcessor = billingProcessor;
    dialogWidth = size.x;
    dialogHeight = size.y;
    bindViews();
    createPreviewDialog();
    setupClickListeners();
    loadStoredStickers();
    getStoreList();

    fadeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips changes made by setCurrentSticker and changes made while no sticker is selected.
        // Otherwise the value is applied through both setAlphaValue and setAlpha.
        if (!suppressCallback && currentSticker != null) {
          currentSticker.setAlphaValue(progress);
          currentSticker.setAlpha(progress);
          stickerView.invalidate();
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    // Runs after loadStoredStickers, so the smiley button ends up highlighted instead of the last
    // installed set.
    loadStickerSet(smileyEmojiBtn, "smiley", true);
  }

  public void setCurrentSticker(com.xiaopo.flying.sticker.DrawableSticker sticker) {
    currentSticker = sticker;
    // Raised while the slider is moved by code, so that onProgressChanged does not write the same
    // value back to the sticker. The sticker must not be null, since getAlpha() is read from it.
    suppressCallback = true;
    fadeSlider.setProgress(currentSticker.getAlpha());
    suppressCallback = false;
  }

  @SuppressLint("ResourceType")
  private void setNewStickers(JSONArray stickersArray) {
    // A null array means the fetch or the parse in getStoreList failed, and nothing is shown.
    if (stickersArray == null) return;

    try {
      for (int i = 0; i < stickersArray.length(); i++) {
        JSONObject sticker = stickersArray.getJSONObject(i);
        // Purchase state in keyCache overrides the catalogue: a cached "purchased" value turns the
        // entry into a purchased item with a localized label, and any other cached value becomes
        // its displayed price. Entries with no cached key keep their catalogue price.
        if (keyCache.containsKey("stickers." + sticker.getString("key_id"))) {
          if (keyCache.get("stickers." + sticker.getString("key_id")).equals("purchased")) {
            stickersArray.getJSONObject(i).put("price_type", "purchased");
            stickersArray.getJSONObject(i).put("price", getResources().getString(R.string.purchased_item));
          } else stickersArray.getJSONObject(i).put("price", keyCache.get("stickers." + sticker.getString("key_id")));
        }
      }

      boolean isInstalled = false;
      int imagesNum = 0;
      ArrayList<JSONObject> previewList = new ArrayList<>();
      JSONArray notStoreArray = new JSONArray();

      // Drop the sets already installed; up to two of the rest are shown as store previews
      if (storeList.length() > 0) {
        // Example: catalogue keys [a, b, c, d] with b installed give notStoreArray [a, c, d] and
        // previewList [a, c]; the is_my_stuff flag is set only on b, which is left out with the
        // other installed sets.
        for (int i = 0; i < stickersArray.length(); i++) {
          for (int j = 0; j < storeList.length(); j++) {

            if (stickersArray.getJSONObject(i).getString("key_id").equals(storeList.getJSONObject(j).getString("key_id"))) {
              isInstalled = true;
              stickersArray.getJSONObject(i).put("is_my_stuff", true);
              break;
            }
          }

          if (!isInstalled) {
            if (previewList.size() < 2) previewList.add(stickersArray.getJSONObject(i));
            notStoreArray.put(stickersArray.getJSONObject(i));
          }
          // The flag is declared outside the loop, so it is reset before the next catalogue entry.
          isInstalled = false;
        }

        // From here on only sets not yet installed remain, and these are what initPreviewPager
        // receives.
        stickersArray = notStoreArray;
      } else {
        // With nothing installed the full catalogue is kept, and its first two entries, if
        // present, become the previews.
        if (stickersArray.length() > 0) {
          previewList.add(stickersArray.getJSONObject(0));
          if (stickersArray.length() > 1) previewList.add(stickersArray.getJSONObject(1));
        }
      }

      // The pager and its download hook are set up only when at least one preview exists; a
      // download calls reloadStickers, which rebuilds the row and comes back into this method
      // through getStoreList.
      if (previewList.size() > 0) {
        initPreviewPager(stickersArray, "stickers", forWhat);
        adapter.setDownloadListener(new StorePreviewAdapter.DownloadListener() {
          @Override
          public void onItemDownloaded(String key) {
            reloadStickers(key);
          }
        });
      }

      for (; imagesNum < previewList.size(); imagesNum++) {

        final JSONObject obj = previewList.get(imagesNum);
        final String iconUrl = obj.getString("icon_url");
        // Only "paid" gets the paid badge; entries rewritten to "purchased" above get the plain
        // badge.
        boolean isNotFree = obj.getString("price_type").equals("paid");

        final FrameLayout frame = new FrameLayout(context);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        frame.setLayoutParams(frameParams);

        // 16 dp converted to pixels, e.g. 32 px at density 2.0.
        int newNoteIconSize = (int) (16 * context.getResources().getDisplayMetrics().density);

        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(newNoteIconSize, newNoteIconSize);
        ImageView newNoteIcon = new ImageView(context);
        iconParams.gravity = Gravity.TOP | Gravity.LEFT;
        newNoteIcon.setLayoutParams(iconParams);
        if (isNotFree)
          newNoteIcon.setImageDrawable(getResources().getDrawable(R.drawable.new_note_paid));
        else
          newNoteIcon.setImageDrawable(getResources().getDrawable(R.drawable.new_note));

        final ImageView storeThumb = new ImageView(context);
        storeThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);

        frame.addView(storeThumb);
        frame.addView(newNoteIcon);

        frame.setPadding(5, 5, 5, 5);
        storeThumb.setAdjustViewBounds(true);

        // Previews are the first entries of the array given to initPreviewPager, so a thumbnail's
        // index is also its pager page.
        final int finalImagesNum = imagesNum;
        storeThumb.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            viewPager.setCurrentItem(finalImagesNum);
            dialog.show();
          }
        });
        Utilities.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              com.bumptech.glide.Glide.with(context)
                  .load(iconUrl)
                  .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.square_loading))
                  .into(storeThumb);

              // Inserted at position 0, so the previews sit before the installed-set buttons and
              // the second preview lands ahead of the first.
              loadedStickersLayout.addView(frame, 0);
            } catch (Exception ignored) {
            }
          }
        });
      }
    } catch (JSONException e) {
      // A missing field ends the whole pass, so later previews are not added.
      e.printStackTrace();
    }
  }

  /**
   * Fetches the store catalogue on a background thread and passes it, or null on failure, to
   * setNewStickers on the UI thread.
   */
  private void getStoreList() {
    new AsyncTask<Void, Void, JSONArray>() {
      @Override
      protected void onPreExecute() {
      }

      @Override
      protected JSONArray doInBackground(Void... voids) {
        return fetchStickers(voids);
      }

      @Override
      protected void onPostExecute(JSONArray array) {
        showStickers(array);
      }

      protected JSONArray fetchStickers(Void... voids) {
        ApiClient client = new ApiClient(context);
        String result = client.httpGet("https://api.sticker-store.example/stickers.json");
        if (result == null) return null;

        try {
          JSONArray data = new JSONArray(result);
          for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.getJSONObject(i);
            // Each paid entry's prefixed key goes into the inherited previewKeys, so keyCache is
            // looked up in setNewStickers with the same "stickers." prefix.
            if (obj.getString("price_type").equals("paid"))
              previewKeys.add("stickers." + obj.getString("key_id"));
          }
          // The billing query runs here, still on the background thread, and only when at least
          // one paid entry was collected.
          if (previewKeys.size() > 0) {
            PurchaseChecker purchaseChecker = new PurchaseChecker();
            keyCache = purchaseChecker.checkPurchases(context, billingProcessor, previewKeys);
          }

          return data;
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return null;
      }

      protected void showStickers(final JSONArray array) {
        Utilities.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            setNewStickers(array);
          }
        });
      }
    }.execute();
  }

  /**
   * Adds one button per installed set and opens the last set in the list. A missing preference
   * parses as an empty array, which gives no buttons.
   */
  private void loadStoredStickers() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    String textJson = preferences.getString("stickers_store_in", "[]");
    try {
      storeList = new JSONArray(textJson);
      int totalStore = storeList.length();
      for (int i = 0; i < storeList.length(); i++) {
        final JSONObject obj = storeList.getJSONObject(i);
        RelativeLayout newLayout = new RelativeLayout(context);

        final ImageView newBtn = new ImageView(context);
        // The key_id tag records which set the button belongs to.
        newBtn.setTag(obj.getString("key_id"));

        RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams newBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        newLayout.setLayoutParams(newParams);
        newBtnParams.setMargins(10, 10, 10, 10);
        newBtn.setLayoutParams(newBtnParams);
        newBtn.setAdjustViewBounds(true);
        newBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        newLayout.addView(newBtn);

        new File(context.getFilesDir().getAbsolutePath());
        // Each installed set's icon is <filesDir>/stickers_<key>/<key>.png, decoded synchronously
        // while the button is built.
        String fPath = new File(context.getFilesDir().getAbsolutePath() + "/stickers_" + obj.getString("key_id") + "/" + obj.getString("key_id") + ".png").getPath();
        newBtn.setImageBitmap(com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync("file:///" + fPath));

        newBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            try {
              // The border applied here is replaced inside loadStickerSet, which clears both rows
              // and sets its own background on the same wrapper.
              clearSelection(loadedStickersLayout);
              clearSelection(stickersBtnsLayout);
              ((RelativeLayout) view.getParent()).setBackgroundResource(R.drawable.buttons_border);

              loadStickerSet(view, obj.getString("key_id"), false);
              selectedView = (ImageView) view;
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        });

        // The last installed set is opened by default
        if (i == totalStore - 1) {
          // The wrapper is not yet in loadedStickersLayout here, so the clear does not touch it;
          // getParent() already works because newBtn was added to newLayout above.
          clearSelection(loadedStickersLayout);
          clearSelection(stickersBtnsLayout);
          loadStickerSet(newBtn, obj.getString("key_id"), false);
          selectedView = newBtn;
        }

        // Prepended, so the row shows the sets in reverse preference order: stored [x, y, z]
        // appears as z, y, x, with z opened.
        loadedStickersLayout.addView(newLayout, 0);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Hooked to the preview dialog's download listener in setNewStickers.
   */
  public void reloadStickers(String key) {
    // Both rows are cleared and rebuilt. loadStoredStickers also refreshes storeList before the
    // store fetch uses it.
    loadedStickersLayout.removeAllViews();
    loadStoredStickers();
    // The catalogue is fetched again, so a set that is now in storeList drops out of the previews.
    getStoreList();
  }

  /**
   * Removes the highlight from every button in both rows; the grid keeps its current set.
   */
  public void reset() {
    clearSelection(loadedStickersLayout);
    clearSelection(stickersBtnsLayout);
  }

  /**
   * Highlights the button's parent, shows the nav bar and fills the grid in the background. The
   * parent of sharedView must be a RelativeLayout for the cast to work; fromAssets chooses between
   * assets/stickers/<folder> and <filesDir>/stickers_<folder>.
   */
  public void loadStickerSet(final View sharedView, final String folder, final boolean fromAssets) {
    clearSelection(loadedStickersLayout);
    clearSelection(stickersBtnsLayout);
    ((RelativeLayout) sharedView.getParent()).setBackgroundResource(R.drawable.action_collage);

    fadeIn(stickersNav);

    // Each call starts its own task, and the grid shows the set of whichever task's onPostExecute
    // runs last.
    new AsyncTask<Void, Void, String[]>() {
      @Override
      protected void onPreExecute() {
      }

      @Override
      protected String[] doInBackground(Void... voids) {
        return listStickerFiles(voids);
      }

      @Override
      protected void onPostExecute(String[] imageFiles) {
        showStickerGrid(imageFiles);
      }

      protected String[] listStickerFiles(Void... voids) {
        try {
          // The listing can be null: File.list returns null when the directory is missing, and
          // this method returns null after an IOException from the assets listing.
          if (fromAssets) return context.getAssets().list("stickers/" + folder);
          else
            return new File(context.getFilesDir().getAbsolutePath() + "/stickers_" + folder).list(new FilenameFilter() {
              @Override
              public boolean accept(File dir, String filename) {
                // Only .png files are listed; the set's icon <key>.png sits in the same folder and
                // is listed too.
                return filename.endsWith(".png");
              }
            });
        } catch (IOException e) {
          e.printStackTrace();
        }

        return null;
      }

      protected void showStickerGrid(final String[] imageFiles) {
        // selectedView changes only once the listing has returned, not when the button is tapped.
        selectedView = (ImageView) sharedView;
        StickerAdapter adapter = new StickerAdapter(context, imageFiles, folder, fromAssets);
        stickersGrid.setAdapter(adapter);

        stickersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (fromAssets) {
              addBitmapSticker(com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync("assets://stickers/" + folder + "/" + imageFiles[i]));
            } else {
              String fPath = new File(context.getFilesDir().getAbsolutePath() + "/stickers_" + folder + "/" + imageFiles[i]).getPath();
              addBitmapSticker(com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync("file:///" + fPath));
            }

            // Tapping a sticker clears the highlights in both rows, while the grid keeps its set.
            clearSelection(stickersBtnsLayout);
            clearSelection(loadedStickersLayout);
          }
        });
      }
    }.execute();
  }

  /**
   * Wrapping the bitmap with the app resources gives the drawable the display density; the result
   * is placed on the StickerView as a new DrawableSticker.
   */
  private void addBitmapSticker(Bitmap bitmap) {
    BitmapDrawable icon = new BitmapDrawable(context.getResources(), bitmap);
    stickerView.addSticker(new com.xiaopo.flying.sticker.DrawableSticker(icon));
  }

  /**
   * On API 16 and later the alpha is animated to 1 over 100 ms and the view is made visible only
   * when the animation ends; older versions just set it visible. The listener replaces any
   * listener already on the view's animator.
   */
  public static void fadeIn(final View view) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      view.animate()
          .alpha(1f)
          .setDuration(100)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              view.setVisibility(View.VISIBLE);
            }
          });
    } else view.setVisibility(View.VISIBLE);
  }

  /**
   * Resource id 0 removes the background. Every child must be a ViewGroup for the cast to work;
   * the wrappers built in this class are RelativeLayouts and FrameLayouts.
   */
  public void clearSelection(ViewGroup layout) {
    for (int i = 0; i < layout.getChildCount(); i++)
      ((ViewGroup) layout.getChildAt(i)).setBackgroundResource(0);
  }

  /**
   * Looks up views in the inflated layout, so it must run after inflation in the constructor.
   */
  private void bindViews() {
    stickersStoreBtn = (ImageView) findViewById(R.id.stickers_store_btn);
    smileyEmojiBtn = (ImageView) findViewById(R.id.smiley_emoji_btn);
    stickersBtnsLayout = (LinearLayout) findViewById(R.id.stickers_btns_layout);
    loadedStickersLayout = (LinearLayout) findViewById(R.id.loaded_stickers_layout);
    stickersNav = (RelativeLayout) findViewById(R.id.stickers_nav);
    stickersGrid = (GridView) findViewById(R.id.stickers_grid);
    fadeSlider = (SeekBar) findViewById(R.id.fade_slider);
    toolsLayout = (RelativeLayout) findViewById(R.id.tools_layout);
    emojiTabs = (LinearLayout) findViewById(R.id.emojies_tabs);
    tagsBtn = (ImageView) findViewById(R.id.tags_btn);

    // Example: a 1080-pixel dialog width gives a 154-pixel button row, since the integer division
    // drops the remainder.
    stickersBtnsLayout.getLayoutParams().height = dialogWidth / 7;
    stickersGrid.setBackgroundColor(backgroundColor);
    toolsLayout.setBackgroundColor(backgroundColor);
    emojiTabs.setBackgroundColor(backgroundColor);
  }

  /**
   * The smiley and tags sets are bundled in assets; installed sets get their listeners in
   * loadStoredStickers.
   */
  private void setupClickListeners() {
    smileyEmojiBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadStickerSet(v, "smiley", true);
      }
    });

    tagsBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadStickerSet(v, "tags", true);
      }
    });
  }
}
