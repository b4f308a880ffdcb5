package net.obvolio.photogo.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.json.JSONException;

import net.obvolio.photogo.R;
import net.obvolio.photogo.api.ApiClient;
import net.obvolio.photogo.app.AppPreferences;

/**
 * Offers the pro subscription. Only a subscription that billing reports and the server confirms
 * sets the pro flag.
 */
public class SubscribeActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    static final String SUBSCRIPTION_ID = "pro";

    BillingProcessor billingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        billingProcessor = new BillingProcessor(this, null, this);

        findViewById(R.id.subscribe_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billingProcessor.subscribe(SubscribeActivity.this, SUBSCRIPTION_ID);
            }
        });
    }

    @Override
    public void onBillingInitialized() {
        if (billingProcessor.isSubscribed(SUBSCRIPTION_ID)) {
            confirmSubscription(SUBSCRIPTION_ID);
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        confirmSubscription(productId);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(getApplicationContext(), R.string.subscription_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        billingProcessor.release();
        super.onDestroy();
    }

    private void confirmSubscription(final String productId) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    return new ApiClient(getApplicationContext()).checkSubscription(null, null, productId);
                } catch (JSONException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean confirmed) {
                if (confirmed) {
                    AppPreferences.getInstance().setProPurchased(true);
                    finish();
                }
            }
        }.execute();
    }
}
