package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Stand-in for the store's in-app billing client, which can't be had here. It answers unpaid: every
 * requested purchase ends CANCELED, is kept in latestPurchase and reported to the completed handler.
 */
public class androidBillingHelper {
	public static class Purchase {
		public androidConst.PurchaseState purchaseState;
	}

	public static Purchase latestPurchase = new Purchase();
	private static Handler mCompletedHandler;
	private static Context mContext;

	public static void setCompletedHandler(Handler handler) {
		mCompletedHandler = handler;
	}

	public static boolean isBillingSupported() {
		return true;
	}

	public static void requestPurchase(Activity activity, String itemId) {
		mContext = activity;
		latestPurchase = new Purchase();
		latestPurchase.purchaseState = androidConst.PurchaseState.CANCELED;
		mCompletedHandler.obtainMessage(0, itemId).sendToTarget();
	}

	public static void stopService() {
		if (mContext != null)
			mContext.stopService(new Intent(mContext, androidBillingService.class));
	}
}
