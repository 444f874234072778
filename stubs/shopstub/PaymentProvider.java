// Part of the shop server's stand-in (stubs/), not the real server: the payment provider's
// stand-in. Paying goes to a billing service (the app names Alipay, WeChat and UnionPay) that is
// not rebuilt here; this stand-in answers unpaid. Only a test's own call to setPaidForTest(true)
// makes it answer paid.
package shopstub;

/** The payment provider's stand-in: answers unpaid unless a test has set it to paid. */
public final class PaymentProvider {

	private static boolean paid;

	private PaymentProvider() {
	}

	/** For tests only: makes the provider answer paid (true) or unpaid (false, the default). */
	public static synchronized void setPaidForTest(boolean value) {
		paid = value;
	}

	/** Whether the provider reports the payment for pay_sn as paid. */
	public static synchronized boolean isPaid(String paySn) {
		return paid;
	}
}
