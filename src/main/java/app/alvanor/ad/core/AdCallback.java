/*
 * Callback contract for an ad being opened and then closed.
 */
package app.alvanor.ad.core;

public interface AdCallback {


    void onOpened();

    void onClosed();
}
