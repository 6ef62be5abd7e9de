package initializer;

import callback.InitCallback;

// Something that does its setup in the background and reports to the callback.
public interface Initializer {
    void create(InitCallback callback);
}
