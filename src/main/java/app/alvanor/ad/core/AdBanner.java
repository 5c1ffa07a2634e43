/*
 * Methods are called in the host activity's lifecycle order, with initialize first.
 */
package app.alvanor.ad.core;

/**
 * A banner ad that follows its activity's lifecycle; initialize builds it and starts loading.
 */
public interface AdBanner {

    void initialize();

    void onStart();

    void resume();

    void pause();

    void onStop();

    void onDestroy();
}
