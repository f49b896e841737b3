/*
 * Each click makes a new BillingClient and asks for the no-ads item; its answer goes to
 * onPurchased, which either shows that payment did not complete or records the time, uploads the
 * payment with device id, app name, version, item and price, and shows success.
 */
package com.obvarex.android.familytrackergg;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.obvarex.android.billing.BillingClient;

/**
 * Offers the no-ads purchase. Only a paid answer from the billing service stores the payment
 * time, which ends the ads, and reports the payment to the server.
 */
public class PayActivity extends AppCompatActivity {
	private static final String SKU_NO_ADS = "no_ads";
	/**
	 * The price uploaded is this constant, not a value from the billing answer.
	 */
	private static final float PRICE_NO_ADS = 0.99f;
	private TextView payResultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		setTitle(R.string.pay_title);

		((TextView) findViewById(R.id.tvPayInfo)).setText(R.string.no_ads_offer);
		payResultView = (TextView) findViewById(R.id.tvPayResult);
		Button payButton = (Button) findViewById(R.id.btnPay);
		payButton.setText(R.string.buy_no_ads);
		payButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new BillingClient().purchase(PayActivity.this, SKU_NO_ADS, new BillingClient.PurchaseListener() {
					@Override
					public void onPurchaseResult(boolean paid, String sku) {
						onPurchased(paid, sku);
					}
				});
			}
		});
	}

	private void onPurchased(boolean paid, String sku) {
		Log.d("FamilyTrackerGG", "Pay: result " + paid + " for " + sku);
		// An unpaid answer stops here, before any pref is written or anything is uploaded.
		if (!paid) {
			payResultView.setText(R.string.payment_not_completed);
			return;
		}
		// The time is stored before the upload is started, so the local record does not depend on
		// how the upload goes.
		TrackerUtils.putPrefLong(this, "PREFS_TIME_PAYMENT_PERIODIC_1", System.currentTimeMillis());
		new ServerApi(this).uploadPayment(TrackerUtils.getDeviceIdHex(this), getString(R.string.app_name),
				getString(R.string.app_version), sku, PRICE_NO_ADS);
		payResultView.setText(R.string.payment_done);
	}
}
