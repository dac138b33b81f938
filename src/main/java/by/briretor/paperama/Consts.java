package by.briretor.paperama;

public class Consts {
	/**
	 * Debug build only: the scene picker and the unlock dialog. False in the shipped build.
	 */
	public static final boolean DEBUG = false;
}
