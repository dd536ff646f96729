package com.galtenor.staticslio;

/**
 * Told when a request is handed over (on the caller's thread) and once it is stored.
 */
public interface Callback {
    void onStart();

    void onComplete();
}
