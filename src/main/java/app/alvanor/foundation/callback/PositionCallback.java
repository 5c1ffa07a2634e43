/*
 * Receives a string resource id to show, such as a loading-failure message.
 */
package app.alvanor.foundation.callback;

public interface PositionCallback {
    public void showMessage(int resId);
}
