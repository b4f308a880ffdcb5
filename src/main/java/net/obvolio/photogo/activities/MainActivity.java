package net.obvolio.photogo.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import net.obvolio.photogo.R;
import net.obvolio.photogo.api.ApiClient;
import net.obvolio.photogo.app.AppPreferences;
import net.obvolio.photogo.app.EffectTypeParser;
import net.obvolio.photogo.app.MenuEntry;
import net.obvolio.photogo.app.MenuType;
import net.obvolio.photogo.app.StoreItem;
import net.obvolio.photogo.app.UnlockTypeParser;
import net.obvolio.photogo.components.ImageLabelView;
import net.obvolio.photogo.components.PhotoGoSlider;
import net.obvolio.photogo.components.StoreItemView;
import net.obvolio.photogo.components.StoreSectionView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The home screen: the tools, the store's home sections (slider, tiles and rows) and the menu.
 */
public class MainActivity extends AppCompatActivity {

    // One entry per editing MenuType, in its order: PIP, GIF, POSTER, FILTER, OVERLAY, COLLAGE, SCRAP_BOOK, EDIT.
    // The first three need a pack first, so they open the store of their type.
    static final int[] FOR_WHAT = {66, 68, 65, 64, 64, 61, 62, 64};
    static final String[] STORE_TYPES = {"pips", "gifs", "frames", "filters", "overlays", "", "", ""};
    static final int[] ICONS = {R.drawable.store_header_pips, R.drawable.store_header_gifs, R.drawable.store_header_poster,
            R.drawable.store_header_filter, R.drawable.store_header_overlays, R.drawable.store_header_collage,
            R.drawable.store_header_scrapbook, R.drawable.store_header_edit};
    static final int[] LABELS = {R.string.home_pip, R.string.home_gif, R.string.home_poster, R.string.home_filter,
            R.string.home_overlay, R.string.home_collage, R.string.home_scrapbook, R.string.home_edit};
    static final int[] COLORS = {R.color.PIPColor, R.color.GifColor, R.color.PosterColor, R.color.FiltersColor,
            R.color.OverlaysColor, R.color.CollageColor, R.color.ScrapbookColor, R.color.EditColor};
    static final int[] COLORS2 = {R.color.PIPColor2, R.color.GifColor, R.color.PosterColor, R.color.FiltersColor,
            R.color.OverlaysColor, R.color.CollageColor2, R.color.ScrapbookColor, R.color.EditColor};

    static final MenuType[] MENU = {MenuType.SETTING_MENU, MenuType.RATE_MENU, MenuType.UPDATE_MENU, MenuType.SHARE_MENU, MenuType.INVITE_FRIENDS_MENU};
    static final int[] MENU_TITLES = {R.string.home_settings, R.string.home_rate, R.string.home_update, R.string.home_share, R.string.home_invite};

    ArrayList<MenuEntry> menuItems = new ArrayList<>();

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The albums read the device's photos, the editors save to its storage and the push
        // service posts notifications.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.POST_NOTIFICATIONS}, 1);

        ViewGroup tools = (ViewGroup) findViewById(R.id.tools_layout);
        int size = getResources().getDisplayMetrics().widthPixels / 4;
        for (int i = 0; i < FOR_WHAT.length; i++) {
            final int tool = i;
            ImageLabelView toolView = new ImageLabelView(this, ICONS[i], LABELS[i], COLORS[i]);
            toolView.setOnClickListener(v -> openTool(tool));
            tools.addView(toolView, size, size);
        }
        for (int i = 0; i < MENU.length; i++) {
            MenuEntry item = new MenuEntry();
            item.menuType = MENU[i];
            item.title = getString(MENU_TITLES[i]);
            item.position = i;
            menuItems.add(item);
        }

