// Stand-in for the Play billing helper: an item's details. The stand-in never makes one.
package by.briretor.paperama.billing;

public class SkuDetails {

	private final String mPrice;

	public SkuDetails(String price) {
		mPrice = price;
	}

	public String getPrice() {
		return mPrice;
	}
}
