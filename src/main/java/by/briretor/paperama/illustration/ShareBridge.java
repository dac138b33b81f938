/*
 * Contract for a share action and a check of whether sharing is available.
 */
package by.briretor.paperama.illustration;

public interface ShareBridge {
    void share();
    boolean isShareAvailable();
}
