/*
 * Contract for an object that reports readiness and accepts an ExtractCallback listener.
 */
package app.device.check;

public interface InitRegistrar {
    boolean isReady();
    void setListener(ExtractCallback callback);
}
