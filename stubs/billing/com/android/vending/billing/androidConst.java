package com.android.vending.billing;

/**
 * Stand-in for the store's in-app billing client, which can't be had here: the purchase states
 * that the activity reads.
 */
public class androidConst {
	public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }
}
