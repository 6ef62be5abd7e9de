package listener;

// Implemented by the caller of registerListener to hear the printer service's errors.
public interface PrintCallback {
    void onError();
}
