package app.alvanor.foundation.callback;

import app.alvanor.foundation.base.BaseFragment;

/**
 * A container that stacks fragments and shows a loading state.
 */
public interface PageNavigator {
    void pushFragment(BaseFragment fragment);
    void setLoadingState(boolean state);
    boolean isActive();
}
