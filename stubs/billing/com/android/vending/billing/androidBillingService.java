package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the store's in-app billing service, which can't be had here: the activity starts it
 * and androidBillingHelper stops it; it does no work of its own.
 */
public class androidBillingService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
