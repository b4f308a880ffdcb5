/*
 * Lets the user tune eleven tone and color adjustments on one image and hands the result back to
 * the caller. The image named by the "image_uri" extra is loaded off the main thread once the root
 * layout has a size, then shown in a GPUImageView sized to fit that layout. Each adjustment button
 * points the one shared SeekBar at its own stored int, and each slider move writes that int and
 * rebuilds the whole filter chain from all eleven stored ints in buildFilterGroup. The compare and
 * reset buttons draw the chain built from the defaults instead. The done menu item renders the
 * chain at the loaded bitmap's full size, saves it to the cache and returns its Uri under
 * "result".
 */
package net.obvolio.photogo.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;

import net.obvolio.photogo.R;
import net.obvolio.photogo.ads.AdManager;
import net.obvolio.photogo.app.AppPreferences;
import net.obvolio.photogo.util.ImageUtils;

/**
 * Acts as the listener of the one shared SeekBar, so onProgressChanged must work out from
 * selectedFilterType and sliderOffset which stored value a move belongs to.
 */
public class AdjustActivity extends AdsActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Each adjustment keeps a current value and a default in the same units: slider progress plus
     * that adjustment's sliderOffset. buildFilterGroup turns them into filter parameters with
     * scaleProgress, so contrast 50 over 0 to 2 gives 1.0, and the slider's top, 105, gives 2.1.
     */
    private int contrastDefault = 50;
    private int contrast = 50;
    private int whiteBalance = 50;
    private int whiteBalanceDefault = 50;
    private int sepia = 0;
    private int sepiaDefault = 0;
    private int gamma = 50;
    private int gammaDefault = 50;
    /**
     * Shadows start at 0, which scales to 0.0 over the 0 to 1 range that buildFilterGroup uses.
     */
    private int highlightShadow = 0;
    private int highlightShadowDefault = 0;
    private int brightness = 50;
    private int brightnessDefault = 50;
    /**
     * The exposure slider starts at offset 10, so the default 0 is below anything the slider can
     * show and displays as the slider's left end.
     */
    private int exposure = 0;
    private int exposureDefault = 0;
    private int sharpness = 50;
    private int sharpnessDefault = 50;
    private int hue = 0;
    private int hueDefault = 0;
    private int saturation = 50;
    private int saturationDefault = 50;
    /**
     * The vignette slider's max is 75, so the default 100 (vignette start 1.0) is beyond the
     * slider's reach. Once moved, the value can only return to 100 through reset.
     */
    private int vignette = 100;
    private int vignetteDefault = 100;

    /**
     * Both are set by whichever adjustment button was pressed last. A stored value equals progress
     * plus sliderOffset, and progress is written back as the stored value minus sliderOffset.
     * Contrast's 80 and 25 give values 25 to 105.
     */
    private int sliderMax = 100;
    private int sliderOffset = 0;
    /**
     * True only while code sets the slider itself. onProgressChanged then skips writing the stored
     * value, so a clamped position such as vignette 100 shown as 75 is not saved over the real
     * value.
     */
    private boolean isUpdatingSlider = false;

    /**
     * Filled by ButterKnife.bind in onCreate. The bind must run before findViews, which puts these
     * views into filterButtons.
     */
    @BindView(R.id.compare_btn)
    ImageView compareBtn;

    @BindView(R.id.ad_layout)
    RelativeLayout adLayout;

    @BindView(R.id.reset_image_btn)
    ImageView resetImageBtn;

    @BindView(R.id.hue_btn)
    TextView hueBtn;

    @BindView(R.id.saturation_btn)
    TextView saturationBtn;

    @BindView(R.id.contrast_btn)
    TextView contrastBtn;

    @BindView(R.id.sharpness_btn)
    TextView sharpnessBtn;

    @BindView(R.id.warm_btn)
    TextView warmBtn;

    @BindView(R.id.sepia_btn)
    TextView sepiaBtn;

    @BindView(R.id.gamma_btn)
    TextView gammaBtn;

    @BindView(R.id.shadows_btn)
    TextView shadowsBtn;

    @BindView(R.id.brightness_btn)
    TextView brightnessBtn;

    @BindView(R.id.exposure_btn)
    TextView exposureBtn;

    @BindView(R.id.vignette_btn)
    TextView vignetteBtn;
    /**
     * Looked up by findViewById in findViews rather than bound. setupFilterButtons and
     * applyButtonBackgrounds need them, so both must run after findViews.
     */
    private SeekBar percentSlider;
    private GPUImageView gpuImageView;
    private LinearLayout sliderLayout;
    private RelativeLayout rootLayout;
    /**
     * The eleven adjustment buttons. selectFilterButton clears the selection on all of them before
     * marking the one pressed.
     */
    private List<? extends View> filterButtons;
    /**
     * Null until the first adjustment button runs applyFilter. While null, slider moves are not
     * written to any stored value. It wraps the filter from createFilter, which is not one of the
     * filters in the drawn group.
     */
    private FilterHolder filterAdjuster;
    /**
     * The filter last made by createFilter. applyFilter compares its class with the new one to
     * decide whether anything needs replacing.
     */
    private GPUImageFilter currentFilter;
    /**
     * Null until an adjustment button is pressed. Each button sets it before calling applyFilter,
     * so whenever filterAdjuster is non-null this is non-null too.
     */
    private FilterType selectedFilterType;
    /**
     * The x of the size ImageUtils reports for the default display. It caps the preview width of
     * portrait images.
     */
    private int displayWidth;
    /**
     * Both refer to the same loaded bitmap. Its size sets the preview's aspect ratio and the size
     * of the saved capture.
     */
    private Bitmap originalBitmap, previewBitmap;
    private String imageUriString;
    /**
     * Read from the "color" and "color2" extras. The first tints the action bar and the button
     * strip; the second tints the slider and its layout.
     */
    private int actionBarColor, sliderBackgroundColor;
    private String actionBarTitle;
    /**
     * Together with forWhat, chooses which drawables the buttons get. The empty default matches no
     * case, so the edit drawables are used.
     */
    private String storeType = "";
    private int forWhat = 0;
    /**
     * An indeterminate dialog shared by the load and save tasks through showProgress and
     * hideProgress.
     */
    private com.afollestad.materialdialogs.MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_adjust);
        ButterKnife.bind(this);

        // Extras must be read before findViews, because setupActionBar inside it uses the title
        // and color. applyButtonBackgrounds also needs storeType and forWhat from here.
        readIntentExtras();
        findViews();

        // Needs percentSlider and rootLayout, which only exist after findViews.
        setupFilterButtons();

        createProgressDialog();

        applyButtonBackgrounds();
    }

    /**
     * With no extras bundle, both colors fall back to the ms_black resource. storeType stays ""
     * and forWhat stays 0, which picks the default drawables.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // A missing key gives 0, which as an ARGB color is fully transparent.
            actionBarColor = extras.getInt("color", 0);
            sliderBackgroundColor = extras.getInt("color2", 0);
            actionBarTitle = extras.getString("title");
            storeType = extras.getString("store_type", "");
            // A missing key gives 0, which matches none of the forWhat cases in the drawable
            // pickers.
            forWhat = extras.getInt("for_what");
        } else {
            actionBarColor = getResources().getColor(R.color.ms_black);
            sliderBackgroundColor = getResources().getColor(R.color.ms_black);
            actionBarTitle = getResources().getString(R.string.title_activity_albums);
        }
    }

    /**
     * Initializes the Advertisement.
     */
    private void initAds() {
        // The AdManager is created only when the pro purchase is absent, and no reference to it is
        // kept here.
        if (!AppPreferences.getInstance().isProPurchased()) {
            new AdManager(getApplicationContext());
        }
    }

    /**
     * Wires every button to the shared slider state. Each adjustment button marks itself selected
     * and sets the slider's range. It then moves the slider to the stored value under the
     * isUpdatingSlider guard and calls applyFilter.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupFilterButtons() {
        percentSlider.setOnSeekBarChangeListener(this);

        // Waits for the first layout pass, because before it rootLayout reports a width and height
        // of 0 and loadImage would size the preview to nothing.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Both branches remove the listener, so loadImage runs only once even though later
                // layout passes happen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                loadImage(rootLayout.getWidth(), rootLayout.getHeight());
            }
        });

        // Saturation uses the whole slider: progress 0 to 100 maps straight to the stored value
        // and to saturation 0.0 to 2.0.
        saturationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilterButton(v);
                selectedFilterType = FilterType.SATURATION;

                sliderMax = 100;
                sliderOffset = 0;

                // The guard covers setMax as well, since lowering the max can itself move the
                // progress and fire onProgressChanged.
                isUpdatingSlider = true;
                percentSlider.setMax(sliderMax);
                percentSlider.setProgress(saturation - sliderOffset);
                isUpdatingSlider = false;

                applyFilter(createFilter(selectedFilterType));
                gpuImageView.requestRender();
            }
        });

        // Here applyFilter runs before setProgress, unlike saturation. The guard still stops the
        // programmatic move from being saved, so hue 0 maps to 0 degrees and 100 to 360.
        hueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilterButton(v);
                selectedFilterType = FilterType.HUE;

                sliderMax = 100;
                sliderOffset = 0;

                isUpdatingSlider = true;
                percentSlider.setMax(sliderMax);
                applyFilter(createFilter(selectedFilterType));
                percentSlider.setProgress(hue - sliderOffset);
                isUpdatingSlider = false;

                gpuImageView.requestRender();
            }
        });

        sepiaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilterButton(v);
                selectedFilterType = FilterType.SEPIA;

                sliderMax = 100;
                sliderOffset = 0;

                isUpdatingSlider = true;
                percentSlider.setMax(sliderMax);
                applyFilter(createFilter(selectedFilterType));
                percentSlider.setProgress(sepia - sliderOffset);
                isUpdatingSlider = false;

                gpuImageView.requestRender();
            }
        });

        // White balance spans 0 to 100, which buildFilterGroup maps to a temperature of 2000 to
        // 8000, so the default 50 gives 5000.
        warmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilterButton(v);

                selectedFilterType = FilterType.WHITE_BALANCE;

                sliderMax = 100;
                sliderOffset = 0;

                isUpdatingSlider = true;
                percentSlider.setMax(sliderMax);
                applyFilter(createFilter(selectedFilterType));
                percentSlider.setProgress(whiteBalance - sliderOffset);
                isUpdatingSlider = false;

                gpuImageView.requestRender();
            }
        });

        // Progress 0 to 80 plus offset 25 gives contrast values 25 to 105. The default 50 sits at
        // progress 25 and scales to contrast 1.0.
        contrastBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilterButton(v);
                selectedFilterType = FilterType.CONTRAST;

                sliderMax = 80;
                sliderOffset = 25;

                isUpdatingSlider = true;
                percentSlider.setMax(sliderMax);
                percentSlider.setProgress(contrast - sliderOffset);
                isUpdatingSlider = false;

                applyFilter(createFilter(selectedFilterType));
                gpuImageView.requestRender();
            }
        });

        gammaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilterButton(v);
                selectedFilterType = FilterType.GAMMA;

                sliderMax = 100;
                sliderOffset = 0;

                isUpdatingSlider = true;
                percentSlider.setMax(sliderMax);
                percentSlider.setProgress(gamma - sliderOffset);
                isUpdatingSlider = false;

                applyFilter(createFilter(selectedFilterType));
                gpuImageView.requestRender();
            }
        });

        // Progress 0 to 50 plus offset 25 gives values 25 to 75, which scale to brightness -0.5 to
        // 0.5. The default 50 is the slider's middle.
        brightnessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilterButton(v);
                selectedFilterType = FilterType.BRIGHTNESS;

                sliderMax = 50;
                sliderOffset = 25;

                isUpdatingSlider = true;
                percentSlider.setMax(sliderMax);
                percentSlider.setProgress(brightness - sliderOffset);
                isUpdatingSlider = false;

                applyFilter(createFilter(selectedFilterType));
                gpuImageView.requestRender();
            }
        });

        sharpnessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilterButton(v);
                selectedFilterType = FilterType.SHARPEN;

                sliderMax = 100;
                sliderOffset = 0;

                isUpdatingSlider = true;
                percentSlider.setMax(sliderMax);
                percentSlider.setProgress(sharpness - sliderOffset);
                isUpdatingSlider = false;

                applyFilter(createFilter(selectedFilterType));
                gpuImageView.requestRender();
            }
        });

        // The slider's max here is offset plus max, 60, so progress 0 to 60 gives exposure values
        // 10 to 70. These scale to 0.1 to 0.7, and the default 0 becomes progress -10, which
        // SeekBar clamps to 0.
        exposureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilterButton(v);
                selectedFilterType = FilterType.EXPOSURE;

                sliderMax = 50;
                sliderOffset = 10;

                isUpdatingSlider = true;
                percentSlider.setMax(sliderOffset + sliderMax);
                percentSlider.setProgress(exposure - sliderOffset);
                isUpdatingSlider = false;

                applyFilter(createFilter(selectedFilterType));
                gpuImageView.requestRender();
            }
        });

        shadowsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilterButton(v);
                selectedFilterType = FilterType.HIGHLIGHT_SHADOW;

                sliderMax = 100;
                sliderOffset = 0;

                isUpdatingSlider = true;
                percentSlider.setMax(sliderMax);
                applyFilter(createFilter(selectedFilterType));
                percentSlider.setProgress(highlightShadow - sliderOffset);
                isUpdatingSlider = false;

                gpuImageView.requestRender();
            }
        });

        // Progress 0 to 75 gives vignette start 0.0 to 0.75. The default 100 shows as the clamped
        // top of the slider.
        vignetteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFilterButton(v);
                selectedFilterType = FilterType.VIGNETTE;

                sliderMax = 75;
                sliderOffset = 0;

                isUpdatingSlider = true;
                percentSlider.setMax(sliderMax);
                percentSlider.setProgress(vignette - sliderOffset);
                isUpdatingSlider = false;

                applyFilter(createFilter(selectedFilterType));
                gpuImageView.requestRender();
            }
        });

        // Restores all eleven values to their defaults, moves the slider to match the active
        // adjustment, and draws the defaults chain. The button is marked selected only while this
        // handler runs.
        resetImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);

                sepia = sepiaDefault;
                saturation = saturationDefault;
                gamma = gammaDefault;
                whiteBalance = whiteBalanceDefault;
                sharpness = sharpnessDefault;
                exposure = exposureDefault;
                vignette = vignetteDefault;
                highlightShadow = highlightShadowDefault;
                contrast = contrastDefault;
                hue = hueDefault;
                brightness = brightnessDefault;

                // Does nothing when no adjustment has been chosen yet. Otherwise the slider
                // follows the restored value without writing a clamped position back.
                resetSliderProgress();
                // Once every value equals its default, buildFilterGroup(true) and
                // buildFilterGroup(false) produce the same chain.
                gpuImageView.setFilter(buildFilterGroup(true));

                v.setSelected(false);
                gpuImageView.requestRender();
            }
        });

        // Shows the unadjusted look only while the button is held. Returning true from the down
        // event keeps the later up or cancel events coming to this listener.
        compareBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int actionCode = action & event.getActionMasked();
                switch (actionCode) {
                    case MotionEvent.ACTION_DOWN: {
                        // Draws the chain built from the defaults, leaving the stored values
                        // alone.
                        gpuImageView.setFilter(buildFilterGroup(true));
                        return true;
                    }
                    // Any release or cancel puts back the chain built from the current values.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        gpuImageView.setFilter(buildFilterGroup(false));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * progress(true, 0) makes the dialog indeterminate, because neither task reports how far it
     * has got.
     */
    private void createProgressDialog() {
        progressDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this).content(R.string.please_wait).progress(true, 0)
                .theme(com.afollestad.materialdialogs.Theme.LIGHT).build();
    }

    /**
     * Besides looking up views, this finishes the setup that needs extras already read: the action
     * bar colors and title, and the ads check.
     */
    private void findViews() {
        percentSlider = (SeekBar) findViewById(R.id.filter_percent_slider);
        gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
        sliderLayout = (LinearLayout) findViewById(R.id.slider_layout);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        // CENTER_INSIDE scales the image to fit inside the view without cropping.
        gpuImageView.setScaleType(jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType.CENTER_INSIDE);
        // Kept invisible but still laid out until applyFilter shows it after the first adjustment
        // button press.
        sliderLayout.setVisibility(View.INVISIBLE);

        // Depends on ButterKnife.bind having run. Built earlier, the list would hold nulls, and
        // selectFilterButton would fail on them.
        filterButtons = Arrays.asList(warmBtn, sepiaBtn, gammaBtn, shadowsBtn, brightnessBtn, exposureBtn, sharpnessBtn,
                contrastBtn, hueBtn, saturationBtn, vignetteBtn);

        // Taken here, on the main thread, because loadImage's onPostExecute reads it for portrait
        // images.
        displayWidth = ImageUtils.getDisplaySize(getWindowManager().getDefaultDisplay()).x;

        setupActionBar();
        initAds();
    }

    /**
     * Does nothing if the theme provides no support action bar.
     */
    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(actionBarColor));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(actionBarTitle);
        }
    }

    /**
     * Each button gets its own getFilterButtonDrawable call, and so its own Drawable. One Drawable
     * object shared by several views would also share states such as selected.
     */
    private void applyButtonBackgrounds() {
        findViewById(R.id.actions_scroll).setBackgroundColor(actionBarColor);

        percentSlider.setBackgroundColor(sliderBackgroundColor);
        sliderLayout.setBackgroundColor(sliderBackgroundColor);
        warmBtn.setBackground(getFilterButtonDrawable());
        sepiaBtn.setBackground(getFilterButtonDrawable());
        gammaBtn.setBackground(getFilterButtonDrawable());
        shadowsBtn.setBackground(getFilterButtonDrawable());
        brightnessBtn.setBackground(getFilterButtonDrawable());
        exposureBtn.setBackground(getFilterButtonDrawable());
        sharpnessBtn.setBackground(getFilterButtonDrawable());
        contrastBtn.setBackground(getFilterButtonDrawable());
        hueBtn.setBackground(getFilterButtonDrawable());
        saturationBtn.setBackground(getFilterButtonDrawable());
        vignetteBtn.setBackground(getFilterButtonDrawable());
        compareBtn.setBackground(getActionDrawable());
        resetImageBtn.setBackground(getActionDrawable());
    }

    /**
     * Clears every adjustment button and then marks v, so exactly one shows as selected. A null v
     * just clears them all.
     */
    private void selectFilterButton(View v) {
        if (filterButtons != null) {
            for (View button : filterButtons) {
                button.setSelected(false);
            }
        }

        if (v != null) {
            v.setSelected(true);
        }
    }

    /**
     * Gets the Action Drawable for the compare and reset buttons.
     * @return The Drawable matching the current store type.
     */
    private Drawable getActionDrawable() {
        return getResources().getDrawable(getActionDrawableId());
    }

    /**
     * Store types "stickers" and "backgrounds" further split on forWhat. With any forWhat other
     * than the six handled, they fall through to the edit drawable at the end.
     */
    private int getActionDrawableId() {
        if (storeType.equals("stickers") || storeType.equals("backgrounds")) {
            if (forWhat == 67) {
                return R.drawable.action_collage2;
            } else if (forWhat == 62) {
                return R.drawable.action_scrapbook2;
            } else if (forWhat == 64) {
                return R.drawable.dash_action2_edit;
            } else if (forWhat == 66) {
                return R.drawable.action_pip2;
            } else if (forWhat == 68) {
                return R.drawable.action_gif2;
            } else if (forWhat == 65) {
                return R.drawable.action_poster2;
            }
        } else if (storeType.equals("pips")) {
            return R.drawable.action_pip2;
        } else if (storeType.equals("frames")) {
            return R.drawable.action_poster2;
        } else if (storeType.equals("borders")) {
            return R.drawable.action_collage2;
        } else if (storeType.equals("filters")) {
            return R.drawable.action_filter;
        } else if (storeType.equals("overlays")) {
            return R.drawable.action_overlay2;
        } else if (storeType.equals("gifs")) {
            return R.drawable.action_gif2;
        }

        // Reached for the empty store type, any unknown type, and stickers or backgrounds with an
        // unmatched forWhat.
        return R.drawable.dash_action2_edit;
    }

    /**
     * Loads the image in the background and then sizes the GPUImageView so that the bitmap's
     * aspect ratio fits within width by height.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadImage(final int width, final int height) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the background work, so the dialog is up while
                // the image decodes.
                showProgress();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        Uri imageUri = extras.getParcelable("image_uri");
                        if (imageUri != null) {
                            // The Uri's string is percent-decoded as UTF-8 before the image loader
                            // sees it, so an escaped path such as one with %20 becomes a plain
                            // space.
                            imageUriString = URLDecoder.decode(imageUri.toString(), "UTF-8");

                            // EXIF handling rotates the decoded bitmap to the orientation stored
                            // in the file. ARGB_8888 keeps full color and alpha for the GPU
                            // filters.
                            com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                                    .considerExifParams(true)
                                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                                    .build();

                            // loadImageSync blocks this background thread until the image is
                            // decoded, and it may return null.
                            previewBitmap = originalBitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(imageUriString, options);
                        }
                    }
                    // No uri, or one that can't be decoded, fails like a load that throws.
                    if (originalBitmap == null) throw new IllegalStateException("No image");
                } catch (Exception e) {
                    e.printStackTrace();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AdjustActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
                        }
                    });

                    // After this the task still reaches onPostExecute with previewBitmap null. The
                    // catch there hides the dialog.
                    finish();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Example for a 1080 by 1500 root: a 4000 by 3000 bitmap takes the first branch
                // and gets a preview of 1080 by 810.
                try {
                    int previewWidth = width, previewHeight = height;

                    // whether landscape or portrait compute new dimensions accordingly
                    if (previewBitmap.getWidth() >= previewBitmap.getHeight()) {
                        previewHeight = (int) (((float) width /
                                previewBitmap.getWidth()) * previewBitmap.getHeight());
                    } else {
                        previewWidth = (int) (((float) height /
                                previewBitmap.getHeight()) * previewBitmap.getWidth());

                        // Only the portrait branch compares against displayWidth. Continuing the
                        // example with a 1080 display, the width drops to 1080 and the height
                        // becomes 4000/3000*1080 = 1440.
                        if (previewWidth > displayWidth) {
                            previewWidth = displayWidth;
                            previewHeight = (int) (((float) previewBitmap.getHeight() /
                                    previewBitmap.getWidth()) * displayWidth);
                        }
                    }

                    // Explicit pixel sizes replace the layout's own size, and CENTER_IN_PARENT
                    // centers the preview in rootLayout.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);

                    gpuImageView.setImage(previewBitmap);
                    gpuImageView.setLayoutParams(params);

                    // Starts from the current values, which are the defaults unless a slider has
                    // already moved.
                    gpuImageView.setFilter(buildFilterGroup(false));

                    hideProgress();
                } catch (Exception e) {
                    hideProgress();
                }
            }
        }.execute();
    }

    /**
     * Display a progress bar/dialog indicating that work is ongoing behind the scenes.
     */
    public void showProgress() {
        // Exceptions from show are dropped, so a dialog that cannot be shown does not stop the
        // task that called this.
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Remove the progress bar/dialog implying that no work is ongoing behind the scenes.
     */
    public void hideProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Moves the slider to the stored value of the active adjustment, shifted by its offset. The
     * shift uses whatever offset the last button press set, which is the one for
     * selectedFilterType.
     */
    private void resetSliderProgress() {
        int progress = 0;

        // Before any adjustment is chosen no slider shows, so there is nothing to sync.
        if (selectedFilterType == null) return;
        switch (selectedFilterType) {
            case HUE:
                progress = hue;
                break;
            case SATURATION:
                progress = saturation;
                break;
            case SEPIA:
                progress = sepia;
                break;
            case GAMMA:
                progress = gamma;
                break;
            case WHITE_BALANCE:
                progress = whiteBalance;
                break;
            case BRIGHTNESS:
                progress = brightness;
                break;
            case SHARPEN:
                progress = sharpness;
                break;
            case CONTRAST:
                progress = contrast;
                break;
            case VIGNETTE:
                progress = vignette;
                break;
            case HIGHLIGHT_SHADOW:
                progress = highlightShadow;
                break;
            case EXPOSURE:
                progress = exposure;
                break;
        }

        // Guarded like the buttons: a default the slider can't show (vignette 100, exposure 0) is
        // clamped, and that position must not be written back into the setting.
        isUpdatingSlider = true;
        percentSlider.setProgress(progress - sliderOffset);
        isUpdatingSlider = false;
    }

    /**
     * Makes the standalone filter for one adjustment, which FilterHolder then wraps. Its starting
     * parameters are not the values shown on screen, because the drawn image comes from
     * buildFilterGroup.
     */
    private GPUImageFilter createFilter(FilterType type) {
        GPUImageFilter filter;
        switch (type) {
            case SHARPEN:
                GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
                sharpenFilter.setSharpness(2.0f);
                filter = sharpenFilter;
                break;
            case SEPIA:
                filter = new GPUImageSepiaToneFilter(0.0f);
                break;
            case CONTRAST:
                filter = new GPUImageContrastFilter(2.0f);
                break;
            case GAMMA:
                filter = new GPUImageGammaFilter(1.5f);
                break;
            case BRIGHTNESS:
                filter = new GPUImageBrightnessFilter(1.5f);
                break;
            case HIGHLIGHT_SHADOW:
                filter = new GPUImageHighlightShadowFilter(0.0f, 1.0f);
                break;
            case HUE:
                filter = new GPUImageHueFilter(90.0f);
                break;
            case EXPOSURE:
                filter = new GPUImageExposureFilter(0.0f);
                break;
            case SATURATION:
                filter = new GPUImageSaturationFilter(1.0f);
                break;
            case WHITE_BALANCE:
                filter = new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
                break;
            case VIGNETTE:
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                filter = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
                break;
            default:
                // Only the eleven types that have a button are handled here. Passing any other
                // FilterType throws.
                throw new IllegalStateException("No filter of that type!");
        }

        return filter;
    }

    /**
     * Builds the displayed chain from the stored 0–100 values. With undo true every value is
     * replaced by its default; the compare button shows this while pressed and reset applies it.
     * The defaults scale to contrast 1.0, saturation 1.0, brightness 0.0, exposure 0.0, gamma 1.0,
     * shadows 0.0, sharpness 0.0, white balance 5000, hue 0, sepia 0 and vignette 1.0.
     */
    private GPUImageFilterGroup buildFilterGroup(boolean undo) {
        // Filters run in the order they are added, so white balance runs after vignette and
        // saturation runs last. Reordering the adds changes the rendered result.
        List<GPUImageFilter> filters = new LinkedList<>();

        try {
            PointF centerPoint = new PointF();
            centerPoint.x = 0.5f;
            centerPoint.y = 0.5f;

            // Built first but added second to last, so sharpening acts on the color-adjusted image
            // rather than the original.
            GPUImageSharpenFilter sharpness = new GPUImageSharpenFilter(scaleProgress(undo ? this.sharpnessDefault : this.sharpness, -4.0f, 4.0f));

            // The vignette end is fixed at 1.0. Only the start follows the stored value, so the
            // default 100 gives start 1.0 and no visible darkening inside the frame.
            filters.add(new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f},
                    scaleProgress(undo ? this.vignetteDefault : this.vignette, 0.0f, 1.0f), 1.0f));
            filters.add(new GPUImageWhiteBalanceFilter(scaleProgress(undo ? this.whiteBalanceDefault : this.whiteBalance, 2000.0f,
                    8000.0f), 0.0f));
            filters.add(new GPUImageContrastFilter(scaleProgress(undo ? this.contrastDefault : this.contrast, 0.0f, 2.0f)));
            filters.add(new GPUImageHueFilter(scaleProgress(undo ? this.hueDefault : this.hue, 0.0f, 360.0f)));
            filters.add(new GPUImageBrightnessFilter(scaleProgress(undo ? this.brightnessDefault : this.brightness, -1.0f, 1.0f)));
            // The exposure slider's values 10 to 70 give exposure 0.1 to 0.7 here.
            filters.add(new GPUImageExposureFilter(scaleProgress(undo ? this.exposureDefault : this.exposure, 0.0f, 1.0f)));
            filters.add(new GPUImageGammaFilter(scaleProgress(undo ? this.gammaDefault : this.gamma, 0.0f, 2.0f)));
            filters.add(new GPUImageHighlightShadowFilter(scaleProgress(undo ? this.highlightShadowDefault : this.highlightShadow, 0.0f, 1.0f), 1.0f));
            filters.add(new GPUImageSepiaToneFilter(scaleProgress(undo ? this.sepiaDefault : this.sepia, 0.0f, 2.0f)));
            filters.add(sharpness);
            filters.add(new GPUImageSaturationFilter(scaleProgress(undo ? this.saturationDefault : this.saturation, 0.0f, 2.0f)));

            return new GPUImageFilterGroup(filters);
        } catch (Exception e) {
            // If a filter constructor throws, the group holds only the filters added before it, so
            // the image still draws with a shorter chain.
            return new GPUImageFilterGroup(filters);
        }
    }

    /**
     * Replaces the adjuster only when nothing is selected yet or the new filter is of a different
     * class. Pressing the same button again keeps the existing FilterHolder. The view itself
     * always shows the group built from the stored values, not newFilter.
     */
    private void applyFilter(GPUImageFilter newFilter) {
        if (currentFilter == null ||
                (newFilter != null && !currentFilter.getClass().equals(newFilter.getClass()))) {
            GPUImageFilterGroup filterGroup = buildFilterGroup(false);

            gpuImageView.setFilter(filterGroup);
            gpuImageView.requestRender();
            // Updated only inside this branch, so the class comparison always looks at the filter
            // of the last distinct adjustment chosen.
            currentFilter = newFilter;

            gpuImageView.setFilter(filterGroup);
            // Once this is non-null, onProgressChanged starts saving slider moves.
            filterAdjuster = new FilterHolder(currentFilter);
            // Shows the slider once the first adjustment is chosen. Later presses leave it
            // visible.
            sliderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs for user drags and for programmatic setProgress or setMax changes alike; fromUser is
     * not checked.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (filterAdjuster != null && !isUpdatingSlider) {
            // Turns the slider position back into the stored value. For contrast, progress 30
            // becomes 55, which scales to 1.1.
            progress += sliderOffset;

            // selectedFilterType is non-null here because filterAdjuster is only set after a
            // button has assigned it. Types without a case change nothing.
            switch (selectedFilterType) {
                case SHARPEN:
                    sharpness = progress;
                    break;
                case HUE:
                    hue = progress;
                    break;
                case SATURATION:
                    saturation = progress;
                    break;
                case SEPIA:
                    sepia = progress;
                    break;
                case GAMMA:
                    gamma = progress;
                    break;
                case WHITE_BALANCE:
                    whiteBalance = progress;
                    break;
                case BRIGHTNESS:
                    brightness = progress;
                    break;
                case CONTRAST:
                    contrast = progress;
                    ImageUtils.log("adjust", "contrast", String.valueOf(contrast));
                    break;
                case VIGNETTE:
                    vignette = progress;
                    break;
                case HIGHLIGHT_SHADOW:
                    highlightShadow = progress;
                    break;
                case EXPOSURE:
                    exposure = progress;
                    break;
            }

            // Changes only the holder's standalone filter. The drawn image is updated by the
            // rebuild below.
            filterAdjuster.adjust(progress);
        }

        // Outside the guard, so even programmatic slider moves and moves before any button press
        // redraw the image from the stored values.
        gpuImageView.setFilter(buildFilterGroup(false));
        gpuImageView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Renders the current chain at the loaded bitmap's full size, not the preview size, and saves
     * it as a cache file. On success the Uri is returned to the caller and the activity finishes.
     */
    @SuppressLint("StaticFieldLeak")
    private void saveFilteredImage() {
        new AsyncTask<Void, Void, Uri>() {
            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected Uri doInBackground(Void... params) {
                try {
                    // Uses the loaded bitmap's dimensions so the output keeps the source
                    // resolution, which can be larger than the screen.
                    Bitmap bitmapMain = gpuImageView.capture(originalBitmap.getWidth(), originalBitmap.getHeight());

                    // The "filtered" name and the cache location are decided by ImageUtils.
                    return ImageUtils.saveBitmapToCache(AdjustActivity.this, bitmapMain, "filtered");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.you_dont_have_enough_memory, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                return null;
            }

            @Override
            protected void onPostExecute(Uri filterUri) {
                hideProgress();

                // Null covers both caught errors and a null result from ImageUtils.
                if (filterUri == null) {
                    Toast.makeText(AdjustActivity.this, R.string.failed_to_save, Toast.LENGTH_LONG).show();
                } else {
                    Intent resultIntent = new Intent();
                    // The caller reads the saved image's Uri from the "result" extra of the
                    // RESULT_OK intent.
                    resultIntent.putExtra("result", filterUri);

                    setResult(RESULT_OK, resultIntent);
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
        // Finishing here does not return early: home never matches the done id, so the event still
        // goes on to super.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        // Starts the asynchronous save. The activity finishes only once the save succeeds.
        if (item.getItemId() == R.id.filter_done_btn) {
            saveFilteredImage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Like getActionDrawableId, but picks the unpressed button drawables. The dash_action_edit
     * loaded first stays as the result for unmatched store types and forWhat values.
     */
    private Drawable getFilterButtonDrawable() {
        Drawable drawable = getResources().getDrawable(R.drawable.dash_action_edit);

        // A String switch needs a non-null value. storeType is "" unless the extras supply a
        // string.
        switch (storeType) {
            case "stickers":
            case "backgrounds":
                if (forWhat == 67) {
                    drawable = getResources().getDrawable(R.drawable.action_collage);
                } else if (forWhat == 62) {
                    drawable = getResources().getDrawable(R.drawable.action_scrapbook);
                } else if (forWhat == 64) {
                    drawable = getResources().getDrawable(R.drawable.dash_action_edit);
                } else if (forWhat == 66) {
                    drawable = getResources().getDrawable(R.drawable.action_pip);
                } else if (forWhat == 68) {
                    drawable = getResources().getDrawable(R.drawable.action_gif);
                } else if (forWhat == 65) {
                    drawable = getResources().getDrawable(R.drawable.action_poster);
                }
                break;
            case "pips":
                drawable = getResources().getDrawable(R.drawable.action_pip);
                break;
            case "frames":
                drawable = getResources().getDrawable(R.drawable.action_poster);
                break;
            case "borders":
                drawable = getResources().getDrawable(R.drawable.action_collage);
                break;
            case "filters":
                drawable = getResources().getDrawable(R.drawable.action_filter);
                break;
            case "overlays":
                drawable = getResources().getDrawable(R.drawable.dash_action_overlays);
                break;
            case "gifs":
                drawable = getResources().getDrawable(R.drawable.action_gif);
                break;
        }

        return drawable;
    }

    /**
     * Maps progress onto minimum..maximum: progress * (maximum - minimum) / 100 +
     * minimum. For example, 75 with 2000 and 8000 gives 6500. Nothing is clamped, so progress
     * outside 0–100 maps past the bounds.
     */
    float scaleProgress(int progress, float minimum, float maximum) {
        return progress * (maximum - minimum) / 100.0f + minimum;
    }

    /**
     * createFilter handles only eleven of these constants; onProgressChanged and
     * resetSliderProgress likewise act only on those eleven.
     */
    private enum FilterType {
        CONTRAST, GRAYSCALE, SHARPEN, SEPIA, SOBEL_EDGE_DETECTION,
        THREE_X_THREE_CONVOLUTION, FILTER_GROUP, EMBOSS, POSTERIZE,
        GAMMA, BRIGHTNESS, INVERT, HUE, PIXELATION, SATURATION, EXPOSURE,
        HIGHLIGHT_SHADOW, MONOCHROME, OPACITY, RGB, WHITE_BALANCE,
        VIGNETTE, TONE_CURVE, BLEND_COLOR_BURN, BLEND_COLOR_DODGE,
        BLEND_DARKEN, BLEND_DIFFERENCE, BLEND_DISSOLVE, BLEND_EXCLUSION,
        BLEND_SOURCE_OVER, BLEND_HARD_LIGHT, BLEND_LIGHTEN, BLEND_ADD,
        BLEND_DIVIDE, BLEND_MULTIPLY, BLEND_OVERLAY, BLEND_SCREEN,
        BLEND_ALPHA, BLEND_COLOR, BLEND_HUE, BLEND_SATURATION,
        BLEND_LUMINOSITY, BLEND_LINEAR_BURN, BLEND_SOFT_LIGHT,
        BLEND_SUBTRACT, BLEND_CHROMA_KEY, BLEND_NORMAL, LOOKUP_AMATORKA,
        GAUSSIAN_BLUR, CROSSHATCH, BOX_BLUR, CGA_COLORSPACE, DILATION,
        KUWAHARA, RGB_DILATION, SKETCH, TOON, SMOOTH_TOON, BULGE_DISTORTION,
        GLASS_SPHERE, HAZE, LAPLACIAN, NON_MAXIMUM_SUPPRESSION,
        SPHERE_REFRACTION, SWIRL, WEAK_PIXEL_INCLUSION, FALSE_COLOR, COLOR_BALANCE,
        LEVELS_FILTER_MIN, BILATERAL_BLUR, HALFTONE, TRANSFORM2D
    }

    /**
     * Pairs one GPUImage filter with the adjuster that knows its setters, so adjust(int) can drive
     * any supported filter from a 0 to 100 value.
     */
    public static class FilterHolder {
        private final FilterAdjuster<? extends GPUImageFilter> adjuster;

        FilterHolder(GPUImageFilter filter) {
            // Earlier checks win. A filter that is an instance of several listed classes gets the
            // first adjuster whose class it matches, so a subclass must be checked before its
            // superclass.
            if (filter instanceof GPUImageSharpenFilter) {
                adjuster = new SharpnessAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageSepiaToneFilter) {
                adjuster = new SepiaAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageContrastFilter) {
                adjuster = new ContrastAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageGammaFilter) {
                adjuster = new GammaAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageBrightnessFilter) {
                adjuster = new BrightnessAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageSobelEdgeDetectionFilter) {
                adjuster = new SobelAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageEmbossFilter) {
                adjuster = new EmbossAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImage3x3TextureSamplingFilter) {
                adjuster = new GPU3x3TextureAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageHueFilter) {
                adjuster = new HueAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImagePosterizeFilter) {
                adjuster = new PosterizeAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImagePixelationFilter) {
                adjuster = new PixelationAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageSaturationFilter) {
                adjuster = new SaturationAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageExposureFilter) {
                adjuster = new ExposureAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                adjuster = new HighlightShadowAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageMonochromeFilter) {
                adjuster = new MonochromeAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageOpacityFilter) {
                adjuster = new OpacityAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageRGBFilter) {
                adjuster = new RGBAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                adjuster = new WhiteBalanceAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageVignetteFilter) {
                adjuster = new VignetteAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageDissolveBlendFilter) {
                adjuster = new DissolveBlendAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                adjuster = new GaussianBlurAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageCrosshatchFilter) {
                adjuster = new CrosshatchAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageBulgeDistortionFilter) {
                adjuster = new BulgeDistortionAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageGlassSphereFilter) {
                adjuster = new GlassSphereAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageHazeFilter) {
                adjuster = new HazeAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageSphereRefractionFilter) {
                adjuster = new SphereRefractionAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageSwirlFilter) {
                adjuster = new SwirlAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageColorBalanceFilter) {
                adjuster = new ColorBalanceAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageLevelsFilter) {
                adjuster = new LevelsAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageBilateralBlurFilter) {
                adjuster = new BilateralBlurAdjuster().withFilter(filter);
            } else if (filter instanceof GPUImageTransformFilter) {
                adjuster = new TransformAdjuster().withFilter(filter);
            } else {
                // With no adjuster, adjust quietly does nothing.
                adjuster = null;
            }
        }

        public void adjust(int progress) {
            if (adjuster != null) {
                adjuster.adjust(progress);
            }
        }

        /**
         * Each adjuster maps the 0 to 100 value linearly onto one setter's range with scaleFloat.
         * For example, mix 0.0 to 1.0 here turns 40 into 0.4.
         */
        private class DissolveBlendAdjuster extends FilterAdjuster<GPUImageDissolveBlendFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setMix(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class BrightnessAdjuster extends FilterAdjuster<GPUImageBrightnessFilter> {
            @Override
            public void adjust(int percentage) {
                // Uses the full -1 to 1 range, so 50 gives brightness 0.0.
                getFilter().setBrightness(scaleFloat(percentage, -1.0f, 1.0f));
            }
        }

        private class SepiaAdjuster extends FilterAdjuster<GPUImageSepiaToneFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setIntensity(scaleFloat(percentage, 0.0f, 2.0f));
            }
        }

        private class VignetteAdjuster extends FilterAdjuster<GPUImageVignetteFilter> {
            @Override
            public void adjust(int percentage) {
                // Only the vignette start changes; the end stays as createFilter set it, 0.75.
                getFilter().setVignetteStart(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class WhiteBalanceAdjuster extends FilterAdjuster<GPUImageWhiteBalanceFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setTemperature(scaleFloat(percentage, 2000.0f, 8000.0f));
            }
        }

        private class RGBAdjuster extends FilterAdjuster<GPUImageRGBFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setRed(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class OpacityAdjuster extends FilterAdjuster<GPUImageOpacityFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setOpacity(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class EmbossAdjuster extends FilterAdjuster<GPUImageEmbossFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setIntensity(scaleFloat(percentage, 0.0f, 4f));
            }
        }

        private class MonochromeAdjuster extends FilterAdjuster<GPUImageMonochromeFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setIntensity(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class HighlightShadowAdjuster extends FilterAdjuster<GPUImageHighlightShadowFilter> {
            @Override
            public void adjust(int percentage) {
                // Shadows and highlights both take the same value, so 30 sets each to 0.3.
                getFilter().setShadows(scaleFloat(percentage, 0.0f, 1.0f));
                getFilter().setHighlights(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class ExposureAdjuster extends FilterAdjuster<GPUImageExposureFilter> {
            @Override
            public void adjust(int percentage) {
                // Spans -10 to 10, so 50 gives exposure 0.0 and each step of 1 changes exposure by
                // 0.2.
                getFilter().setExposure(scaleFloat(percentage, -10.0f, 10.0f));
            }
        }

        private class SaturationAdjuster extends FilterAdjuster<GPUImageSaturationFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setSaturation(scaleFloat(percentage, 0.0f, 2.0f));
            }
        }

        private class GPU3x3TextureAdjuster extends FilterAdjuster<GPUImage3x3TextureSamplingFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setLineSize(scaleFloat(percentage, 0.0f, 5.0f));
            }
        }

        private class PosterizeAdjuster extends FilterAdjuster<GPUImagePosterizeFilter> {
            @Override
            public void adjust(int percentage) {
                // scaleInt uses integer division, so 50 gives 50*49/100 + 1 = 24 + 1 = 25 color
                // levels, and 0 gives 1.
                getFilter().setColorLevels(scaleInt(percentage, 1, 50));
            }
        }

        private class PixelationAdjuster extends FilterAdjuster<GPUImagePixelationFilter> {
            @Override
            public void adjust(int percentage) {
                // The pixel size never drops below 1.0, so 0 gives 1.0 and 100 gives 100.0.
                getFilter().setPixel(scaleFloat(percentage, 1.0f, 100.0f));
            }
        }

        private class HueAdjuster extends FilterAdjuster<GPUImageHueFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setHue(scaleFloat(percentage, 0.0f, 360.0f));
            }
        }

        private class GammaAdjuster extends FilterAdjuster<GPUImageGammaFilter> {
            @Override
            public void adjust(int percentage) {
                // Spans 0 to 3, so 50 gives gamma 1.5.
                getFilter().setGamma(scaleFloat(percentage, 0.0f, 3.0f));
            }
        }

        private class ContrastAdjuster extends FilterAdjuster<GPUImageContrastFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setContrast(scaleFloat(percentage, 0.0f, 2.0f));
            }
        }

        private class SobelAdjuster extends FilterAdjuster<GPUImageSobelEdgeDetectionFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setLineSize(scaleFloat(percentage, 0.0f, 5.0f));
            }
        }

        private class SharpnessAdjuster extends FilterAdjuster<GPUImageSharpenFilter> {
            @Override
            public void adjust(int percentage) {
                // Spans -4 to 4, so 50 gives sharpness 0.0 and values below 50 soften.
                getFilter().setSharpness(scaleFloat(percentage, -4.0f, 4.0f));
            }
        }

        private class BulgeDistortionAdjuster extends FilterAdjuster<GPUImageBulgeDistortionFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setRadius(scaleFloat(percentage, 0.0f, 1.0f));
                // Radius and scale move together: 50 gives radius 0.5 and scale 0.0, and 100 gives
                // 1.0 and 1.0.
                getFilter().setScale(scaleFloat(percentage, -1.0f, 1.0f));
            }
        }

        private class GlassSphereAdjuster extends FilterAdjuster<GPUImageGlassSphereFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setRadius(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class HazeAdjuster extends FilterAdjuster<GPUImageHazeFilter> {
            @Override
            public void adjust(int percentage) {
                // Distance and slope share one value, so 0 gives -0.3 for both and 50 gives 0.0.
                getFilter().setDistance(scaleFloat(percentage, -0.3f, 0.3f));
                getFilter().setSlope(scaleFloat(percentage, -0.3f, 0.3f));
            }
        }

        private class SphereRefractionAdjuster extends FilterAdjuster<GPUImageSphereRefractionFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setRadius(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class SwirlAdjuster extends FilterAdjuster<GPUImageSwirlFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setAngle(scaleFloat(percentage, 0.0f, 2.0f));
            }
        }

        private class BilateralBlurAdjuster extends FilterAdjuster<GPUImageBilateralBlurFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setDistanceNormalizationFactor(scaleFloat(percentage, 0.0f, 15.0f));
            }
        }

        private class ColorBalanceAdjuster extends FilterAdjuster<GPUImageColorBalanceFilter> {
            @Override
            public void adjust(int percentage) {
                // The green and blue parts use integer-divided percentages. 60 gives midtones of
                // 0.6, 0.3 and 0.2, and 5 gives 0.05, 0.02 and 0.01.
                getFilter().setMidtones(new float[]{scaleFloat(percentage, 0.0f, 1.0f),
                        scaleFloat(percentage / 2, 0.0f, 1.0f),
                        scaleFloat(percentage / 3, 0.0f, 1.0f)});
            }
        }

        private class LevelsAdjuster extends FilterAdjuster<GPUImageLevelsFilter> {
            @Override
            public void adjust(int percentage) {
                // Only the middle argument follows the percentage; the other two stay at 0.0 and
                // 1.0.
                getFilter().setMin(0.0f, scaleFloat(percentage, 0.0f, 1.0f), 1.0f);
            }
        }

        private class CrosshatchAdjuster extends FilterAdjuster<GPUImageCrosshatchFilter> {
            @Override
            public void adjust(int percentage) {
                // Spacing and line width scale together, so 50 gives a spacing of 0.03 and a width
                // of 0.003.
                getFilter().setCrossHatchSpacing(scaleFloat(percentage, 0.0f, 0.06f));
                getFilter().setLineWidth(scaleFloat(percentage, 0.0f, 0.006f));
            }
        }

        private class GaussianBlurAdjuster extends FilterAdjuster<GPUImageGaussianBlurFilter> {
            @Override
            public void adjust(int percentage) {
                getFilter().setBlurSize(scaleFloat(percentage, 0.0f, 1.0f));
            }
        }

        private class TransformAdjuster extends FilterAdjuster<GPUImageTransformFilter> {
            @Override
            public void adjust(int percentage) {
                float[] matrix = new float[16];
                // The angle is computed in integers before the float conversion, so 25 gives
                // exactly 90 degrees and 33 gives 118 rather than 118.8. The rotation is about the
                // z axis.
                Matrix.setRotateM(matrix, 0, (percentage * 360) / 100, 0, 0, 1f);
                getFilter().setTransform3D(matrix);
            }
        }

        /**
         * Base for the typed adjusters. withFilter stores the filter, and each subclass's adjust
         * turns a 0 to 100 value into calls on getFilter().
         */
        private abstract class FilterAdjuster<T extends GPUImageFilter> {
            private T filter;

            public FilterAdjuster<T> withFilter(GPUImageFilter filter) {
                // The cast to T is unchecked because of erasure. A filter of the wrong class is
                // accepted here and only fails with ClassCastException when a subclass's adjust
                // uses getFilter.
                this.filter = (T) filter;
                return this;
            }

            public T getFilter() {
                return filter;
            }

            public abstract void adjust(int percentage);

            /**
             * Integer arithmetic truncates before min is added, so results fall on whole steps.
             * With min 1 and max 50, 99 gives 49.
             */
            protected int scaleInt(int percentage, int min, int max) {
                return percentage * (max - min) / 100 + min;
            }

            /**
             * The same mapping as the activity's scaleProgress, with no clamping. With min -1 and
             * max 1, 75 gives 0.5.
             */
            protected float scaleFloat(int percentage, float min, float max) {
                return percentage * (max - min) / 100.0f + min;
            }
        }
    }
}
