/*
 * A RelativeLayout that inflates a paint toolbar and drives a PaintView. Its buttons switch
 * between brush mode and doodle mode, open a color strip or color picker, pick the eraser, clear
 * the drawing, or open a size and opacity dialog. Shared fields (toolMode, brushIndex,
 * doodleIndex, brushColor, sizeScale, opacity) hold the user's choices and are pushed to the
 * PaintView whenever a brush is chosen. The constructor inflates the layout and runs setupViews,
 * which wires the buttons, builds the color palette, then runs setupBrushDialog to apply the
 * starting brush and build the brush strip. Drawing stays off until resumePainting is called.
 */
package net.obvolio.photogo.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.ArrayList;

import net.obvolio.photogo.R;
import net.obvolio.photogo.drawing.Brush;
import net.obvolio.photogo.drawing.DrawBrushes;
import net.obvolio.photogo.drawing.PaintView;

public class PaintComponent extends RelativeLayout {

	int lastAction = 5;
	// fine tune settings
	float sizeScale = 0.80f;
	/**
	 * Written by the opacity seek bar as (progress + 10) / 100, so progress 0 gives 0.10 and
	 * progress 90 gives 1.00.
	 */
	float opacity = 1.0f;
	/**
	 * Last chosen drawing color; setColor updates it, and setBrush puts it back on the PaintView
	 * after any non-eraser brush is picked.
	 */
	int brushColor = -12285748;
	// defaults
	int brushIndex = 0;
	/**
	 * Positions last chosen through setBrush, one per mode; resumePainting and the show methods
	 * reapply them.
	 */
	int doodleIndex = 0;
	com.afollestad.materialdialogs.MaterialDialog brushDialog = null;
	/**
	 * Read in order by showBrushes, so strip position i holds the first icon of brushList entry i.
	 */
	ArrayList<Integer> brushIconIds = new ArrayList<>();
	ArrayList<Integer> doodleIds = new ArrayList<>();
	/**
	 * Set once a strip has been filled; later show calls then only switch visibility and the
	 * active brush.
	 */
	Boolean brushesBuilt = false;
	Boolean doodlesBuilt = false;
	int toolMode = 0;    //0 = brush, 1 = doodle
	Context context;
	int backgroundColor;
	int buttonBackground;
	PaintView paintView;

	Brush currentBrush;
	Brush []brushArray;
	ArrayList<Brush> brushList;
	ArrayList<Brush> doodleList;
	LinearLayout colorsLayout;
	ViewGroup paintNav;
	ViewGroup brushesNav;
	ViewGroup doodlesNav;
	ViewGroup colorsNav;
	ViewGroup brushesLayout;
	ViewGroup doodlesLayout;
	ImageView paintBrushBtn;
	ImageView doodleBrushBtn;
	ImageView paintColorBtn;
	ImageView paintEraserBtn;
	ImageView paintTrashBtn;
	ImageView paintSlidersBtn;
	ImageView colorDialogBtn;
	int screenWidth;
	int screenHeight;
	/**
	 * Display density truncated to an int, so 2.75 becomes 2; it scales paddings and margins.
	 */
	int density;
	com.afollestad.materialdialogs.MaterialDialog savingDialog;

