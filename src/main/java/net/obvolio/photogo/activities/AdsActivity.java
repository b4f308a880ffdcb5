package net.obvolio.photogo.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that may show ads. Each screen does its own ad work through AdManager, so
 * this adds nothing to AppCompatActivity. It sets no content view: ShareActivity requests a window
 * feature after super.onCreate.
 */
public abstract class AdsActivity extends AppCompatActivity {
}
