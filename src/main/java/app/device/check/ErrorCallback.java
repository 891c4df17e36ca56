package app.device.check;

/** Told when the SDK's init fails. */
public interface ErrorCallback {
    void onError(Exception e);
}