	/**
	 * size.x sizes the swatches and strip icons; backgroundColor is a color value for the nav bar,
	 * while buttonBackground is a drawable resource id.
	 */
	public PaintComponent(Context context, PaintView paintView, Point size, int backgroundColor, int buttonBackground) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.backgroundColor = backgroundColor;
		this.buttonBackground = buttonBackground;
		// Must come before setupViews, whose findViewById calls search the inflated children.
		inflater.inflate(R.layout.paint_component, this);
		this.paintView = paintView;
		screenWidth = size.x;
		screenHeight = size.y;
		density = (int) (context.getResources().getDisplayMetrics().density);
		setupViews();
	}

	void setupViews() {
		colorDialogBtn = (ImageView) findViewById(R.id.color_dialog_btn);
		paintBrushBtn = (ImageView) findViewById(R.id.paint_brush_btn);
		doodleBrushBtn = (ImageView) findViewById(R.id.doodle_brush_btn);
		paintColorBtn = (ImageView) findViewById(R.id.paint_color_btn);
		paintEraserBtn = (ImageView) findViewById(R.id.paint_eraser_btn);
		paintTrashBtn = (ImageView) findViewById(R.id.paint_trash_btn);
		paintSlidersBtn = (ImageView) findViewById(R.id.paint_sliders_btn);
		paintNav = (ViewGroup) findViewById(R.id.paintNav);
		brushesNav = (ViewGroup) findViewById(R.id.brushes_nav);
		brushesLayout = (ViewGroup) findViewById(R.id.brushes_layout);
		doodlesLayout = (ViewGroup) findViewById(R.id.doodles_layout);
		doodlesNav = (ViewGroup) findViewById(R.id.doodles_nav);
		colorsNav = (ViewGroup) findViewById(R.id.colors_nav);
		colorsLayout = (LinearLayout) findViewById(R.id.colors_layout);
		paintNav.setBackgroundColor(backgroundColor);

		paintBrushBtn.setBackground(getResources().getDrawable(buttonBackground));
		doodleBrushBtn.setBackground(getResources().getDrawable(buttonBackground));
		paintColorBtn.setBackground(getResources().getDrawable(buttonBackground));
		paintEraserBtn.setBackground(getResources().getDrawable(buttonBackground));
		paintTrashBtn.setBackground(getResources().getDrawable(buttonBackground));
		paintSlidersBtn.setBackground(getResources().getDrawable(buttonBackground));

		// Drawing stays off until resumePainting enables it.
		paintView.setActive(false);

		paintBrushBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Color choice is enabled only in brush mode; the doodle button disables it.
				// showBrushes then moves the highlight to paintBrushBtn.
				paintColorBtn.setEnabled(true);
				toolMode = 0;
				highlightButton(paintColorBtn);
				showBrushes();
			}
		});

		doodleBrushBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paintColorBtn.setEnabled(false);
				toolMode = 1;
				highlightButton(doodleBrushBtn);
				showDoodles();
			}
		});

		paintColorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePaintColor();
			}
		});

		paintEraserBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseEraser();
			}
		});

		paintTrashBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearPaint();
			}
		});

		paintSlidersBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPaintSliders();
			}
		});

		// Indeterminate spinner dialog: progress(true, 0) shows no percentage.
		savingDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(context)
				.title(R.string.saving_photo)
				.content(R.string.please_wait)
				.progress(true, 0)
				.theme(com.afollestad.materialdialogs.Theme.LIGHT)
				.build();

		// The palette comes first; setupBrushDialog then applies the starting brush, color, size
		// and opacity and builds the brush strip.
		setupColorPalette();
		setupBrushDialog();
	}

	/**
	 * Deselects each of the six toolbar buttons other than view, then selects view; passing null
	 * clears all six.
	 */
	private void highlightButton(View view) {
		if (view == null || view != paintBrushBtn)
			paintBrushBtn.setSelected(false);
		if (view == null || view != doodleBrushBtn)
			doodleBrushBtn.setSelected(false);
		if (view == null || view != paintColorBtn)
			paintColorBtn.setSelected(false);
		if (view == null || view != paintEraserBtn)
			paintEraserBtn.setSelected(false);
		if (view == null || view != paintTrashBtn)
			paintTrashBtn.setSelected(false);
		if (view == null || view != paintSlidersBtn)
			paintSlidersBtn.setSelected(false);
		if (view != null)
			view.setSelected(true);
	}

	/**
	 * Renders the PaintView's current content into a fresh ARGB_8888 bitmap of its size; a width
	 * or height of zero makes createBitmap throw IllegalArgumentException.
	 */
	public Bitmap getPaintCopy() {
		Bitmap copy = Bitmap.createBitmap(paintView.getWidth(), paintView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(copy);
		paintView.draw(canvas);
		return copy;
	}

	void showColorPicker() {
		// The picker opens on brushColor; OK hands the chosen color to setColor, and cancel leaves
		// everything unchanged.
		yuku.ambilwarna.AmbilWarnaDialog dialog = new yuku.ambilwarna.AmbilWarnaDialog(context, brushColor, true, new yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onOk(yuku.ambilwarna.AmbilWarnaDialog dialog, int color) {
				setColor(color);
			}

			@Override
			public void onCancel(yuku.ambilwarna.AmbilWarnaDialog dialog) {
			}
		});
		dialog.show();
	}

	private void setScaledSize(float sizeScale) {
		paintView.setDrawingScaledSize(sizeScale);
	}

	private void setOpacity(float opacity) {
		paintView.setDrawingAlpha(opacity);
	}

	private void setColor(int color) {
		paintView.setDrawingColor(color);
		brushColor = color;    // save these to reuse with future brushes
	}

	/**
	 * Looks brushId up in the current mode's list; an out-of-range id or a null paintView leaves
	 * everything unchanged. On success the id is stored as doodleIndex or brushIndex by mode.
	 */
	private void setBrush(int brushId) {
		ArrayList <Brush> arrayList = DrawBrushes.getBrushes(context, toolMode);
		if (brushId >= 0 && brushId < arrayList.size() && paintView != null) {
			paintView.setBrush(arrayList.get(brushId));
			if (arrayList.get(brushId).brushType == Brush.ERASE)
				paintView.setDrawingColor(Color.TRANSPARENT);    // the chosen color stays for the next brush
			else
				setColor(brushColor);        // set to previous color
			if (toolMode == 1)
				doodleIndex = brushId;
			else
				brushIndex = brushId;
		}
	}

	/**
	 * brushDialog is built by setupBrushDialog, which setupViews already runs.
	 */
	public void showPaintSliders() {
		brushDialog.show();
	}


	/**
	 * Takes the first eraser, reapplies the held opacity and size, and hides all three strips so
	 * only the toolbar stays.
	 */
	public void chooseEraser() {
		Brush eraser[] = DrawBrushes.getErasers(context);
		paintView.setBrush(eraser[0]);
		setOpacity(opacity);
		setScaledSize(sizeScale);
		highlightButton(paintEraserBtn);

		colorsNav.setVisibility(INVISIBLE);
		brushesNav.setVisibility(INVISIBLE);
		doodlesNav.setVisibility(INVISIBLE);
	}

	/**
	 * Pins the colors strip above paintNav and shows it, after setting the PaintView to the brush
	 * at brushIndex in the current mode's list.
	 */
	public void choosePaintColor() {
		lastAction = 6;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ABOVE, paintNav.getId());
		colorsNav.setLayoutParams(lp);
		paintView.setBrush(DrawBrushes.getBrushes(context, toolMode).get(brushIndex));

		highlightButton(paintColorBtn);

		colorsNav.setVisibility(VISIBLE);
		brushesNav.setVisibility(INVISIBLE);
		doodlesNav.setVisibility(INVISIBLE);
	}

	public void clearPaint() {
		paintView.clear();
	}

	public void resumePainting() {
		// Only built when absent, because every call appends again to brushIconIds and doodleIds.
		if (brushDialog == null)
			setupBrushDialog();
		if (toolMode == 1) {
			highlightButton(doodleBrushBtn);
			showDoodles();
			setBrush(doodleIndex);
		} else {
			highlightButton(paintBrushBtn);
			showBrushes();
			setBrush(brushIndex);
		}
		paintView.setActive(true);
	}

	/**
	 * Also fills brushIconIds and doodleIds with each brush's first icon, which the strips use as
	 * images.
	 */
	public void setupBrushDialog() {
		// During construction toolMode is 0, so this takes entry brushIndex of the brush list.
		currentBrush = DrawBrushes.getBrushes(context, toolMode).get(brushIndex);
		paintView.setDrawingCacheEnabled(true);
		paintView.setBrush(currentBrush);
		// The brush's own color replaces brushColor here, so it becomes the color reused by later
		// brushes.
		setColor(currentBrush.color);
		setScaledSize(sizeScale);
		setOpacity(opacity);
		paintView.setDrawingBgColor(Color.TRANSPARENT);

		// OK applies the held size and opacity; cancel closes without applying them, though the
		// seek bars have already changed the fields.
		brushDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(context)
				.customView(R.layout.brush_dialog, true)
				.positiveText(R.string.ok)
				.theme(com.afollestad.materialdialogs.Theme.LIGHT)
				.negativeText(android.R.string.cancel)
				.onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
						setScaledSize(sizeScale);
						setOpacity(opacity);
					}
				})
				.build();

		SeekBar sizeControl = (SeekBar) brushDialog.getCustomView().findViewById(R.id.size_seek);
		sizeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress maps straight to a scale, for example 80 gives 0.80.
				sizeScale = progress / 100f;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		SeekBar opacityControl = (SeekBar) brushDialog.getCustomView().findViewById(R.id.opacity_seek);
		opacityControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags count; the offset of 10 keeps the result above zero, for example
				// progress 0 gives 0.10.
				if(fromUser == true)
					opacity = ((progress + 10) / 100f);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// Both lists are fetched by mode 0 and 1 directly, whatever toolMode is.
		brushList = DrawBrushes.getBrushes(context, 0);
		doodleList = DrawBrushes.getBrushes(context, 1);
		// Strip clicks pass the index field of the entry at their position to setBrush.
		brushArray = DrawBrushes.getBrushArray(context);
		for (Brush b : brushList)
			brushIconIds.add(b.icons[0]);
		for (Brush d : doodleList)
			doodleIds.add(d.icons[0]);
		// Runs after brushIconIds is filled, so the strip is built with entries. brushesBuilt then
		// blocks any later rebuild.
		showBrushes();
	}

	//sets up the different color swatches
	private void setupColorPalette() {

		// Any NullPointerException while building the palette is caught and printed, so
		// construction goes on with whatever swatches were already added.
		try {
			final String[] colors = getResources().getStringArray(R.array.colors);

			if (colorDialogBtn != null)
				colorDialogBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showColorPicker();
					}
				});

			// Each swatch is a tenth of size.x wide and a ninth tall; with size.x of 1080 that is
			// 108 by 120 pixels.
			LinearLayout.LayoutParams colorParams = new LinearLayout.LayoutParams(screenWidth / 10, screenWidth / 9);
			// With density 2 the margins are 4, 4, 4 and 8 pixels.
			colorParams.setMargins(2 * density, 2 * density, 2 * density, 4 * density);

			// Each entry of R.array.colors must be a string that Color.parseColor accepts, such as
			// #RRGGBB.
			for (final String colorValue : colors) {
				// Each swatch gets its own wrapper so a click can draw the border on the wrapper
				// around it.
				RelativeLayout relativeColorLayout = new RelativeLayout(context);

				ImageView colorSwatch = new ImageView(context);
				colorSwatch.setLayoutParams(colorParams);

				colorSwatch.setBackgroundColor(Color.parseColor(colorValue));
				colorSwatch.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clears every wrapper in the strip before the clicked one gets the
						// border, so only one swatch shows as chosen.
						resetChildBackgrounds(colorsLayout);
						((RelativeLayout) v.getParent()).setBackgroundResource(R.drawable.sub_button_border);
						setColor(Color.parseColor(colorValue));

					}
				});
				relativeColorLayout.addView(colorSwatch);
				colorsLayout.addView(relativeColorLayout);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the other strips, sets the PaintView to the entry at doodleIndex in the current mode's
	 * list, and builds the doodle strip on the first call.
	 */
	public void showDoodles() {
		colorsNav.setVisibility(INVISIBLE);
		brushesNav.setVisibility(INVISIBLE);
		paintView.setBrush(DrawBrushes.getBrushes(context, toolMode).get(doodleIndex));
		doodlesNav.setVisibility(VISIBLE);

		highlightButton(doodleBrushBtn);

		// Built lazily here, while the brush strip is built by setupBrushDialog during
		// construction.
		if (doodlesBuilt)
			return;

		for (int i = 0; i < doodleIds.size(); i++) {
			final int brushPosition = i;//so that we can use brushPosition in our onClickListener
			final int img = doodleIds.get(i);
			ImageView imageView = new ImageView(context);
			// Square icons a seventh of size.x wide, for example 154 pixels when size.x is 1080.
			imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 7, screenWidth / 7));
			imageView.setPadding(5 * density, 5 * density, 5 * density, 5 * density);
			imageView.setBackgroundColor(Color.TRANSPARENT);
			imageView.setImageResource(img);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resetChildBackgrounds(doodlesLayout);
					v.setBackgroundResource(R.drawable.sub_button_border);
					// Picking a brush can change size and alpha, so the held opacity and size are
					// reapplied right after setBrush.
					setBrush(brushArray[brushPosition].index);
					setOpacity(opacity);
					setScaledSize(sizeScale);
				}
			});
			doodlesLayout.addView(imageView);
		}
		doodlesBuilt = true;
	}

	//shows available brushes, sets up options when brush is clicked on
	public void showBrushes() {
		colorsNav.setVisibility(INVISIBLE);
		doodlesNav.setVisibility(INVISIBLE);
		paintView.setBrush(DrawBrushes.getBrushes(context, toolMode).get(brushIndex));
		brushesNav.setVisibility(VISIBLE);

		highlightButton(paintBrushBtn);

		//this check prevents the brushes from being built multiple times and ending up with double images on the brush UI
		if (brushesBuilt)
			return;

		for (int i = 0; i < brushIconIds.size(); i++) {
			final int brushPosition = i;//so that we can use brushPosition in our onClickListener
			final int img = brushIconIds.get(i);
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 7, screenWidth / 7));
			imageView.setPadding(5 * density, 5 * density, 5 * density, 5 * density);
			imageView.setBackgroundColor(Color.TRANSPARENT);
			imageView.setImageResource(img);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resetChildBackgrounds(brushesLayout);
					v.setBackgroundResource(R.drawable.sub_button_border);
					// Picking a brush can change size and alpha, so the held opacity and size are
					// reapplied right after setBrush.
					setBrush(brushArray[brushPosition].index);
					setOpacity(opacity);
					setScaledSize(sizeScale);
				}
			});
			brushesLayout.addView(imageView);
		}
		brushesBuilt = true;
	}

	//clears the highlight of every child except the color dialog button
	protected void resetChildBackgrounds(ViewGroup vg) {
		// Uses the transparent color resource rather than the border drawable, so after a click
		// only the clicked view keeps its border.
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);

			if (child != colorDialogBtn)
				child.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
	}
}
