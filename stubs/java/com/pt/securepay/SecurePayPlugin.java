package com.pt.securepay;

/**
 * Stand-in of the secure-pay plug-in, the billing service that zhifu.AlixPay hands signed orders to.
 * It is not the real plug-in: it takes the order and answers that nothing was paid.
 */
public final class SecurePayPlugin {
	/** The trade status of an order the plug-in paid. */
	public static final String PAID = "paid";

	/** Pays a signed order; answers { trade status, trade info, sign }. */
	public static String[] pay(String orderInfo) {
		return new String[] { "unpaid", orderInfo, "" };
	}
}
