/*
 * Callback pair that reports either a result string or the exception that stopped the work.
 */
package app.device.check;

public interface ExtractCallback {
    void onSuccess(String so);
    void onError(Exception e);
}
