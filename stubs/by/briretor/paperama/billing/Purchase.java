// Stand-in for the Play billing helper: a bought item. The stand-in never makes one.
package by.briretor.paperama.billing;

public class Purchase {

	private final String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
