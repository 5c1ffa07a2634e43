/*
 * Lets a tab page reach the activity that switches tabs, when that activity supports it.
 */
package app.alvanor.foundation.base;

import app.alvanor.foundation.callback.PageNavigator;

/**
 * A page shown inside the tab container of its host activity.
 */
public class ChildTabFragment extends BaseFragment {

    /**
     * The host activity when it is a PageNavigator, else null.
     */
    public PageNavigator getTabContainer() {
        // instanceof is false for null, so a detached fragment also gets null here; callers must
        // check.
        if (getActivity() instanceof PageNavigator) {
            return (PageNavigator) getActivity();
        }
        return null;
    }
}
