package net.obvolio.photogo.drawing;

/**
 * One brush of the paint panel.
 */
public class Brush {
    public static final int STROKE = 0, ERASE = 1, STAMP = 2;

    // Position in its list (DrawBrushes.getBrushes).
    public int index;
    // STROKE draws a line in the paint colour, ERASE clears, STAMP repeats icons[0] along the path.
    public int brushType;
    // Colour the brush starts with.
    public int color;
    // Line width or stamp size in pixels at size scale 1.
    public float size;
    // Drawable ids; icons[0] is the brush's icon in the panel's strip.
    public int[] icons;

    public Brush(int index, int brushType, int color, float size, int... icons) {
        this.index = index;
        this.brushType = brushType;
        this.color = color;
        this.size = size;
        this.icons = icons;
    }
}
