/*
 * Provides the toolbar for editing text stickers placed on a shared StickerView. A sticker becomes
 * the working one, held in activeText, either through setSticker or when showTextDialog creates
 * it. The color, font, edit and remove actions all act on that sticker, then call replace and
 * invalidate on the StickerView so it redraws. The font strip is built lazily on first use from
 * the fonts asset folder, with the file listing done on a background AsyncTask while a progress
 * dialog shows. The color, edit and remove paths catch NullPointerException, so with no working
 * sticker they print a stack trace instead of crashing.
 */
package net.obvolio.photogo.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.InputType;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.IOException;

import net.obvolio.photogo.R;

import yuku.ambilwarna.AmbilWarnaDialog;

public class TextEditView extends RelativeLayout {

    Context context;

    ViewGroup fontsNav;
    ViewGroup textNav;
    LinearLayout fontsLayout;

    ImageView colorButton;
    ImageView removeButton;
    ImageView fontButton;
    ImageView changeTextButton;

    /**
     * The sticker every edit action works on; null until setSticker or a new text sets it.
     */
    TextSticker activeText;

    /**
     * showTextDialog returns without opening a dialog once textCount reaches maxTexts (10).
     */
    int textCount = 0;
    /**
     * Toolbar background color and button background drawable id passed in by the caller; applied
     * once in bindViews.
     */
    int backgroundColor;
    int buttonBackground;
    int maxTexts = 10;

    /**
     * Asset file names under fonts; it stays empty if listing fails, which gives an empty font
     * strip.
     */
    String[] fontNames = new String[]{};

    /**
     * Set as soon as loading starts, so showFonts builds the strip at most once, even if tapped
     * again during the load.
     */
    Boolean fontsLoaded = false;

    StickerView stickerView;
    MaterialDialog progressDialog;
    /**
     * Shared by the preview loop and every font-click task; each writes it and then reads it back
     * to apply the font.
     */
    Typeface fontTypeface;

    public TextEditView(Context context, StickerView stickerView, int bgColor, int btnBackground) {
        super(context);

        this.stickerView = stickerView;
        this.context = context;

        this.backgroundColor = bgColor;
        this.buttonBackground = btnBackground;

        // The layout is inflated into this view, so bindViews can find its children with
        // findViewById.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.text_component, this);

        bindViews();
    }

