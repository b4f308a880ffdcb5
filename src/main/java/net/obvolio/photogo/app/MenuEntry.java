/*
 * One menu row: its type, title, icon, position and a boxed selected flag that starts false.
 */
package net.obvolio.photogo.app;

import android.graphics.drawable.Drawable;

public class MenuEntry {
    public MenuType menuType;
    public String title;
    public Drawable icon;
    public int position;
    public Boolean isSelected = false;
}
