package net.obvolio.photogo.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * This class is main app class to manage the app or component through out the app.
 */
public class MyApplication extends Application {

    public com.b.a.b.c_2 imageLoader;

    /**
     * Null until onCreate runs; AppPreferences reads it when that class is first loaded.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before instance is published, so nothing in the image loader setup may call
        // getInstance.
        initImageLoader(getApplicationContext());
        instance = this;
        b.a.a.a.c_2.a(this, new com.crashlytics.android.a_2(), new com.crashlytics.android.ndk.c_2());
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // A RuntimeException here is printed and swallowed, so startup continues.
            android.support.e.a_2.a(this);
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        }
    }

    public void initImageLoader(Context context) {
        imageLoader = new com.b.a.b.c_2.a_2().b(true)
                .d(true)
                .a(true)
                .a(Bitmap.Config.RGB_565)
                .a(com.b.a.b.a.d_2.IN_SAMPLE_INT)
                .a();


        com.b.a.b.e_2.a_2 config = new com.b.a.b.e_2.a_2(context);

        // Passes 3, which is Thread.NORM_PRIORITY (5) minus 2.
        config.a(Thread.NORM_PRIORITY - 2);
        config.a();

        config.a(imageLoader);
        config.b();

        com.b.a.b.d_2.a().a(config.c());
    }

}
