package com.eltavan.ReadyActionGooglePlayFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.androidBillingHelper;
import com.android.vending.billing.androidBillingService;
import com.android.vending.billing.androidConst;
import com.eltavan.jni.Natives;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Buying the full items, as the engine drives it through Natives. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private ReadyActionGooglePlayFree app;

	@Before
	public void open() {
		app = ReadyActionGooglePlayFreeTest.open();
	}

	private static void purchase(String productId) {
		ReflectionHelpers.callStaticMethod(Natives.class, "onPurchaseDlg", ClassParameter.from(String.class, productId));
		// requestPurchase only posts a message to the completed handler, so no dialog exists until
		// the looper has run it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean complete() {
		return ReflectionHelpers.callStaticMethod(Natives.class, "isCompletePurchase");
	}

	private static String shownMessage() {
		// The latest dialog is the one the last result produced; every result dialog must carry
		// the "Purchase" title.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Purchase", dialog.getTitle().toString());
		return dialog.getMessage().toString();
	}

	@Test
	public void eachItemIsRequestedAndTheStoreAnswersCanceled() {
		// Each pair is the id the engine passes and the product name the result message must
		// contain.
		String[][] items = {{"0900186928", "ready_c_free"}, {"0900186927", "ready_h_free"}, {"0900186924", "ready_b_free"}};
		for (String[] item : items) {
			purchase(item[0]);
			String message = shownMessage();
			assertTrue(message, message.startsWith("CANCELED : ") && message.contains(item[1]));
			assertFalse(complete());
		}
		assertEquals(androidBillingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void unknownProductRequestsNothing() {
		// requestPurchase always replaces latestPurchase with a new object, so the same object
		// still being there shows that nothing was requested.
		androidBillingHelper.Purchase before = androidBillingHelper.latestPurchase;
		purchase("0000000000");
		assertSame(before, androidBillingHelper.latestPurchase);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void paidPurchaseCompletesOnceAndEachResultShowsItsOwnMessage() {
		purchase("0900186928");
		// the store's paid answer: set here, among the tests alone
		androidBillingHelper.latestPurchase.purchaseState = androidConst.PurchaseState.PURCHASED;
		// Message 0 with the product name as its object has the same shape requestPurchase posts.
		app.mTransactionHandler.obtainMessage(0, "ready_c_free").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(complete());
		// A second read returns false, so reading the completed flag also clears it.
		assertFalse(complete());
		// A paid result stops the billing service, through the context that the earlier
		// requestPurchase stored.
		assertEquals(androidBillingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// A non-paid state after a paid one still gets its own dialog, named for that state and
		// product.
		androidBillingHelper.latestPurchase.purchaseState = androidConst.PurchaseState.REFUNDED;
		app.mTransactionHandler.obtainMessage(0, "ready_h_free").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		String message = shownMessage();
		assertTrue(message, message.startsWith("REFUNDED : ") && message.contains("ready_h_free"));
	}
}
