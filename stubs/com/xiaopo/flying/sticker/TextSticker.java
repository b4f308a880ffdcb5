// Stand-in for TextSticker of the StickerView library (com.xiaopo.flying.sticker): a sticker showing text,
// sized to its laid-out text by resizeText().
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends Sticker {
    private final Context context;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;

    public TextSticker(Context context) {
        this.context = context;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, context.getResources().getDisplayMetrics()));
        resizeText();
    }

    public TextSticker setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        return this;
    }

    /** Lays the text out again; the sticker takes the size of the widest line and of all lines. */
    @SuppressWarnings("deprecation")
    public TextSticker resizeText() {
        float width = 1;
        for (String line : text.split("\n", -1)) width = Math.max(width, paint.measureText(line));
        layout = new StaticLayout(text, paint, (int) Math.ceil(width), alignment, 1f, 0f, false);
        return this;
    }

    /** A new sticker with the same text, colour, typeface, size and alignment. */
    public TextSticker copy() {
        TextSticker copy = new TextSticker(context);
        copy.paint.set(paint);
        copy.alignment = alignment;
        return copy.setText(text).resizeText();
    }

    @Override
    public Drawable getDrawable() {
        return null;
    }

    @Override
    public int getWidth() {
        return layout.getWidth();
    }

    @Override
    public int getHeight() {
        return layout.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        layout.draw(canvas);
    }
}
