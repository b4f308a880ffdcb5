/*
 * Shows sticker thumbnails: each entry of items is a file name, and getView loads it through
 * Universal Image Loader, either from the app's assets under stickers/<folder> or from the app's
 * files directory under stickers_<folder>, as fromAssets decides. Row views are recycled through a
 * holder kept in the view's tag, and every load shares the one set of display options built in the
 * constructor. ImageLoader must be initialised before the first getView, since getInstance() is
 * used without any set-up here.
 */
package net.obvolio.photogo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.obvolio.photogo.R;

public class StickerAdapter extends BaseAdapter {

    Context context;
    String[] items;
    String folder;
    boolean fromAssets;

    private LayoutInflater inflater;
    private DisplayImageOptions options;

    public StickerAdapter(Context context, String[] items, String folder, boolean fromAssets) {
        this.items = items;
        this.folder = folder;
        this.fromAssets = fromAssets;
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Shows the loading drawable until the image arrives, caches in memory and on disk,
        // honours EXIF orientation, and decodes as RGB_565, which takes 2 bytes per pixel instead
        // of the 4 of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.square_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    @Override
    public int getCount() {
        // A null items array counts as empty, so getView is never asked for a position.
        if (items != null)
            return items.length;
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the file name at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StickerHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sticker, parent, false);
            holder = new StickerHolder();
            assert convertView != null;
            holder.image = (ImageView) convertView.findViewById(R.id.item_sticker);
            convertView.setTag(holder);
        } else {
            holder = (StickerHolder) convertView.getTag();
        }

        // A NullPointerException raised while building the path or starting the load is only
        // printed, and the view is returned without a new image request.
        try {
            if (fromAssets) {
                ImageLoader.getInstance().displayImage("assets://stickers/" + folder + "/" + items[position], holder.image, options);
            } else {
                ImageLoader.getInstance().displayImage("file:///" + context.getFilesDir().getAbsolutePath()
                        + "/stickers_" + folder + "/" + items[position], holder.image, options);
            }
        } catch (NullPointerException ntp) {
            ntp.printStackTrace();
        }

        return convertView;
    }

    class StickerHolder {
        ImageView image;
    }
}
