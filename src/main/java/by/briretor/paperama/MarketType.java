package by.briretor.paperama;

/**
 * The store a build is made for.
 */
public enum MarketType {
	GOOGLE_PLAY, AMAZON
}