    private void bindViews() {

        colorButton = (ImageView) findViewById(R.id.text_color_btn);
        removeButton = (ImageView) findViewById(R.id.text_remove_btn);
        fontButton = (ImageView) findViewById(R.id.text_font_btn);
        changeTextButton = (ImageView) findViewById(R.id.change_text_btn);

        fontsNav = (ViewGroup) findViewById(R.id.fonts_nav);
        textNav = (ViewGroup) findViewById(R.id.text_nav);
        fontsLayout = (LinearLayout) findViewById(R.id.fonts_layout);

        textNav.setBackgroundColor(backgroundColor);
        colorButton.setBackground(getResources().getDrawable(buttonBackground));
        removeButton.setBackground(getResources().getDrawable(buttonBackground));
        fontButton.setBackground(getResources().getDrawable(buttonBackground));
        changeTextButton.setBackground(getResources().getDrawable(buttonBackground));

        // An indeterminate progress dialog, used in this class only to cover font loading in
        // loadFonts.
        progressDialog = new MaterialDialog.Builder(context)
                .title(R.string.saving_photo).content(R.string.please_wait)
                .progress(true, 0)
                .theme(Theme.LIGHT)
                .build();

        // Each button except remove marks itself selected before acting; remove clears all
        // selection because the toolbar then hides.
        fontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedButton(v);

                showFonts();
            }
        });

        colorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                setSelectedButton(v);
                pickColor();
            }
        });

        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedButton(null);
                removeText();

            }
        });

        changeTextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedButton(v);
                changeText();
            }
        });
    }


    /**
     * Makes the given sticker the working one and shows the toolbar with the font strip closed.
     * The cast requires a TextSticker; any other Sticker type throws ClassCastException.
     */
    public void setSticker(Sticker sticker) {
        this.setVisibility(VISIBLE);

        if (fontsNav.getVisibility() == VISIBLE) {
            fontsNav.setVisibility(GONE);
        }

        activeText = (TextSticker) sticker;
    }

    /**
     * Keeps at most one toolbar button selected: every other button is deselected and the given
     * one is selected, while null deselects all four. Example: passing fontButton clears color,
     * remove and change-text, then selects font.
     */
    private void setSelectedButton(View button) {

        if (button == null || button != colorButton) colorButton.setSelected(false);
        if (button == null || button != removeButton) removeButton.setSelected(false);
        if (button == null || button != fontButton) fontButton.setSelected(false);
        if (button == null || button != changeTextButton) changeTextButton.setSelected(false);
        if (button != null) button.setSelected(true);

    }

    /**
     * Builds the font strip on the first call only, then shows it with a fade.
     */
    public void showFonts() {
        if (!fontsLoaded) {
            loadFonts();
            fontsLoaded = true;
        }

        fontsNav.setVisibility(VISIBLE);
        fadeIn(fontsNav);

    }


    public void showTextDialog() {
        try {
            // Past the limit the call does nothing and shows the user no message.
            if (textCount >= maxTexts) return;
            // Passing false for allowEmptyInput keeps OK disabled while the field is empty, and
            // onInput still rejects an empty result with a toast.
            new MaterialDialog.Builder(context)
                    .content(R.string.enter_your_text)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .theme(Theme.LIGHT)
                    .inputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                            | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                    .input(R.string.enter_text, R.string.empty, false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {

                            String text = input.toString();

                            // matches("") is true only for the empty string, so whitespace-only
                            // text is accepted.
                            if (text.matches("")) {
                                Toast.makeText(context, R.string.text_empty, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // New text starts black and centered. It is added to the StickerView
                            // and becomes activeText, so the following toolbar actions apply to
                            // it.
                            TextSticker textSticker = new TextSticker(context);

                            textSticker.setText(input.toString());
                            textSticker.setTextColor(Color.BLACK);
                            textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                            textSticker.resizeText();
                            stickerView.addSticker(textSticker);

                            activeText = textSticker;

                            // The toolbar opens with the font strip closed, as in setSticker.
                            fontsNav.setVisibility(GONE);
                            setVisibility(VISIBLE);
                        }
                    })
                    .callback(new MaterialDialog.ButtonCallback() {
                    })
                    .show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry to the color picker; a NullPointerException raised while opening it is printed,
     * not thrown.
     */
    public void changeTextColor() {
        try {
            pickColor();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a color picker starting at white. On OK the chosen color goes to activeText and the
     * StickerView redraws; cancel changes nothing.
     */
    void pickColor() {

        AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(context, Color.WHITE, true, new AmbilWarnaDialog.OnAmbilWarnaListener() {

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                try {
                    activeText.setTextColor(color);
                    // replace swaps the stored sticker for the updated one and invalidate forces
                    // the redraw; the same pair follows every edit in this class.
                    stickerView.replace(activeText);
                    stickerView.invalidate();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        colorPicker.show();
    }

    /**
     * Reads activeText before building the dialog, so with no working sticker the
     * NullPointerException is caught here and no dialog opens.
     */
    public void changeText() {
        try {
            String text = activeText.getText().toString();

            // The dialog has an empty hint and is prefilled with the current text. On OK the new
            // text is set, then the sticker is resized and redrawn.
            new MaterialDialog.Builder(context)
                    .content(R.string.enter_your_text)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .theme(Theme.LIGHT)
                    .inputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                            | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                    .input("", text, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            activeText.setText(input.toString());
                            activeText.resizeText();
                            stickerView.replace(activeText);
                            stickerView.invalidate();
                        }
                    })
                    .callback(new MaterialDialog.ButtonCallback() {
                    })
                    .show();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the working sticker from the StickerView and hides this toolbar; activeText is not
     * cleared.
     */
    public void removeText() {

        try {
            stickerView.remove(activeText);
            this.setVisibility(GONE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * The anonymous AsyncTask holds a reference to this view and its context; the lint warning for
     * that is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadFonts() {
        // Runs in three steps. onPreExecute shows the progress dialog on the UI thread, and
        // doInBackground lists the fonts folder off the UI thread. onPostExecute then builds one
        // preview per file on the UI thread and dismisses the dialog.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            protected Void doInBackground(Void... params) {

                try {
                    fontNames = context.getAssets().list("fonts");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(Void result) {

                // Each font gets a TextView showing "Az" in that font, added to fontsLayout in the
                // order the listing returned.
                for (final String fontName : fontNames) {
                    TextView textView = new TextView(context);

                    try {
                        // Opens and closes the asset to check that it can be read; a failure is
                        // only printed, and the preview is still built.
                        context.getAssets().open("fonts/" + fontName).close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // A tap creates the typeface again on a background task, then applies it to
                    // activeText, resizes it and redraws on the UI thread.
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AsyncTask<Void, Void, Void>() {
                                protected Void doInBackground(Void... params) {
                                    try {
                                        fontTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }

                                    return null;
                                }

                                protected void onPostExecute(Void result) {
                                    activeText.setTypeface(fontTypeface);
                                    activeText.resizeText();
                                    stickerView.replace(activeText);
                                    stickerView.invalidate();
                                }

                            }.execute();
                        }
                    });


                    try {
                        textView.setText("Az");
                        textView.setPadding(10, 0, 10, 0);
                        // setTextSize with one argument takes scaled pixels, so the preview is 24
                        // sp.
                        textView.setTextSize(24);
                        textView.setTextColor(Color.BLACK);

                        textView.setBackgroundColor(Color.TRANSPARENT);

                        // The preview typeface is created on the UI thread while the progress
                        // dialog is up.
                        fontTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                        textView.setTypeface(fontTypeface);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    fontsLayout.addView(textView);
                }

                // Dismissed only after every preview has been added, so the dialog covers the
                // whole build.
                progressDialog.dismiss();
            }

        }.execute();


    }


    /**
     * Animates alpha to 1 over 100 ms and sets the view visible when the animation ends; below
     * Jelly Bean it only sets visibility. showFonts has already made the view visible, so the fade
     * only shows if alpha was below 1.
     */
    public void fadeIn(final View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.VISIBLE);
                }
            });
        } else {
            view.setVisibility(View.VISIBLE);
        }

    }

}
