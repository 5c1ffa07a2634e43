package app.alvanor.foundation.callback;

import app.alvanor.foundation.base.BaseFragment;

/**
 * A container that stacks fragments and shows or hides its tab bar.
 */
public interface PageNavigator {
    void pushFragment(BaseFragment fragment);
    void setTabBarVisible(boolean visible);
    boolean isTabBarVisible();
}
