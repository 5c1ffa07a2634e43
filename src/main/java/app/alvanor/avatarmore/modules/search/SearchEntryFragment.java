/*
 * Shows a search box. When the keyboard's search action fires, it hides the keyboard and pushes a
 * CategoryDetailViewFragment for the trimmed query onto the tab container. The root view and its
 * listener are built only on the first onCreateView, and later calls return the same view. Each
 * start of the page records an analytics event and shows the tab bar.
 */
package app.alvanor.avatarmore.modules.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.modules.category.CategoryDetailViewFragment;
import app.alvanor.foundation.analytics.UmengAnalytics;
import app.alvanor.foundation.base.ChildTabFragment;
import app.alvanor.foundation.util.KeyboardUtils;

public class SearchEntryFragment extends ChildTabFragment {
    private EditText searchInput;
    private SearchEntryStub helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view from an earlier call, so the listener and helper are set up once per
        // fragment instance.
        if (getRootView() == null) {
            createRootView(inflater, R.layout.search_entry_fragment);
            this.searchInput = (EditText) getRootView().findViewById(R.id.etSearch);
            this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Other actions return false, so the editor handles them as usual.
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        performSearch(searchInput.getText().toString());
                        handled = true;
                    }
                    return handled;
                }
            });

            this.helper = new SearchEntryStub();
        }

        return getRootView();
    }

    private void performSearch(String queryKey) {
        // Only surrounding whitespace is removed; an empty or blank query still opens a result
        // page.
        queryKey = queryKey.trim();
        KeyboardUtils.setSoftInputVisible(getActivity(), this.searchInput, false);
        openSearchResult(queryKey);
    }

    private void openSearchResult(String queryKey) {
        UmengAnalytics.onEventWithKey(getActivity(), "start_a_serach_icon", "queryKey", "" + queryKey);
        CategoryDetailViewFragment cat = new CategoryDetailViewFragment();
        Bundle args = new Bundle();
        args.putString("queryKey", queryKey);
        // The query doubles as the result page's title.
        args.putString("titleName", queryKey);
        cat.setArguments(args);
        getTabContainer().pushFragment(cat);
    }

    @Override
    public void onStart() {
        super.onStart();
        UmengAnalytics.onEvent(getActivity(), "entry_search_page");
        getTabContainer().setTabBarVisible(true);
    }
}
