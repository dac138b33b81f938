// Stand-in for the Play billing helper: an inventory that knows no SKU.
package by.briretor.paperama.billing;

public class Inventory {

	public SkuDetails getSkuDetails(String sku) {
		return null;
	}
}