        // The cached sections first, then the backend's, cached and shown when they differ
        final String cache = AppPreferences.getInstance().getHomeContentCache();
        showHome(cache);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return new ApiClient(MainActivity.this).httpGet("https://api.backend.example/home.json");
            }

            @Override
            protected void onPostExecute(String home) {
                if (home != null && !home.equals(cache)) {
                    AppPreferences.getInstance().setHomeContentCache(home);
                    showHome(home);
                }
            }
        }.execute();
    }

    // The slider, a tile and a row per section; each opens the store for its pack
    void showHome(String home) {
        ViewGroup sliderLayout = (ViewGroup) findViewById(R.id.slider_layout);
        ViewGroup tiles = (ViewGroup) findViewById(R.id.tiles_layout);
        ViewGroup rows = (ViewGroup) findViewById(R.id.sections_layout);
        sliderLayout.removeAllViews();
        tiles.removeAllViews();
        rows.removeAllViews();
        try {
            final JSONArray sections = new JSONArray(home);
            final ArrayList<StoreItem> slides = new ArrayList<>();
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                final String keyId = section.getString("key_id"), type = section.getString("type");
                // The slider shows getTitle() as the caption and loads the picture from getImageUrl()
                StoreItem slide = new StoreItem();
                slide.setTitle(section.getString("title"));
                slide.setImageUrl(section.getString("thumb_url"));
                slide.setFileName(type);
                slides.add(slide);

                StoreItemView tile = new StoreItemView(this, EffectTypeParser.parse(type),
                        UnlockTypeParser.parse(section.getString("price_type"), section.optBoolean("is_my_stuff")),
                        section.optString("price"), 300, 300);
                tile.setImageSource(section.getString("thumb_url"));
                tile.updateImage();
                tile.setOnClickListener(v -> openStore(keyId, type));
                tiles.addView(tile);

                StoreSectionView row = new StoreSectionView(this, section, type, null);
                row.setOnStoreBtnClickListener(this::openStore);
                rows.addView(row);
            }
            if (slides.isEmpty())
                return;
            PhotoGoSlider slider = new PhotoGoSlider(this);
            slider.setOnClickSliderListener((view, item) -> {
                JSONObject section = sections.optJSONObject(slides.indexOf(item));
                openStore(section.optString("key_id"), section.optString("type"));
            });
            slider.setData(slides);
            sliderLayout.addView(slider);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Albums with what its editor needs, or first the store of the tool's type
    void openTool(int tool) {
        if (tool < 3) {
            openStore(null, STORE_TYPES[tool]);
            return;
        }
        startActivity(new Intent(this, AlbumsActivity.class)
                .putExtra("for_what", FOR_WHAT[tool])
                .putExtra("store_type", STORE_TYPES[tool])
                .putExtra("image_count", FOR_WHAT[tool] == 61 || FOR_WHAT[tool] == 62 ? 9 : 1)
                .putExtra("need_crop", false)
                .putExtra("crop_type", "all")
                .putExtra("color", getResources().getColor(COLORS[tool]))
                .putExtra("color2", getResources().getColor(COLORS2[tool]))
                .putExtra("title", getString(LABELS[tool])));
    }

    // The store of a type, for_what as a push message gives it; stickers, backgrounds and borders go with Edit
    void openStore(String keyId, String type) {
        int tool = Arrays.asList(STORE_TYPES).indexOf(type);
        if (tool < 0)
            tool = 7;
        startActivity(new Intent(this, StoreActivity.class)
                .putExtra("store_type", type)
                .putExtra("key_id", keyId)
                .putExtra("for_what", FOR_WHAT[tool])
                .putExtra("color", getResources().getColor(COLORS[tool]))
                .putExtra("title", getString(LABELS[tool])));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (MenuEntry item : menuItems)
            menu.add(Menu.NONE, item.position, Menu.NONE, item.title);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        switch (menuItems.get(menuItem.getItemId()).menuType) {
            case SETTING_MENU:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case RATE_MENU:
            case UPDATE_MENU:
                startActivity(market);
                break;
            default:
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, market.getDataString()), menuItem.getTitle()));
        }
        return true;
    }
}
