// Stand-in written for this project: replaces the in-app billing sample's com.util.IabHelper.
// It never reaches a store and always answers unpaid: setup fails with "billing unavailable"
// (response 3), and a purchase fails with response 3 unless a test has chosen another
// response code with setResponseForTests(int).
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private static final int BILLING_UNAVAILABLE = 3;

	private static Integer responseForTests = null;

	private Context context;
	private OnIabSetupFinishedListener setupListener;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		this.context = ctx;
	}

	/** Makes launchPurchaseFlow report this response code (e.g. 7, item already owned). */
	public static void setResponseForTests(int response) {
		responseForTests = Integer.valueOf(response);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		setupListener = listener;
		if (listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE,
					"Billing service unavailable"));
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		purchaseListener = listener;
		// No setup check here, unlike the billing sample's IabHelper, which throws
		// IllegalStateException until setup succeeds.
		int response = BILLING_UNAVAILABLE;
		String message = "Billing service unavailable";
		if (responseForTests != null) {
			response = responseForTests.intValue();
			message = "Response set for tests";
		}
		if (listener != null) {
			Purchase info = response == 0 ? new Purchase(sku, null) : null;
			listener.onIabPurchaseFinished(new IabResult(response, message), info);
		}
	}

	/** No purchase screen is ever started, so no result is ever handled here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		setupListener = null;
		purchaseListener = null;
		context = null;
	}
}
