/*
 * Receives a callback that carries an integer request id.
 */
package by.briretor.paperama.illustration;

public interface CallbackBridge {
    void callback(int requestId);
}
