/*
 * Shows store items as ViewPager pages, one per JSON item. Each page shows either a grid of
 * preview images or a single thumbnail, plus a button whose label and companion views depend on
 * ownership, price and pro state. The constructor merges the incoming items with the owned list
 * stored in SharedPreferences under "<type>_store_in". The get button logs an analytics event and
 * passes the item's key_id to ItemSelectListener. startDownload then fetches the item's zip on an
 * AsyncTask, unzips it, appends the item to that preference list, dismisses both dialogs and
 * notifies DownloadListener. instantiateItem, the download search and finishDownload all write or
 * read the shared currentItem.
 */
package net.obvolio.photogo.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;

import net.obvolio.photogo.R;
import net.obvolio.photogo.util.FileDownloader;
import net.obvolio.photogo.util.ImageUtils;
import net.obvolio.photogo.util.JsonPrefsStore;
import net.obvolio.photogo.util.PurchaseChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorePreviewAdapter extends PagerAdapter {

    /**
     * Set through setItemSelectListener. It must be set before any get button is pressed, because
     * onClick calls it directly.
     */
    private ItemSelectListener itemSelectListener;
    private DownloadListener downloadListener;
    private RemoveAdsListener removeAdsListener;

    /**
     * The owned list parsed from preferences in mergeItems, used only to mark incoming items.
     */
    JSONArray storedItems;
    /**
     * The merged list with one JSON object per page. Its length is the page count.
     */
    JSONArray items = new JSONArray();
    Context context;
    Dialog dialog;
    /**
     * Built once in the constructor and reused for every download. onPreExecute shows it and
     * finishDownload dismisses it.
     */
    MaterialDialog progressDialog;
    ProgressBar progressBar;
    /**
     * forWhat is read only by getHeaderDrawable. textColor tints the title, the close text, the
     * video text and most button states.
     */
    int forWhat, textColor;
    /**
     * Selects the preference key, the page layout branch, the download folder and the saved entry
     * format. Valid values are stickers, backgrounds, pips, gifs, frames, borders, filters and
     * overlays.
     */
    String type;
    /**
     * Shared across methods. Each instantiated page overwrites it, doInBackground re-finds it by
     * key_id, and finishDownload and saveDownloadedItem read it afterwards.
     */
    JSONObject currentItem;

    /**
     * Read once here, so a later purchase is not seen until a new adapter is built.
     */
    boolean proPurchased;

    public StorePreviewAdapter(Context context, JSONArray items, Dialog dialog, String type, int forWhat, int textColor) {
        this.context = context;
        this.dialog = dialog;
        this.type = type;
        this.forWhat = forWhat;
        this.itemSelectListener = null;
        this.textColor = textColor;

        progressDialog = new MaterialDialog.Builder(context)
                .title(R.string.downloading)
                .customView(R.layout.download_dialog, false)
                .build();
        // This bar sits in the dialog's custom view and is passed to FileDownloader to show
        // download progress.
        progressBar = (ProgressBar) progressDialog.getCustomView().findViewById(R.id.loading_bar);

        // Runs after context and type are assigned, because mergeItems reads both to choose the
        // preference key.
        mergeItems(items);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        proPurchased = pref.getBoolean("isProPurchased", false);
    }

    /**
     * Loads storedItems from preferences and appends every incoming item to this.items in order,
     * marking those found there as is_my_stuff. An unknown type leaves the string empty, and
     * JSONArray rejects it before the loop runs. A malformed item stops the loop and keeps the
     * items copied before it.
     */
    private void mergeItems(JSONArray items) {

        String string = "";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if(this.type.equals("stickers"))
            string = pref.getString("stickers_store_in", "[]");
        else if(this.type.equals("backgrounds"))
            string = pref.getString("backgrounds_store_in", "[]");
        else if(this.type.equals("pips"))
            string = pref.getString("pips_store_in", "[]");
        else if(this.type.equals("gifs"))
            string = pref.getString("gifs_store_in", "[]");
        else if(this.type.equals("frames"))
            string = pref.getString("frames_store_in", "[]");
        else if(this.type.equals("borders"))
            string = pref.getString("borders_store_in", "[]");
        else if(this.type.equals("filters"))
            string = pref.getString("filters_store_in", "[]");
        else if(this.type.equals("overlays"))
            string = pref.getString("overlays_store_in", "[]");

        try {
            storedItems = new JSONArray(string);
            JSONObject item;
            for(int i = 0; i < items.length(); i++) {
                item = items.getJSONObject(i);
                boolean isExist = false;
                for(int o = 0; o < this.storedItems.length(); o++) {
                    // Ownership is decided by key_id alone. Other fields in the stored entry are
                    // not compared.
                    if(item.getString("key_id").equals(this.storedItems.getJSONObject(o).getString("key_id"))) {
                        isExist = true;
                        break;
                    }
                }
                // The flag is written into the incoming JSONObject itself, so the caller's array
                // sees is_my_stuff too.
                if(isExist)
                    item.put("is_my_stuff", true);
                this.items.put(item);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return this.items.length();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison, matching the rootView that instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        RelativeLayout rootView;
        GridView grid;
        ImageView image;
        TextView title;
        TextView watchVideoText;
        Button getBtn;
        TextView close;
        Button removeAdsBtn;

        // Inflated unattached. It is added to the container only at the end, after every JSON read
        // has succeeded.
        rootView = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.fragment_preview, container, false);
        grid = (GridView) rootView.findViewById(R.id.preview_grid);
        image = (ImageView) rootView.findViewById(R.id.preview_image);
        title = (TextView) rootView.findViewById(R.id.title_txt);
        title.setTextColor(this.textColor);
        getBtn = (Button) rootView.findViewById(R.id.download_btn);
        removeAdsBtn = (Button) rootView.findViewById(R.id.remove_ads_btn);
        watchVideoText = rootView.findViewById(R.id.watch_video_text);
        // Hidden by default. Only the pro-only branch and the watch-video branch make it visible.
        watchVideoText.setVisibility(View.GONE);
        watchVideoText.setTextColor(this.textColor);
        close = (TextView) rootView.findViewById(R.id.close_txt);
        close.setTextColor(this.textColor);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        removeAdsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // removeAdsListener must be set before this button is pressed. The pro-only branch
                // relabels the same button as a get-pro action.
                removeAdsListener.onRemoveAdsClicked();
            }
        });

        try {
            // Overwrites the shared currentItem. startDownload does not rely on this value and
            // looks its item up again by key_id.
            currentItem = this.items.getJSONObject(position);
            final String id = currentItem.getString("key_id");
            String priceType = currentItem.getString("price_type");

            boolean isPro = false;
            // is_pro is optional and counts as false when absent.
            if(currentItem.has("is_pro"))
                isPro = currentItem.getBoolean("is_pro");

            boolean isPackage = false;
            // is_package is read only for the four types that always use the grid. A missing or
            // non-integer value leaves isPackage false.
            if(!this.type.equals("stickers") && !this.type.equals("filters") && !this.type.equals("overlays")  && !this.type.equals("backgrounds")) {
                try{
                    isPackage = currentItem.getInt("is_package") == 1;
                } catch(JSONException ex) {}
            }
            // Grid types and packages show their preview_files as a grid. Every other item shows
            // one thumb_url image instead.
            if(this.type.equals("stickers") || this.type.equals("filters") || this.type.equals("overlays") || this.type.equals("backgrounds")  || isPackage) {
                image.setVisibility(View.GONE);
                grid.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                // A missing preview_files array throws JSONException, which skips the rest of this
                // method, including addView.
                JSONArray previewJson = currentItem.getJSONArray("preview_files");
                ArrayList<String> imgs = this.toStringList(previewJson);
                PreviewGridAdapter adapter = new PreviewGridAdapter(context, imgs);
                grid.setAdapter(adapter);
                String titleTxt = currentItem.getString("title");

                if(isPackage) {
                    title.setText(titleTxt);

                    // Single-column package types match PreviewGridAdapter.getView, which sizes
                    // cells to the full width for the same three types.
                    if(this.type.equals("gifs") || this.type.equals("pips") || this.type.equals("frames"))
                        grid.setNumColumns(1);
                    else
                        grid.setNumColumns(2);

                    grid.setVerticalSpacing(1);
                    grid.setHorizontalSpacing(1);
                } else {
                    // Capitalises only the first character, for example "hearts" becomes "Hearts".
                    titleTxt = titleTxt.substring(0, 1).toUpperCase() + titleTxt.substring(1);
                    title.setText(titleTxt);
                }
            } else {
                image.setVisibility(View.VISIBLE);
                grid.setVisibility(View.GONE);
                title.setVisibility(View.INVISIBLE);
                try {
                    // A missing thumb_url or a Glide error is swallowed, and the image keeps its
                    // placeholder or stays blank.
                    com.bumptech.glide.Glide.with(context).load(currentItem.getString("thumb_url")).apply(new RequestOptions().placeholder(R.drawable.square_loading)).into(image);
                } catch(Exception ex) {}
            }

            // Zero-size params make the hidden remove-ads button take no space, whereas INVISIBLE
            // alone would still reserve its area. Both param sets stay anchored to the bottom.
            RelativeLayout.LayoutParams hiddenParams = new RelativeLayout.LayoutParams(0, 0);
            hiddenParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            RelativeLayout.LayoutParams visibleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            visibleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            boolean isMyStuff = false;
            if (currentItem.has("is_my_stuff"))
                isMyStuff = currentItem.getBoolean("is_my_stuff");
            // The first matching case sets the button state, in this order: owned, paid, pro
            // bought, pro-only item, any other price type, then free or purchased. For example, an
            // owned paid item shows "use it", not its price.
            if (isMyStuff) {
                getBtn.setText(R.string.use_it);
                getBtn.setSelected(true);
                getBtn.setTextColor(context.getResources().getColor(R.color.ms_white));
                getBtn.setBackground(this.getHeaderDrawable());
                removeAdsBtn.setLayoutParams(hiddenParams);
                removeAdsBtn.setVisibility(View.INVISIBLE);
            }
            else if(priceType.equals("paid")) {
                getBtn.setText(currentItem.getString("price"));
                getBtn.setTextColor(this.textColor);
                getBtn.setBackground(this.getHeaderDrawable());
                removeAdsBtn.setLayoutParams(hiddenParams);
                removeAdsBtn.setVisibility(View.INVISIBLE);
            }
            else if(proPurchased) {
                removeAdsBtn.setLayoutParams(hiddenParams);
                removeAdsBtn.setVisibility(View.INVISIBLE);
                watchVideoText.setVisibility(View.INVISIBLE);
                if (!priceType.equals("paid")) {
                    getBtn.setText(R.string.download);
                    getBtn.setBackground(this.getHeaderDrawable());
                    getBtn.setTextColor(this.textColor);
                }
            }
            else if(isPro) {
                getBtn.setVisibility(View.INVISIBLE);
                watchVideoText.setText(this.context.getResources().getString(R.string.this_item_is_for_pro_users_only));
                watchVideoText.setVisibility(View.VISIBLE);
                removeAdsBtn.setText(this.context.getResources().getString(R.string.get_pro_now));
                removeAdsBtn.setLayoutParams(visibleParams);
                removeAdsBtn.setVisibility(View.VISIBLE);
            }
            else if(!priceType.equals("free") && !priceType.equals("purchased")) {
                watchVideoText.setText(this.context.getResources().getString(R.string.show_video_dialog));
                getBtn.setText(R.string.get_it_now);
                watchVideoText.setVisibility(View.VISIBLE);
                getBtn.setTextColor(this.textColor);
                getBtn.setBackground(this.getHeaderDrawable());
                removeAdsBtn.setLayoutParams(visibleParams);
                removeAdsBtn.setVisibility(View.VISIBLE);
            } else {
                getBtn.setText(R.string.download);
                getBtn.setBackground(this.getHeaderDrawable());
                getBtn.setTextColor(this.textColor);
                removeAdsBtn.setLayoutParams(hiddenParams);
                removeAdsBtn.setVisibility(View.INVISIBLE);
            }


            getBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs the analytics event before handing key_id to the listener.
                    // itemSelectListener must be set before any click.
                    logViewItem(id);
                    itemSelectListener.onItemSelected(id);
                }
            });

            // Reached only when every JSON read succeeded. Otherwise the unattached rootView is
            // still returned.
            container.addView(rootView);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    /**
     * Logs a VIEW_ITEM event whose item id is "<type>.<id>". For example, type "stickers" and id
     * "12" give "stickers.12", with the category "stickers".
     */
    public void logViewItem(String id) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
        String n = this.type + "." + id;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, n);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, this.type);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    /**
     * The anonymous AsyncTask holds a reference to this adapter, which lint reports as a possible
     * leak.
     */
    @SuppressLint("StaticFieldLeak")
    public void startDownload(final String keyId) {

        PurchaseChecker pc = new PurchaseChecker();
        if(pc.isPurchased(this.context)) {
            return;
        }

        new AsyncTask<Void, Integer, String>() {

            @Override
            protected void onPreExecute() {
                try {
                    // Errors from show(), such as a window that is no longer attached, are ignored
                    // and the download still runs.
                    progressDialog.show();
                } catch(Exception ex) {}
            }

            @Override
            protected String doInBackground(Void... voids) {

                // The empty string is the failure signal that finishDownload checks.
                String path = "";

                try {
                    // A linear search by key_id. If no item matches, currentItem keeps whatever
                    // value it last held.
                    for(int i = 0; i < items.length(); i++){
                        try{
                            JSONObject item = items.getJSONObject(i);
                            if(item.getString("key_id").equals(keyId)) {
                                currentItem = item;
                                break;
                            }
                        } catch(JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if(type.equals("stickers")
                            || type.equals("filters")
                            || type.equals("overlays")
                            || type.equals("backgrounds"))
                    {
                        // Grid types download into a private app directory named
                        // "<type>_<key_id>", for example "stickers_42". Other types use the files
                        // directory root.
                        String folderName = type + "_" + currentItem.getString("key_id");
                        File tempFile = context.getDir(folderName, Context.MODE_PRIVATE);
                        String tempPath = tempFile.getAbsolutePath();
                        path = FileDownloader.download(currentItem.getString("zip_url"), tempPath, progressBar);
                    }
                    else {
                        path = FileDownloader.download(currentItem.getString("zip_url"), context.getFilesDir().getAbsolutePath(), progressBar);
                    }
                } catch(JSONException ex) {
                    ex.printStackTrace();
                }

                return path;
            }

            @Override
            protected void onPostExecute(String path) {
                // Runs on the UI thread, so the Toast and the dialog calls in finishDownload can
                // touch views.
                finishDownload(path);
            }

            protected void finishDownload(String path) {
                // An empty path skips saving and only shows a toast. The listener below is still
                // notified.
                if(path.equals(""))
                    Toast.makeText(context, R.string.cant_load_store, Toast.LENGTH_SHORT).show();
                else
                    saveDownloadedItem(path);
                try  {
                    progressDialog.dismiss();
                    // Dismisses both the progress dialog and the store dialog. An
                    // IllegalArgumentException from a detached window is ignored.
                    dialog.dismiss();
                } catch(IllegalArgumentException ex) {}

                String k = "";
                try {
                    // k stays empty if key_id can't be read.
                    k = currentItem.getString("key_id");
                } catch(JSONException ex) {
                    ex.printStackTrace();
                }

                // downloadListener must be set before any download finishes.
                downloadListener.onItemDownloaded(k);
            }
        }.execute();
    }

    /**
     * Unzips the downloaded file into the folder "<type>_<key_id>" and appends an entry for the
     * item to the "<type>_store_in" preference list. The entry format depends on type. Entries are
     * appended without checking for an existing key_id, and mergeItems only tests for presence.
     */
    private void saveDownloadedItem(String tempPath) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String store = "";
        if(type.equals("stickers"))
            store = pref.getString("stickers_store_in", "[]");
        else if(type.equals("backgrounds"))
            store = pref.getString("backgrounds_store_in", "[]");
        else if(type.equals("pips"))
            store = pref.getString("pips_store_in", "[]");
        else if(type.equals("gifs"))
            store = pref.getString("gifs_store_in", "[]");
        else if(type.equals("frames"))
            store = pref.getString("frames_store_in", "[]");
        else if(type.equals("borders"))
            store = pref.getString("borders_store_in", "[]");
        else if(type.equals("filters"))
            store = pref.getString("filters_store_in", "[]");
        else if(type.equals("overlays"))
            store = pref.getString("overlays_store_in", "[]");

        Boolean unzipResult = null;
        try {
            // The folder name follows the same "<type>_<key_id>" pattern that doInBackground uses
            // for grid types.
            unzipResult = FileDownloader.unzip(tempPath, context, type + "_" + currentItem.getString("key_id"));
        } catch(JSONException ex) {
            ex.printStackTrace();
        }

        if(unzipResult)
        {
            try {
                // Overlay entries hold only key_id and the ownership flag.
                if(type.equals("overlays"))
                {
                    JSONArray oldArr = new JSONArray(store);
                    JSONObject jobj = new JSONObject();
                    jobj.put("key_id", currentItem.getString("key_id"));
                    jobj.put("is_my_stuff", true);

                    oldArr.put(jobj);

                    String newStore = oldArr.toString();
                    JsonPrefsStore.saveString(context, "overlays_store_in", newStore);
                }
                else if(type.equals("filters"))
                {
                    JSONArray oldArr = new JSONArray(store);

                    // The regex removes lines that hold only spaces or tabs before parsing. The
                    // parsed conf.json, plus key_id and the flag, becomes the stored filter entry.
                    String filterJson = ImageUtils.readTextFile(context, type + "_" + currentItem.getString("key_id"), "conf.json").replaceAll("(?m)^[ \t]*\r?\n", "");
                    JSONObject jobj = new JSONObject(filterJson);
                    jobj.put("key_id", currentItem.getString("key_id"));
                    jobj.put("is_my_stuff", true);

                    oldArr.put(jobj);

                    String newStore = oldArr.toString();

                    if(type.equals("filters"))
                        JsonPrefsStore.saveString(context, "filters_store_in", newStore);

                    File confFile = new File(context.getFilesDir().getAbsolutePath() + "/" + type + "_" + currentItem.getString("key_id"), "conf.json");
                    // conf.json is deleted once its content is stored in preferences.
                    confFile.delete();
                }
                else if(!type.equals("stickers") && !type.equals("backgrounds"))
                {
                    // Pips, borders, gifs and frames store their conf.json content with key_id but
                    // without is_my_stuff. mergeItems matches on key_id only, so these items are
                    // still marked as owned.
                    JSONArray oldArr = new JSONArray(store);

                    String conf = ImageUtils.readTextFile(context, type + "_" + currentItem.getString("key_id"), "conf.json").replaceAll("(?m)^[ \t]*\r?\n", "");
                    JSONObject jobj = new JSONObject(conf);
                    jobj.put("key_id", currentItem.getString("key_id"));

                    oldArr.put(jobj);

                    String newStore = oldArr.toString();
                    if(type.equals("pips"))
                        JsonPrefsStore.saveString(context, "pips_store_in", newStore);
                    else if(type.equals("borders"))
                        JsonPrefsStore.saveString(context, "borders_store_in", newStore);
                    else if(type.equals("gifs"))
                        JsonPrefsStore.saveString(context, "gifs_store_in", newStore);
                    else if(type.equals("frames"))
                        JsonPrefsStore.saveString(context, "frames_store_in", newStore);

                    File confFile = new File(context.getFilesDir().getAbsolutePath() + "/" + type + "_" + currentItem.getString("key_id"), "conf.json");
                    confFile.delete();

                }
                else
                {
                    // Stickers and backgrounds store a small record with id, key_id, title and the
                    // ownership flag.
                    JSONObject item = new JSONObject();
                    item.put("id", currentItem.getString("id"));
                    item.put("key_id", currentItem.getString("key_id"));
                    item.put("title", currentItem.getString("title"));
                    item.put("is_my_stuff", true);

                    JSONArray oldArr = new JSONArray(store);
                    oldArr.put(item);

                    String newStore = oldArr.toString();
                    if(type.equals("stickers"))
                        JsonPrefsStore.saveString(context, "stickers_store_in", newStore);
                    else if(type.equals("backgrounds"))
                        JsonPrefsStore.saveString(context, "backgrounds_store_in", newStore);
                }
            } catch(JSONException ex) {
                ex.printStackTrace();
            }

        } else {
            // A false unzip result shows the same toast used for a failed download.
            Toast.makeText(this.context, R.string.cant_load_store, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The three setters replace the current listener. Each listener is called without a null
     * check, so it must be set before its event can fire.
     */
    public void setRemoveAdsListener(RemoveAdsListener rmr) {
        this.removeAdsListener = rmr;
    }

    public void setItemSelectListener(ItemSelectListener isl) {
        this.itemSelectListener = isl;
    }

    public void setDownloadListener(DownloadListener dl) {
        this.downloadListener = dl;
    }

    /**
     * Converts each element with toString, so non-string entries become their JSON text. An
     * element that can't be read is skipped after its trace is printed.
     */
    private ArrayList<String> toStringList(JSONArray arr) {

        ArrayList<String> list = new ArrayList<>();
        int length = arr.length();

        for (int i = 0; i < length; ++i) {
            try {
                list.add(arr.get(i).toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return list;
    }

    /**
     * forWhat picks the header only for stickers and backgrounds; other types pick it by type.
     * Any value not matched keeps store_header_edit.
     */
    private Drawable getHeaderDrawable() {
        Drawable headerDrawable = this.context.getResources().getDrawable(R.drawable.store_header_edit);
        if(this.type.equals("stickers") || this.type.equals("backgrounds")) {
            if(this.forWhat == 67 || this.forWhat == 61)
                headerDrawable = this.context.getResources().getDrawable(R.drawable.store_header_collage);
            else if(this.forWhat == 62)
                headerDrawable = this.context.getResources().getDrawable(R.drawable.store_header_scrapbook);
            else if(this.forWhat == 64)
                headerDrawable = this.context.getResources().getDrawable(R.drawable.store_header_edit);
            else if(this.forWhat == 66)
                headerDrawable = this.context.getResources().getDrawable(R.drawable.store_header_pips);
            else if(this.forWhat == 68)
                headerDrawable = this.context.getResources().getDrawable(R.drawable.store_header_gifs);
            else if(this.forWhat == 65)
                headerDrawable = this.context.getResources().getDrawable(R.drawable.store_header_poster);
        } else {
            if (this.type.equals("pips"))
                headerDrawable = this.context.getResources().getDrawable(R.drawable.store_header_pips);
            else if (this.type.equals("frames"))
                headerDrawable = this.context.getResources().getDrawable(R.drawable.store_header_poster);
            else if (this.type.equals("borders"))
                headerDrawable = this.context.getResources().getDrawable(R.drawable.store_header_collage);
            else if (this.type.equals("filters"))
                headerDrawable = this.context.getResources().getDrawable(R.drawable.store_header_filter);
            else if (this.type.equals("overlays"))
                headerDrawable = this.context.getResources().getDrawable(R.drawable.store_header_overlays);
            else if (this.type.equals("gifs"))
                headerDrawable = this.context.getResources().getDrawable(R.drawable.store_header_gifs);
        }

        return headerDrawable;
    }

    public interface ItemSelectListener{
        void onItemSelected(String id);
    }

    public interface DownloadListener{
        void onItemDownloaded(String id);
    }

    public interface RemoveAdsListener{
        void onRemoveAdsClicked();
    }

    /////////////////// Grid adapter implementation /////////////////////////////////

    class PreviewGridAdapter extends BaseAdapter {

        Context context;
        ArrayList<String> imageUrls;
        private LayoutInflater inflater;
        private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
        /**
         * Keeps imgs as passed. getCount and getView read it by position.
         */
        public PreviewGridAdapter(Context context, ArrayList<String> imgs){
            this.imageUrls = imgs;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.square_loading)
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the URL.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final Placeholder holder;
            ImageView holderView;

            // Size and padding are set only on a newly created view. A recycled view keeps the
            // layout it was given at creation.
            if (view == null) {

                holderView = new ImageView(this.context);
                holder = new Placeholder();
                assert holder != null;

                // Two columns use half the grid width, for example 1080 gives 540. Single-column
                // types use the full width.
                int width = (viewGroup.getWidth() / 2);

                if(type.equals("gifs") || type.equals("pips") || type.equals("frames")) {
                    width = viewGroup.getWidth();
                }

                if(width == 0) {
                    // Before layout the grid width is 0. The fallback uses the column width minus
                    // 20 times the density truncated to an int, for example density 2.75 becomes
                    // 2, so a 500 column gives 460.
                    int density = (int) context.getResources().getDisplayMetrics().density;
                    width = ((GridView)viewGroup).getColumnWidth() - (density * 20);
                }

                holderView.setLayoutParams(new GridView.LayoutParams(width, width));
                holderView.setScaleType(ImageView.ScaleType.FIT_XY);
                holderView.setPadding(5, 5, 5, 5);

            } else {
                holderView = (ImageView) view;
            }

            try {
                // Every call loads its URL into the view, and Glide replaces any earlier request
                // on a recycled view, so a reused cell shows the new position's image.
                com.bumptech.glide.Glide.with(this.context).load(this.imageUrls.get(i)).apply(new RequestOptions().placeholder(R.drawable.square_loading)).into(holderView);
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            return holderView;
        }

        private class Placeholder {

        }
    }

}
