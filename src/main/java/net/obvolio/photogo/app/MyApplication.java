/*
 * Sets up process-wide services when the app starts: multidex during attachBaseContext, then in
 * onCreate the image loader, the static instance that other classes reach through getInstance, and
 * Crashlytics crash reporting through Fabric.
 */
package net.obvolio.photogo.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * This class is main app class to manage the app or component through out the app.
 */
public class MyApplication extends Application {

    public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The loader is initialised before instance is assigned, so code reached from
        // initImageLoader must not rely on getInstance.
        initImageLoader(getApplicationContext());
        instance = this;
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics(), new com.crashlytics.android.ndk.CrashlyticsNdk());
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // Runs in attachBaseContext so secondary dex files are available before onCreate; a
            // RuntimeException is printed and startup continues.
            android.support.multidex.MultiDex.install(this);
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        }
    }

    public void initImageLoader(Context context) {
        // RGB_565 stores 2 bytes per pixel instead of 4, so a 1000 by 1000 image takes about 2 MB
        // in the memory cache rather than 4 MB. IN_SAMPLE_INT downsamples by a whole-number
        // factor.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .build();


        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);

        // NORM_PRIORITY - 2 is 5 - 2 = 3, so loading threads run below normal priority. The next
        // line keeps only one size of each image in the memory cache.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();

        config.defaultDisplayImageOptions(displayOptions);
        config.writeDebugLogs();

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
    }

}
