/*
 * Builds and edits a photo collage of two to nine images whose URIs arrive in the launching
 * intent. The images are placed in cells sized by ImageUtils.createLayoutTemplates and can be
 * rotated, flipped, cropped, filtered, swapped, removed or added, with sticker, text, paint and
 * background tools layered over them. rebuildCollage decodes the images on a background thread and
 * then builds the cell views in onPostExecute. relayoutCells and refreshCell later rebuild the
 * PhotoViews from bitmaps already in memory, without decoding again. The URI list, both bitmap
 * lists and the per-cell view lists are parallel and index-aligned, and each edit tool acts on the
 * cell at selectedIndex, which is set by touching a cell.
 */
package net.obvolio.photogo.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import net.obvolio.photogo.R;
import net.obvolio.photogo.app.PatternResources;
import net.obvolio.photogo.components.BackgroundComponent;
import net.obvolio.photogo.components.PaintComponent;
import net.obvolio.photogo.components.StickersComponent;
import net.obvolio.photogo.components.TextEditView;
import net.obvolio.photogo.drawing.PaintView;
import net.obvolio.photogo.util.ImageUtils;
import net.obvolio.photogo.util.LayoutUtils;
import net.obvolio.photogo.views.MaskFrameView;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CollageActivity extends ContainerActivity {

	/**
	 * One-based pattern number passed to createLayoutTemplates. Thumbnail i sets it to i + 1, and
	 * rebuildCollage resets it to 1, so adding or removing a photo returns the collage to the
	 * first pattern.
	 */
	int layoutStyle = 1;

	String logTag = "COLLAGE";

	public RelativeLayout collageLayout;
	public RelativeLayout masksBordersLayout;
	public RelativeLayout overLayout;
	public RelativeLayout rootLayout;

	public Boolean collageMode = false;

	float scale = 1;

	/**
	 * Inner padding, in pixels, of each cell RelativeLayout; the back-key handler also re-applies
	 * it to every frame.
	 */
	public int framePadding = 5;

	public ViewGroup patternsNav;
	public ViewGroup actionsLayout;
	public ViewGroup transLayout;
	public ViewGroup ratioBar;
	public ViewGroup swapBar;
	public ViewGroup slidersLayout;
	public ViewGroup layoutSlidersBar;
	public ViewGroup layoutBar;

	/**
	 * Request codes for startActivityForResult. onActivityResult tells the results apart by these
	 * values, so each must differ from the others and from pickRequestCode.
	 */
	private static final int SELECT_FILTERS_IMAGE = 99;
	private static final int SELECT_CROP_IMAGE = 1;
	private static final int SELECT_STICKERS = 136;
	private static final int SELECT_BACKGROUNDS = 137;
	/**
	 * Request code for the gallery pick started by addNewPhoto.
	 */
	private int pickRequestCode = 3;

	/**
	 * Entry i of the URI list and of both bitmap lists belongs to cell i. Cells display
	 * originalBitmaps. Rotate, flip, crop and swap update both bitmap lists, while a filter result
	 * updates only originalBitmaps.
	 */
	private ArrayList<String> imageUris = new ArrayList<String>();
	ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> originalBitmaps = new ArrayList<Bitmap>();

	/**
	 * One entry per cell, in cell order. Each cell is a RelativeLayout that holds a MaskFrameView
	 * wrapping a PhotoView, with a FrameLayout on top that receives touches. These lists are
	 * indexed by template index, so their length must match imageUris.
	 */
	ArrayList<MaskFrameView> frames = new ArrayList<MaskFrameView>();
	ArrayList<PhotoView> photoViews = new ArrayList<PhotoView>();
	ArrayList<RelativeLayout> cellLayouts = new ArrayList<RelativeLayout>();
	ArrayList<FrameLayout> touchLayouts = new ArrayList<FrameLayout>();
	ArrayList<PhotoViewAttacher> photoAttachers = new ArrayList<PhotoViewAttacher>();

	/**
	 * Asset names listed from patterns/<image count> by rebuildCollage.
	 */
	String[] patternFiles;

	LinearLayout patternsLayout;

	int loadingState;

	/**
	 * Cell the edit tools act on. A touch outside swap mode sets it; until then it stays 0, the
	 * first cell.
	 */
	int selectedIndex;

	boolean showingPanel = true;

	/**
	 * Pixel size of the collage area. It starts square, with both values equal to the screen
	 * width, and the ratio buttons change it; every template call reads it.
	 */
	private int layoutWidth;
	private int layoutHeight;

	/**
	 * marginValue is the outer margin and padding of collageRoot, set by the first seek bar.
	 * layoutMargin is the per-frame margin set by the second seek bar, and it is also fed into
	 * each template call.
	 */
	int marginValue;
	int layoutMargin;

	/**
	 * Size of rootLayout, captured in the first global layout pass; the tall ratios and the
	 * horizontal centering in relayoutCells depend on it.
	 */
	int rootWidth;
	int rootHeight;

	int primaryColor;
	int secondaryColor;
	String title;

	ImageView backView, cropBtn, layoutRemoveBtn, swapBtn;

	TextView patternsBtn, bordersBtn, textBtn, backgroundBtn, paintBtn, stickersBtn, addImageBtn;

	private ImageView layoutFilterBtn, flipHorBtn, rotateBtn, flipVerBtn;

	private ImageView backgroundStoreBtn, stickersStoreBtn;

	LinearLayout.LayoutParams photoParams, thumbParams;

	float ratioScaleX = 1;
	float ratioScaleY = 1;

	TextView ratio11Btn, ratio43Btn, ratio34Btn, ratio169Btn, ratio916Btn, ratioBtn;

	/**
	 * True from a tap on the swap tool until the next cell touch, which then swaps images instead
	 * of selecting a cell. hideAllPanels resets it.
	 */
	boolean swapping = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_dash, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// handleBack closes an open panel or shows the exit dialog; this branch does not return,
		// so the call below still runs for the home item.
		if(item.getItemId() == android.R.id.home) handleBack();
		if(item.getItemId() == R.id.save_image_btn){
			clearFocusable();
			saveImage();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_collage);

		// These colors and the title are used for the action bar, are handed to the tool
		// components, and are sent as extras to the store and crop screens.
		primaryColor = getResources().getColor(R.color.CollageColor);
		secondaryColor = getResources().getColor(R.color.CollageColor2);
		title = getResources().getString(R.string.collage);

		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(primaryColor));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle(title);
		}

		actionsLayout = (ViewGroup) findViewById(R.id.actions_layout);

		collageRoot = (RelativeLayout) findViewById(R.id.root_layout);

		rootLayout = (RelativeLayout) findViewById(R.id.root_root_layout);

		collageLayout = (RelativeLayout) findViewById(R.id.inLayout);
		overLayout = (RelativeLayout) findViewById(R.id.over_layout);
		backView = (ImageView) findViewById(R.id.back_v);
		patternsNav = (ViewGroup) findViewById(R.id.patterns_nav);
		slidersLayout = (ViewGroup) findViewById(R.id.sliders_layout);

		transLayout = (ViewGroup) findViewById(R.id.trans_layout);
		ratioBar = (ViewGroup) findViewById(R.id.ratio_bar);
		// swapBar is found by the same id as transLayout, so both fields name one view, and hiding
		// transLayout in hideAllPanels also hides the swap bar.
		swapBar = (ViewGroup) findViewById(R.id.trans_layout);

		masksBordersLayout = (RelativeLayout) findViewById(R.id.masks_borders_layout);

		ratio11Btn = (TextView) findViewById(R.id.ratio11_btn);
		ratio43Btn = (TextView) findViewById(R.id.ratio43_btn);
		ratio169Btn = (TextView) findViewById(R.id.ratio169_btn);
		ratio34Btn = (TextView) findViewById(R.id.ratio34_btn);
		ratio916Btn = (TextView) findViewById(R.id.ratio916_btn);

		ratioBtn = (TextView) findViewById(R.id.ratio_btn);

		layoutRemoveBtn = (ImageView) findViewById(R.id.layoutRemoveBtn);
		swapBtn = (ImageView) findViewById(R.id.swapBtn);
		cropBtn = (ImageView) findViewById(R.id.cropBtn);
		layoutFilterBtn = (ImageView) findViewById(R.id.layoutFilterBtn);
		rotateBtn = (ImageView) findViewById(R.id.rotateBtn);
		flipHorBtn = (ImageView) findViewById(R.id.flipHorBtn);
		flipVerBtn = (ImageView) findViewById(R.id.flipVerBtn);

		addImageBtn = (TextView) findViewById(R.id.addImageBtn);

		patternsLayout = (LinearLayout) findViewById(R.id.patterns_layout);

		layoutSlidersBar = (ViewGroup) findViewById(R.id.layoutsSlidersBar);
		layoutBar = (ViewGroup) findViewById(R.id.layoutBar);

		stickerView = (StickerView) findViewById(R.id.sticker_view);
		paintView = (PaintView) findViewById(R.id.paint_view);

		backgroundBtn = (TextView) findViewById(R.id.background_btn);
		textBtn = (TextView) findViewById(R.id.text_btn);
		patternsBtn = (TextView) findViewById(R.id.change_col_btn);
		stickersBtn = (TextView) findViewById(R.id.stickers_btn);
		stickersStoreBtn = (ImageView) findViewById(R.id.stickers_store_btn);
		bordersBtn = (TextView) findViewById(R.id.actions_btn);
		paintBtn = (TextView) findViewById(R.id.paint_btn);

		// Screen size in pixels. The collage starts as a square as wide as the screen, and
		// baseWidth stays the width used by the 1:1, 4:3 and 16:9 ratios.
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		screenWidth = point.x;
		screenHeight = point.y;
		baseWidth = screenWidth;
		layoutWidth = screenWidth;
		layoutHeight = screenWidth;

		showView(collageRoot);

		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

		// Each tool component is added to mainLayout above actionsLayout and starts GONE; the tool
		// buttons reveal one at a time, each after hideAllPanels. The stickers panel is a third of
		// the screen high, e.g. 2400 / 3 = 800 px, and the other panels wrap their content.
		stickersComponent = new StickersComponent(this, stickerView, point, imageLoader, secondaryColor, 61, "borders");
		mainLayout.addView(stickersComponent);
		RelativeLayout.LayoutParams stickersParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 3);
		stickersParams.addRule(RelativeLayout.ABOVE, actionsLayout.getId());
		stickersComponent.setLayoutParams(stickersParams);
		stickersComponent.setVisibility(View.GONE);

		paintComponent = new PaintComponent(this, paintView, point, secondaryColor, R.drawable.action_collage2);
		mainLayout.addView(paintComponent);
		RelativeLayout.LayoutParams paintParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paintParams.addRule(RelativeLayout.ABOVE, actionsLayout.getId());
		paintComponent.setLayoutParams(paintParams);
		paintComponent.setVisibility(View.GONE);

		stickersStoreBtn = (ImageView) stickersComponent.findViewById(R.id.stickers_store_btn);

		textComponent = new TextEditView(this, stickerView, secondaryColor, R.drawable.action_collage2);
		mainLayout.addView(textComponent);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.ABOVE, actionsLayout.getId());
		textComponent.setLayoutParams(textParams);
		textComponent.setVisibility(View.GONE);

		backgroundComponent = new BackgroundComponent(this, backView, point, imageLoader, getResources().getColor(R.color.CollageColor2), R.drawable.action_collage2);
		mainLayout.addView(backgroundComponent);
		RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bgParams.addRule(RelativeLayout.ABOVE, actionsLayout.getId());
		backgroundComponent.setLayoutParams(bgParams);
		backgroundComponent.setVisibility(View.GONE);

		backgroundStoreBtn = (ImageView) backgroundComponent.findViewById(R.id.background_store_btn);

		// This lookup replaces the activity-level one, so the store listener set further down ends
		// up on the button inside stickersComponent.
		stickersStoreBtn = (ImageView) stickersComponent.findViewById(R.id.stickers_store_btn);

		// Painting is resumed before the panel is shown, and bringToFront lifts the panel above
		// the other children of mainLayout.
		paintBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectMainTool(paintBtn);
				hideAllPanels();
				paintComponent.resumePainting();
				paintComponent.setVisibility(View.VISIBLE);
				paintComponent.bringToFront();
			}
		});
        stickersBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectMainTool(stickersBtn);
                hideAllPanels();
                showStickersComponent();
            }
        });
        textBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectMainTool(textBtn);
                hideAllPanels();
                textComponent.showTextDialog();
            }
        });
		backgroundBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectMainTool(backgroundBtn);
				hideAllPanels();
				backgroundComponent.setVisibility(View.VISIBLE);
				backgroundComponent.bringToFront();
			}
		});

		// Pattern thumbnails are square, a fifth of the screen width, e.g. 1080 / 5 = 216 px, with
		// a 5 dp margin through dpUnit. rebuildCollage later sets the margins of this same object
		// to 10 px.
		thumbParams = new LinearLayout.LayoutParams(screenWidth / 5, screenWidth / 5);
		thumbParams.setMargins(5 * dpUnit, 5 * dpUnit, 5 * dpUnit, 5 * dpUnit);

		// The banner loads only when the preference "isProPurchased" is false or missing.
		adsDisabled = prefs.getBoolean("isProPurchased", false);
		adLayout = (RelativeLayout) findViewById(R.id.ad_layout);

		if(!adsDisabled){
			loadBannerAd("YOUR_AD_UNIT_ID", adLayout);
		}

		photoParams = new LinearLayout.LayoutParams(screenWidth / 5, screenWidth / 5);

		// Cell sizes depend on the measured size of rootLayout, so the first build waits for a
		// layout pass. The listener removes itself first, so it runs once. Below API 16 the older
		// removal method is used, because the newer one does not exist there.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				rootWidth = rootLayout.getWidth();
				rootHeight = rootLayout.getHeight();
				try {
					// With keepUris false, rebuildCollage reads the URIs from the intent extra
					// "uris_list".
					rebuildCollage(thumbParams, false);
				} catch (Exception e) {
				}
			}
		});

		SeekBar margSeek = (SeekBar) findViewById(R.id.inLayoutMarginSeek);

		margSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// The seek value becomes both the margin and the padding of collageRoot. getWidth
				// and getHeight report the size from the last layout pass, measured before these
				// new params take effect.
				marginValue = arg1;

				RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

				rootParams.setMargins(marginValue, marginValue, marginValue, marginValue);
				collageRoot.setLayoutParams(rootParams);

				layoutWidth = collageRoot.getWidth();
				layoutHeight = collageRoot.getHeight();
				collageRoot.setPadding(arg1, arg1, arg1, arg1);
			}
		});

		SeekBar layoutMargSeek = (SeekBar) findViewById(R.id.layoutsMarginSeek);

		layoutMargSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				layoutMargin = arg1;

				// Only the RelativeLayout children of collageLayout are cells, and backView, an
				// ImageView, is skipped. Each cell's MaskFrameView gets the margin directly, and
				// layoutMargin carries the value into later template calls.
				for (int i = 0; i < collageLayout.getChildCount(); i++) {
					View v = collageLayout.getChildAt(i);

					if (v instanceof RelativeLayout) {
						RelativeLayout lay = (RelativeLayout) v;
						for (int z = 0; z < lay.getChildCount(); z++) {
							View v2 = lay.getChildAt(z);

							if (v2 instanceof MaskFrameView) {
								MaskFrameView frame = (MaskFrameView) v2;

								MarginLayoutParams params = (MarginLayoutParams) frame.getLayoutParams();
								params.setMargins(arg1, arg1, arg1, arg1);
								frame.setLayoutParams(params);
							}
						}

					}
				}
			}
		});

		SeekBar roundSeek = (SeekBar) findViewById(R.id.roundSeek);

		roundSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// The radius is set only on the current frames and is not kept in a field.
				// relayoutCells and refreshCell reuse these frame objects, but rebuildCollage
				// creates new ones.
				for (int i = 0; i < collageLayout.getChildCount(); i++) {
					View v = collageLayout.getChildAt(i);

					if (v instanceof RelativeLayout) {
						RelativeLayout lay = (RelativeLayout) v;
						for (int z = 0; z < lay.getChildCount(); z++) {
							View v2 = lay.getChildAt(z);

							if (v2 instanceof MaskFrameView) {
								MaskFrameView frame = (MaskFrameView) v2;
								frame.setCornerRadius(arg1);
								frame.invalidate();
							}
						}

					}
				}
			}
		});

		stickersStoreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openStore("stickers", SELECT_STICKERS);
			}
		});

		backgroundStoreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openStore("backgrounds", SELECT_BACKGROUNDS);
			}
		});

		// 1:1 makes both sides baseWidth; relayoutCells then rebuilds every cell for the new size.
		ratio11Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				selectRatioButton(view);
				layoutWidth = baseWidth;
				layoutHeight = baseWidth;

				ratioScaleX = 1;
				ratioScaleY = 1;

				collageRoot.getLayoutParams().height = layoutHeight;
				collageRoot.getLayoutParams().width = layoutWidth;

				relayoutCells();
			}
		});
		// 4:3 keeps the full width and takes three quarters of it as height, e.g. (1080 * 3) / 4 =
		// 810 px.
		ratio43Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				selectRatioButton(view);
				layoutWidth = baseWidth;
				layoutHeight = (baseWidth * 3) / 4;

				ratioScaleX = 0.75f;
				ratioScaleY = 1;

				collageRoot.getLayoutParams().width = layoutWidth;
				collageRoot.getLayoutParams().height = layoutHeight;
				relayoutCells();
			}
		});
		// 3:4 starts from the measured root height and derives the width. If that is wider than
		// the screen, it uses the full screen width instead, e.g. rootHeight 1600 gives 1200 >
		// 1080, so the size becomes 1080 x (int)(1080 * 1.3333334) = 1080 x 1440.
		ratio34Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				selectRatioButton(view);
				layoutHeight = rootHeight;
				layoutWidth = (int) ((float) 0.75 * rootHeight);

				if (layoutWidth > screenWidth) {
					layoutWidth = screenWidth;
					layoutHeight = (int) (screenWidth * 1.3333334f);
				}

				ratioScaleX = 1;
				ratioScaleY = 0.75f;

				collageRoot.getLayoutParams().width = layoutWidth;
				collageRoot.getLayoutParams().height = layoutHeight;

				relayoutCells();
			}
		});
		// 16:9 keeps the full width, e.g. (1080 * 9) / 16 = 607 px high; integer division drops
		// the .5.
		ratio169Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				selectRatioButton(view);
				layoutWidth = baseWidth;
				layoutHeight = (baseWidth * 9) / 16;

				ratioScaleX = 0.5625f;
				ratioScaleY = 1;

				collageRoot.getLayoutParams().width = layoutWidth;
				collageRoot.getLayoutParams().height = layoutHeight;
				relayoutCells();
			}
		});
		// 9:16 follows the same rule as 3:4. rootHeight 1600 gives 0.5625 * 1600 = 900, which fits
		// a 1080 screen, so the size is 900 x 1600 and relayoutCells shifts rootLayout right by 90
		// px.
		ratio916Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				selectRatioButton(view);
				layoutHeight = rootHeight;
				layoutWidth = (int) ((float) 0.5625 * rootHeight);

				if (layoutWidth > screenWidth) {
					layoutWidth = screenWidth;
					layoutHeight = (int) (screenWidth * 1.7777778f);
				}

				ratioScaleX = 1;
				ratioScaleY = 0.5625f;

				collageRoot.getLayoutParams().width = layoutWidth;
				collageRoot.getLayoutParams().height = layoutHeight;

				relayoutCells();
			}
		});

        setupStickerListener();

		patternsBtn.setSelected(true);
	}

	/**
	 * Marks the given ratio button and clears the other four; null changes nothing. ratioBtn, the
	 * main tool button, is left alone.
	 */
	private void selectRatioButton(View selectedBtn){
		if(selectedBtn == null) return;
		if(selectedBtn != ratio11Btn) ratio11Btn.setSelected(false);
		if(selectedBtn != ratio43Btn) ratio43Btn.setSelected(false);
		if(selectedBtn != ratio34Btn) ratio34Btn.setSelected(false);
		if(selectedBtn != ratio169Btn) ratio169Btn.setSelected(false);
		if(selectedBtn != ratio916Btn) ratio916Btn.setSelected(false);

		selectedBtn.setSelected(true);
	}

    /**
     * initStickerView runs before the operation listener is attached. Deleting or double-tapping a
     * sticker closes every panel, while a touch outside all stickers hides only the text and
     * sticker panels.
     */
    private void setupStickerListener(){
        initStickerView();
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {

            @Override
            public void onStickerDeleted(com.xiaopo.flying.sticker.Sticker s){
                hideAllPanels();
            }

            @Override
            public void onStickerDoubleTapped(com.xiaopo.flying.sticker.Sticker s){
                hideAllPanels();
                // Double-tapping a text sticker opens it in the text editor. Other sticker types
                // of the DrawableSticker class go to editDrawableSticker.
                if(s instanceof TextSticker) textComponent.setSticker(s);
                else if(s instanceof com.xiaopo.flying.sticker.DrawableSticker) editDrawableSticker((com.xiaopo.flying.sticker.DrawableSticker) s);
            }

            @Override
            public void onStickerTouchOutside(){
                stickerView.invalidate();
                textComponent.setVisibility(View.GONE);
                stickersComponent.setVisibility(View.GONE);
            }

            @Override
            public void onStickerAdded(com.xiaopo.flying.sticker.Sticker s) {}

            @Override
            public void onStickerZoomFinished(com.xiaopo.flying.sticker.Sticker s) {}

            @Override
            public void onStickerTouchedDown(com.xiaopo.flying.sticker.Sticker s) {}

            @Override
            public void onStickerFlipped(com.xiaopo.flying.sticker.Sticker s) {}

            @Override
            public void onStickerClicked(com.xiaopo.flying.sticker.Sticker s){}

            @Override
            public void onStickerDragFinished(com.xiaopo.flying.sticker.Sticker s){}
        });
    }

	/**
	 * Closes the panels and shows the strip of pattern thumbnails, with v marked as the active
	 * main tool.
	 */
	public void changeCollageType(View v){
		collageMode = false;

		selectMainTool(v);
		hideAllPanels();

		showView(patternsNav);
	}

	/**
	 * The store opens for a result. requestCode decides whether onActivityResult reloads the
	 * sticker or the background component, using the "key_id" extra of the returned intent.
	 */
	public void openStore(String storeType, int requestCode){
		Intent intent = new Intent(CollageActivity.this, StoreActivity.class);
		intent.putExtra("store_type", storeType);
		intent.putExtra("color", primaryColor);
		intent.putExtra("title", title);
		intent.putExtra("for_what", 67);
		intent.putExtra("is_as_result", true);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * Shows the bar with the outer-margin, cell-margin and corner seek bars after unfocusing every
	 * frame.
	 */
	public void showBorderSliders(View v) {
		selectMainTool(v);
		hideAllPanels();
		clearFocusable();

		showingPanel = true;
		showView(layoutSlidersBar);
	}

    /**
     * Sends the URI of the selected cell to CropActivity; the result is handled under
     * SELECT_CROP_IMAGE and replaces that cell's image.
     */
    public void cropImage(View v){
        selectEditTool(v);
        Intent cropIntent = new Intent(CollageActivity.this, CropActivity.class);

        cropIntent.putExtra("image_uri", Uri.parse(imageUris.get(selectedIndex)));
        cropIntent.putExtra("color", primaryColor);
        cropIntent.putExtra("color2", secondaryColor);
        cropIntent.putExtra("for_what", 67);
        cropIntent.putExtra("store_type", "borders");

        startActivityForResult(cropIntent, SELECT_CROP_IMAGE);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

	/**
	 * Rotates the selected image by 90 degrees in both bitmap lists and then rebuilds that cell,
	 * e.g. a 400x300 bitmap becomes 300x400. Each list gets its own rotated copy, even where both
	 * lists held the same bitmap after loading.
	 */
	public void rotateImage(View v) {
		try {
			selectEditTool(v);

			Matrix matrix = new Matrix();
			matrix.postRotate(90);

			bitmaps.set(selectedIndex, Bitmap.createBitmap(bitmaps.get(selectedIndex), 0, 0, bitmaps.get(selectedIndex).getWidth(), bitmaps.get(selectedIndex).getHeight(), matrix, true));

			originalBitmaps.set(selectedIndex, Bitmap.createBitmap(
					originalBitmaps.get(selectedIndex), 0, 0, originalBitmaps.get(selectedIndex).getWidth(), originalBitmaps.get(selectedIndex).getHeight(),
					matrix, true));

			refreshCell(selectedIndex);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the rotateImage flow with ImageUtils.flipBitmap. refreshCell displays
	 * originalBitmaps, so changing only bitmaps would leave the view unchanged.
	 */
	public void flipImageHorizontal(View v) {
		try {
			selectEditTool(v);

			bitmaps.set(selectedIndex, ImageUtils.flipBitmap(bitmaps.get(selectedIndex), 2));

			originalBitmaps.set(selectedIndex,
					ImageUtils.flipBitmap(originalBitmaps.get(selectedIndex), 2));

			refreshCell(selectedIndex);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The picked image comes back under pickRequestCode, where it is appended and the whole
	 * collage is rebuilt.
	 */
	public void addNewPhoto(View v){
		clearFocusable();
		hideAllPanels();
		showingPanel = true;
		pickImage(pickRequestCode);
	}

	/**
	 * Removal drops the selected URI, empties every parallel list and both containers, and
	 * rebuilds from the remaining URIs; their bitmaps are decoded again in the background.
	 */
	public void removeLayout(View v){
		selectEditTool(v);

		imageUris.remove(selectedIndex);
		cellLayouts.clear();
		frames.clear();
		photoViews.clear();
		touchLayouts.clear();
		bitmaps.clear();
		originalBitmaps.clear();
		photoAttachers.clear();
		// The thumbnails are cleared because the set of patterns depends on the image count; the
		// rebuild adds the set for the new count.
		patternsLayout.removeAllViews();
		collageLayout.removeAllViews();
		try {
			rebuildCollage(thumbParams, true);
		} catch (Exception e) {
		}
		// With two images left the remove button is hidden, because rebuildCollage sends the user
		// back when fewer than two images load. The add button returns because the count is now
		// below nine.
		if (imageUris.size() == 2) layoutRemoveBtn.setVisibility(View.INVISIBLE);
		addImageBtn.setVisibility(View.VISIBLE);
		hideAllPanels();
		// backView is re-added at once, before onPostExecute adds the cells, so the cells stack
		// above it.
		collageLayout.addView(backView);
	}

	/**
	 * Follows the rotateImage flow with flipBitmap mode 1, updating both lists before refreshCell.
	 */
	public void flipImageVertical(View v) {
		try {
			selectEditTool(v);

			bitmaps.set(selectedIndex, ImageUtils.flipBitmap(bitmaps.get(selectedIndex), 1));

			originalBitmaps.set(selectedIndex,
					ImageUtils.flipBitmap(originalBitmaps.get(selectedIndex), 1));

			refreshCell(selectedIndex);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the aspect-ratio bar after unfocusing every frame.
	 */
	public void showRatioNav(View v) {
		selectMainTool(v);
		hideAllPanels();
		showingPanel = true;
		clearFocusable();
		showView(ratioBar);
	}

	/**
	 * hideAllPanels resets swapping, so the flag must be set after that call. The next cell touch
	 * then swaps that cell with the one at selectedIndex.
	 */
	public void swapImage(View v) {
		selectEditTool(v);
		hideAllPanels();

		showView(swapBar);

		swapping = true;
		showingPanel = false;
	}

	/**
	 * Decodes every image in doInBackground, then builds the cell views, the touch handling and
	 * the pattern thumbnails in onPostExecute on the UI thread. Because onPostExecute appends to
	 * the view lists, callers that rebuild must clear those lists and the containers first.
	 */
	private void rebuildCollage(final LinearLayout.LayoutParams params, final boolean keepUris) {

		loadingState = 1;
		layoutStyle = 1;

		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Only the bitmap lists are cleared here; removeLayout and the pick result clear
				// the view lists themselves before calling.
				originalBitmaps.clear();
				bitmaps.clear();

				if(!keepUris) imageUris = getIntent().getExtras().getStringArrayList("uris_list");

				Log.i(logTag, "uris size:" + imageUris.size());

				try {
					// The asset folder is chosen by the image count before any unloadable URI is
					// dropped in the loop below.
					patternFiles = getAssets().list("patterns/" + imageUris.size());
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Each URI is loaded synchronously on the background thread. A failed load removes
				// the URI and steps i back so the next URI is not skipped: with [a, b, c] and b
				// failing, i goes 1 to 0 to 1 and c is read next. This keeps imageUris aligned
				// with bitmaps.
				for (int i = 0; i < imageUris.size(); i++) {
					String uri = imageUris.get(i);

					Bitmap image = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(uri);

					if (image != null) {
						// The MediaStore orientation column is read for the URI. A null cursor or
						// an empty result leaves orientation at 0, which gives an identity
						// rotation. The same rotated bitmap object goes into both lists.
						final String[] orientationColumn = { MediaStore.Images.Media.ORIENTATION };
						Cursor cur = managedQuery(Uri.parse(uri), orientationColumn, null, null, null);
						int orientation = 0;
						if (cur != null && cur.moveToFirst()) {
							orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
						}

						Matrix matrix = new Matrix();
						matrix.postRotate(orientation);

						Bitmap b = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);

						bitmaps.add(b);
						originalBitmaps.add(b);
					} else imageUris.remove(i--);
				}

				return null;
			}

			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(Void result) {
				// With fewer than two loadable images, the user is told and sent back to
				// MainActivity. CLEAR_TOP removes the activities above it.
				if (bitmaps.size() < 2) {
					Toast.makeText(CollageActivity.this,
							getResources().getString(R.string.cant_get_image), Toast.LENGTH_LONG).show();
					Intent i = new Intent(CollageActivity.this, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}

				// The collage root takes the current layout size and is centered in its parent.
				LayoutParams rootParams = new LayoutParams(layoutWidth, layoutHeight);
				rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);

				collageRoot.setLayoutParams(rootParams);

				// Each template is a list: items 0 to 3 are the left, top, right and bottom
				// margins; 4 and 5 are the width and height; 6 is the mask type; and, for mask
				// type 4, item 7 is an index into patternMasks.
				ArrayList<ArrayList<Object>> templates = ImageUtils.createLayoutTemplates(layoutWidth, layoutHeight, imageUris.size(), 1, layoutMargin);

				for (int i = 0; i < templates.size(); i++) {
					int w = (Integer) templates.get(i).get(4);
					int h = (Integer) templates.get(i).get(5);

					// layout
					RelativeLayout layout = new RelativeLayout(CollageActivity.this);
					LayoutParams cellParams = new LayoutParams(w, h);
					cellParams.setMargins((Integer) templates.get(i).get(0), (Integer) templates.get(i).get(1), (Integer) templates.get(i).get(2), (Integer) templates.get(i).get(3));
					layout.setLayoutParams(cellParams);
					layout.setPadding(framePadding, framePadding, framePadding, framePadding);

					// mask
					MaskFrameView frame = new MaskFrameView(CollageActivity.this);

					LayoutParams frLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					frLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					frLP.setMargins(layoutMargin, layoutMargin, layoutMargin, layoutMargin);
					frame.setLayoutParams(frLP);
					frame.setClipChildren(false);

					final int mask = (Integer) templates.get(i).get(6);

					// attacher
					final PhotoView photoView = new PhotoView(CollageActivity.this);
					final PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
					// The attacher adds pinch-zoom and panning, and CENTER_CROP makes the image
					// fill the cell.
					attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);

					photoAttachers.add(attacher);

					LayoutParams paramsIm = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					paramsIm.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					photoView.setLayoutParams(paramsIm);

					try {
						photoView.setImageBitmap(originalBitmaps.get(i));
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}

					// A touch layer the size of the cell. It is added after the frame, so it sits
					// on top and receives touches first.
					final FrameLayout touchLayout = new FrameLayout(CollageActivity.this);
                    LayoutParams touchParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					touchLayout.setLayoutParams(touchParams);

					// add
					frame.addView(photoView);

					layout.addView(frame);
                    layout.addView(touchLayout);

					collageLayout.addView(layout);

					cellLayouts.add(layout);
					frames.add(frame);
					photoViews.add(photoView);
                    touchLayouts.add(touchLayout);

					// i is copied to a final local because the listener runs long after the loop
					// ends.
					final int cellIndex = i;
					touchLayout.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// In normal mode a touch unfocuses every frame, closes the panels,
							// makes this cell's frame focusable, shows the edit bar and records
							// the cell as selected. Returning false leaves the event unconsumed,
							// so the views below it can still take the gesture.
							if (!swapping) {
								clearFocusable();
								hideAllPanels();
								RelativeLayout parLay = (RelativeLayout) v.getParent();
								MaskFrameView selectedFrame = null;

								for (int k = 0; k < parLay.getChildCount(); k++) {
									View view = parLay.getChildAt(k);
									if (view instanceof MaskFrameView) {
										selectedFrame = (MaskFrameView) view;
										break;
									}
								}
								selectedFrame.setFocusable(true);

								showView(layoutBar);
								selectedIndex = cellIndex;
								return false;

							} else {
								// swap the touched cell with the selected one
								Bitmap selectedBitmap = bitmaps.get(cellIndex);
								Bitmap previousBitmap = bitmaps.get(selectedIndex);

								bitmaps.set(selectedIndex, selectedBitmap);
								bitmaps.set(cellIndex, previousBitmap);

								Bitmap selectedOriginalBitmap = originalBitmaps.get(cellIndex);
								Bitmap previousOriginalBitmap = originalBitmaps.get(selectedIndex);

								originalBitmaps.set(selectedIndex, selectedOriginalBitmap);
								originalBitmaps.set(cellIndex, previousOriginalBitmap);

								String uri = imageUris.get(cellIndex);
								String previousUri = imageUris.get(selectedIndex);

								imageUris.set(selectedIndex, uri);
								imageUris.set(cellIndex, previousUri);

								PhotoViewAttacher selectedAttacher = photoAttachers.get(cellIndex);
								PhotoViewAttacher previousAttacher = photoAttachers.get(selectedIndex);

								photoAttachers.set(selectedIndex, selectedAttacher);
								photoAttachers.set(cellIndex, previousAttacher);

								relayoutCells();
								hideAllPanels();
								swapping = false;
								return false;
							}
						}
					});

                    // The sticker and paint views are raised after each new cell so the overlays
                    // stay above the cells.
                    stickerView.bringToFront();
                    paintView.bringToFront();
				}

				try {
					// Adds one thumbnail per icon in the row for the current image count. A count
					// without a row throws ArrayIndexOutOfBoundsException, which is caught below
					// and leaves the strip empty.
					for (int i = 0; i < PatternResources.patternIcons[imageUris.size()].length; i++) {
						final ImageView patternThumb = new ImageView(CollageActivity.this);
						patternThumb.setLayoutParams(params);

						// Every thumbnail shares this one params object, so these margins apply to
						// all of them.
						params.setMargins(10, 10, 10, 10);
						patternThumb.setPadding(10, 10, 10, 10);

						patternThumb.setBackground(getResources()
								.getDrawable(R.drawable.action_collage));
						patternThumb.setImageResource(PatternResources.patternIcons[imageUris.size()][i]);

						final int index = i;
						patternThumb.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								selectPattern(v);

								// Thumbnail i selects style i + 1, so the first thumbnail matches
								// the default style 1.
								layoutStyle = index + 1;

								ArrayList<ArrayList<Object>> templates = ImageUtils.createLayoutTemplates(layoutWidth, layoutHeight, imageUris.size(),
										layoutStyle, layoutMargin);

								for (int i = 0; i < templates.size(); i++) {
									frames.get(i).removeView(photoViews.get(i));

									cellLayouts.get(i).removeView(frames.get(i));

									int w = (Integer) templates.get(i).get(4);
									int h = (Integer) templates.get(i).get(5);

									LayoutParams cellParams = new LayoutParams(w, h);
									cellParams.setMargins((Integer) templates.get(i).get(0), (Integer) templates.get(i).get(1), (Integer) templates.get(i).get(2), (Integer) templates.get(i).get(3));
									cellLayouts.get(i).setLayoutParams(cellParams);

									LayoutParams frLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
									frLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
									frLP.setMargins(layoutMargin, layoutMargin, layoutMargin, layoutMargin);
									frames.get(i).setLayoutParams(frLP);
									int mask = (Integer) templates.get(i).get(6);

									// The old mask and border are cleared so a pattern without a
									// mask does not keep the previous one; only mask type 4 sets a
									// new mask, taken from template item 7.
									frames.get(i).maskDrawable = null;
									frames.get(i).borderDrawable = null;

									if (mask == 4) {
										frames.get(i).setMaskResource(PatternResources.patternMasks[(Integer) templates.get(i).get(7)]);
									}

									// attacher
									final PhotoView photoView = new PhotoView(CollageActivity.this);
									final PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
									attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);

									photoAttachers.set(i, attacher);

									LayoutParams paramsIm = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
									paramsIm.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
									photoView.setLayoutParams(paramsIm);

									photoView.setImageBitmap(originalBitmaps.get(i));

									photoViews.set(i, photoView);

									frames.get(i).addView(photoView);

									cellLayouts.get(i).addView(frames.get(i));
									// Re-adding the frame put it above the touch layer, so the
									// touch layer is raised again to keep receiving touches.
									touchLayouts.get(i).bringToFront();
								}
							}
						});

						patternsLayout.addView(patternThumb);
					}
				} catch (ArrayIndexOutOfBoundsException e) {}
				// At two images the remove button is hidden; at nine, the largest count, the add
				// button is hidden.
				if (imageUris.size() == 2) layoutRemoveBtn.setVisibility(View.GONE);
				if (imageUris.size() == 9) addImageBtn.setVisibility(View.GONE);

                hideProgress();
			}

			@Override
			protected void onPreExecute() {
				showProgress();
			}
		};

		asyncTask.execute((Void[]) null);
	}

	/**
	 * Marks the given thumbnail and clears every other child of the strip; null clears them all.
	 */
	private void selectPattern(View view){
		for(int i = 0; i < patternsLayout.getChildCount(); i++){
			View child = patternsLayout.getChildAt(i);
			if(view != null && view == child) continue;
			else child.setSelected(false);
		}
		if(view != null) view.setSelected(true);
	}

	public void pickImage(int code) {
		Intent pickIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickIntent, code);
	}

	/**
	 * Unfocuses every frame, undoing the focus set by a cell touch.
	 */
	private void clearFocusable() {
		for (int i = 0; i < frames.size(); i++) {
			MaskFrameView frame = frames.get(i);
			frame.setFocusable(false);
		}
	}

	/**
	 * Rebuilds one cell from a fresh template using the current size, style and margin, with the
	 * same steps relayoutCells runs for each cell. The template list must have an entry at index,
	 * so the cell count must match the size of imageUris.
	 */
	private void refreshCell(int index) {
		ArrayList<ArrayList<Object>> templates = ImageUtils.createLayoutTemplates(layoutWidth, layoutHeight, imageUris.size(),
				layoutStyle, layoutMargin);

		// The old PhotoView is removed and the frame detached, so a new PhotoView with a new
		// attacher replaces both before the frame is re-added.
		frames.get(index).removeView(photoViews.get(index));

		cellLayouts.get(index).removeView(frames.get(index));

		int w = (Integer) templates.get(index).get(4);
		int h = (Integer) templates.get(index).get(5);

		LayoutParams cellParams = new LayoutParams(w, h);
		cellParams.setMargins((Integer) templates.get(index).get(0), (Integer) templates.get(index).get(1), (Integer) templates.get(index)
				.get(2), (Integer) templates.get(index).get(3));
		cellLayouts.get(index).setLayoutParams(cellParams);

		LayoutParams frLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		frLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		frLP.setMargins(layoutMargin, layoutMargin, layoutMargin, layoutMargin);
		frames.get(index).setLayoutParams(frLP);

		int mask = (Integer) templates.get(index).get(6);

		//attacher
		final PhotoView photoView = new PhotoView(this);
		final PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
		attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);

		photoAttachers.set(index, attacher);

		LayoutParams paramsIm = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		paramsIm.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		photoView.setLayoutParams(paramsIm);

		photoView.setImageBitmap(originalBitmaps.get(index));

		photoViews.set(index, photoView);

		frames.get(index).addView(photoView);
		cellLayouts.get(index).addView(frames.get(index));

		photoViews.get(index).invalidate();
		frames.get(index).invalidate();
		cellLayouts.get(index).invalidate();

		// Re-adding the frame covered the touch layer, so the touch layer is raised again.
		touchLayouts.get(index).bringToFront();
	}

	/**
	 * Rebuilds every cell for the current size, style and margin without decoding images. The
	 * ratio buttons, the swap touch and the crop result all use it.
	 */
	private void relayoutCells() {
		LayoutUtils.applyLayout(collageRoot, true);

		ArrayList<ArrayList<Object>> templates = ImageUtils.createLayoutTemplates(layoutWidth, layoutHeight, imageUris.size(),
				layoutStyle, layoutMargin);

		for (int i = 0; i < templates.size(); i++) {
			frames.get(i).removeView(photoViews.get(i));

			cellLayouts.get(i).removeView(frames.get(i));

			int w = (Integer) templates.get(i).get(4);
			int h = (Integer) templates.get(i).get(5);

			LayoutParams cellParams = new LayoutParams(w, h);
			cellParams.setMargins((Integer) templates.get(i).get(0), (Integer) templates.get(i).get(1), (Integer) templates.get(i).get(2), (Integer) templates.get(i).get(3));
			cellLayouts.get(i).setLayoutParams(cellParams);

			LayoutParams frLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			frLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			frLP.setMargins(layoutMargin, layoutMargin, layoutMargin, layoutMargin);
			frames.get(i).setLayoutParams(frLP);
			int mask = (Integer) templates.get(i).get(6);

			final PhotoView photoView = new PhotoView(this);
			final PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
			attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);

			photoAttachers.set(i, attacher);

			LayoutParams paramsIm = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			paramsIm.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			photoView.setLayoutParams(paramsIm);

			photoView.setImageBitmap(originalBitmaps.get(i));

			photoViews.set(i, photoView);

			frames.get(i).addView(photoView);
			cellLayouts.get(i).addView(frames.get(i));

			photoViews.get(i).invalidate();
			frames.get(i).invalidate();
			cellLayouts.get(i).invalidate();

			touchLayouts.get(i).bringToFront();
		}

		// A tall collage is centered by shifting rootLayout, e.g. rootWidth 1080 and layoutWidth
		// 900 give 540 - 450 = 90 px; otherwise the shift is reset to 0.
		if (layoutHeight > layoutWidth) {
			rootLayout.setX(rootWidth / 2 - layoutWidth / 2);
		} else {
			rootLayout.setX(0);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == SELECT_FILTERS_IMAGE) {
			if (resultCode == RESULT_OK) {
				Uri result = data.getParcelableExtra("result");

				try {
					// The filtered image is decoded through loadScaledBitmap, with baseWidth for
					// both bounds. A null result shows a toast and leaves the cell unchanged.
					Bitmap bitmap = ImageUtils.loadScaledBitmap(activityContext, result, baseWidth, baseWidth, decodeDensity);

					if (bitmap == null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CollageActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG)
										.show();
							}
						});
						return;
					}

					// originalBitmaps, the shown view and imageUris take the filtered image, so a
					// rebuild keeps it.
					originalBitmaps.set(selectedIndex, bitmap);
					imageUris.set(selectedIndex, String.valueOf(result));

					photoViews.get(selectedIndex).setImageBitmap(bitmap);

					// A new attacher is made for the existing PhotoView so zoom and pan work with
					// the new bitmap; the bitmaps list is not changed here.
					PhotoViewAttacher attacher = new PhotoViewAttacher(photoViews.get(selectedIndex));
					attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);

					photoAttachers.set(selectedIndex, attacher);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == SELECT_CROP_IMAGE) {
			if (resultCode == RESULT_OK) {
				try {
					Uri result = data.getParcelableExtra("result");

					Bitmap bitmap = ImageUtils.loadScaledBitmap(activityContext, result, baseWidth, baseWidth, decodeDensity);

					if (bitmap == null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CollageActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG)
										.show();
							}
						});
						return;
					}

					// The cropped image replaces both bitmap lists at selectedIndex, and
					// relayoutCells rebuilds every cell to show it.
					bitmaps.set(selectedIndex, bitmap);
					originalBitmaps.set(selectedIndex, bitmap);

					relayoutCells();

					File file = new File(String.valueOf(result));
					imageUris.set(selectedIndex, String.valueOf(result));
					file.delete();
				} catch (NullPointerException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CollageActivity.this, R.string.cant_get_image, Toast.LENGTH_LONG).show();
						}
					});
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == SELECT_STICKERS) {
			if (resultCode == RESULT_OK && data != null) {
				// The sticker store returns the chosen set in the "key_id" extra, which the
				// component reloads.
				stickersComponent.reloadStickers(data.getStringExtra("key_id"));
			}

		} else if (requestCode == SELECT_BACKGROUNDS) {
			if (resultCode == RESULT_OK && data != null) {
				backgroundComponent.reloadBackgrounds(data.getStringExtra("key_id"));
			}
		} else if (requestCode == pickRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();

					// The picked image is loaded on the main thread only to check that it can be
					// read before its URI is appended; rebuildCollage then decodes it again.
					Bitmap image = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(String.valueOf(uri));

					if (image == null) {
						Toast.makeText(CollageActivity.this, getResources().getString(R.string.cant_get_image), Toast.LENGTH_LONG).show();
						return;
					}

					imageUris.add(String.valueOf(uri));

					// Same reset as removeLayout: every parallel list and both containers are
					// emptied before the asynchronous rebuild.
					cellLayouts.clear();
					frames.clear();
					photoViews.clear();
					bitmaps.clear();
					originalBitmaps.clear();
					touchLayouts.clear();
					photoAttachers.clear();
					patternsLayout.removeAllViews();
					collageLayout.removeAllViews();
					try {
						rebuildCollage(thumbParams, true);
					} catch (Exception e) {
					}

					// Only the ratio scales are reset; layoutWidth and layoutHeight keep their
					// values, so the rebuilt collage keeps the current size.
					ratioScaleY = 1;
					ratioScaleX = 1;

					// backView is re-added before the asynchronous build adds the cells, so the
					// cells stack above it.
					collageLayout.addView(backView);
					layoutRemoveBtn.setVisibility(View.VISIBLE);
					hideAllPanels();

					if (imageUris.size() == 9) addImageBtn.setVisibility(View.GONE);

				}
			}
		}
	}

	/**
	 * Sends the selected cell's URI to FilterActivity; the result is handled under
	 * SELECT_FILTERS_IMAGE.
	 */
	public void showFilters(View view) {
		selectEditTool(view);
		Intent intent = new Intent(CollageActivity.this, FilterActivity.class);
		intent.putExtra("image_uri", Uri.parse(imageUris.get(selectedIndex)));
		startActivityForResult(intent, SELECT_FILTERS_IMAGE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press counts. If any panel is open, back closes them all
		// and resets the frames; otherwise it shows the exit dialog and consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (ratioBar.getVisibility() == View.VISIBLE || patternsNav.getVisibility() == View.VISIBLE || layoutSlidersBar.getVisibility() == View.VISIBLE
					|| stickersComponent.getVisibility() == View.VISIBLE || textComponent.getVisibility() == View.VISIBLE
					|| backgroundComponent.getVisibility() == View.VISIBLE || paintComponent.getVisibility() == View.VISIBLE
					|| swapBar.getVisibility() == View.VISIBLE || layoutBar.getVisibility() == View.VISIBLE) {
				hideAllPanels();
				selectMainTool(null);
				for (int i = 0; i < frames.size(); i++) {
					MaskFrameView frame = frames.get(i);
					// Frame padding is set back to framePadding for every frame.
					frame.setPadding(framePadding, framePadding, framePadding, framePadding);
				}
				collageMode = false;
				return false;
			} else {
				exitDialog.show();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Also turns off painting and ends swap mode. Hiding transLayout hides the swap bar too,
	 * because both fields name one view.
	 */
	public void hideAllPanels() {
		hideView(transLayout);
		hideView(patternsNav);
		hideView(layoutSlidersBar);
		hideView(ratioBar);
		hideView(layoutBar);
        stickersComponent.setVisibility(View.GONE);
		backgroundComponent.setVisibility(View.GONE);
		textComponent.setVisibility(View.GONE);
		paintComponent.setVisibility(View.GONE);
		paintView.setActive(false);
		swapping = false;
	}

	/**
	 * Clears every edit-tool button except the given one and then marks it; null clears them all.
	 */
	private void selectEditTool(View selectedBtn){
		if(selectedBtn == null || selectedBtn != flipVerBtn) flipVerBtn.setSelected(false);
		if(selectedBtn == null || selectedBtn != flipHorBtn) flipHorBtn.setSelected(false);
		if(selectedBtn == null || selectedBtn != rotateBtn) rotateBtn.setSelected(false);
		if(selectedBtn == null || selectedBtn != layoutFilterBtn) layoutFilterBtn.setSelected(false);
		if(selectedBtn == null || selectedBtn != cropBtn) cropBtn.setSelected(false);
		if(selectedBtn != swapBtn) swapBtn.setSelected(false);
		if(selectedBtn == null || selectedBtn != layoutRemoveBtn) layoutRemoveBtn.setSelected(false);

		if(selectedBtn != null) selectedBtn.setSelected(true);
	}

	/**
	 * Clears every main-tool button except the given one and then marks it; null, as used by the
	 * back handling, clears them all.
	 */
	private void selectMainTool(View selectedBtn){
		if(selectedBtn == null || selectedBtn != paintBtn) paintBtn.setSelected(false);
		if(selectedBtn == null || selectedBtn != textBtn) textBtn.setSelected(false);
		if(selectedBtn == null || selectedBtn != backgroundBtn) backgroundBtn.setSelected(false);
		if(selectedBtn == null || selectedBtn != stickersBtn) stickersBtn.setSelected(false);
		if(selectedBtn != patternsBtn) patternsBtn.setSelected(false);
		if(selectedBtn == null || selectedBtn != ratioBtn) ratioBtn.setSelected(false);
		if(selectedBtn == null || selectedBtn != bordersBtn) bordersBtn.setSelected(false);

		if(selectedBtn != null) selectedBtn.setSelected(true);
	}

	/**
	 * Runs the same open-panel check as the back key but without resetting frame padding. It
	 * returns false after closing panels and true after showing the exit dialog.
	 */
	public Boolean handleBack() {
		if (layoutSlidersBar.getVisibility() == View.VISIBLE
				|| layoutBar.getVisibility() == View.VISIBLE
				|| swapBar.getVisibility() == View.VISIBLE
				|| patternsNav.getVisibility() == View.VISIBLE
				|| stickersComponent.getVisibility() == View.VISIBLE
				|| stickersComponent.getVisibility() == View.VISIBLE
				|| textComponent.getVisibility() == View.VISIBLE
				|| backgroundComponent.getVisibility() == View.VISIBLE
				|| paintComponent.getVisibility() == View.VISIBLE
				|| ratioBar.getVisibility() == View.VISIBLE) {
			hideAllPanels();
			selectMainTool(null);
			return false;
		} else {
			exitDialog.show();
			return true;
		}
	}

}
