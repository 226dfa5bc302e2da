/*
 * Contract for purchases: purchase starts buying the product at an index, and grantCoins credits
 * the coins for an index.
 */
package com.privozo.sdk;

public abstract class PaymentHandler {
	public abstract void purchase(int index);
	public abstract void grantCoins(int index);
}
