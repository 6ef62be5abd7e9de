package callback;

// What the caller of create hears once the background setup has run or failed.
public interface InitCallback {
    void onInitialized();

    void onFailed(Throwable throwable);
}
