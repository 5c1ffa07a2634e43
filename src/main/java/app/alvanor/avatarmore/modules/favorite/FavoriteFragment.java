/*
 * Shows the saved favorite avatars in a grid, reloaded from FavoriteManager every time the
 * fragment starts. Tapping a cell pushes an AvatarDetailFragment through the tab container,
 * carrying the bean, its position and the source name. For as long as the fragment exists, between
 * onCreate and onDestroy, it also answers QueryOrderEvent. It looks up the favorite at the given
 * position and posts QueryOrderResultEvent, so another subscriber can map a position back to its
 * bean.
 */
package app.alvanor.avatarmore.modules.favorite;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.components.events.QueryOrderEvent;
import app.alvanor.avatarmore.components.events.QueryOrderResultEvent;
import app.alvanor.avatarmore.components.model.IconDescBean;
import app.alvanor.avatarmore.modules.recommend.AvatarDetailFragment;
import app.alvanor.foundation.analytics.UmengAnalytics;
import app.alvanor.foundation.base.ChildTabFragment;
import app.alvanor.foundation.httplib.RequestHelper;

import com.android.volley.toolbox.ImageLoader;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteFragment extends ChildTabFragment {

    private static final String TAG = "FavoriteFragment";
    private FavoriteManager manager;
    private QuickAdapter<IconDescBean> adapter;
    private GridView gridView;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view, grid and adapter are built once and reused when the view is recreated;
        // the contents are refilled in onStart, not here.
        if (this.getRootView() == null) {
            createRootView(inflater, R.layout.favorite_fragment);
            gridView = (GridView) getRootView().findViewById(R.id.gridview1);
            emptyView = getRootView().findViewById(R.id.empty_view);
            // The grid shows emptyView whenever the adapter has no items.
            gridView.setEmptyView(emptyView);
            adapter = createAdapter();
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(itemClickListener);
        }
        return getRootView();
    }

    @Override
    public void onStart() {
        super.onStart();
        UmengAnalytics.onEvent(getActivity(), "entry_favorites");
        // A new manager re-reads the stored JSON, so favorites saved by any other FavoriteManager
        // appear when the tab is shown again.
        this.manager = new FavoriteManager();
        // Clearing first makes the adapter mirror the stored list exactly, instead of appending to
        // the previous contents.
        adapter.clear();
        adapter.addAll(getFavorites());
    }

    private QuickAdapter<IconDescBean> createAdapter() {
        return new QuickAdapter<IconDescBean>(getHostActivity(), R.layout.favorite_fragment_item) {
            @Override
            protected void convert(BaseAdapterHelper viewHolder, IconDescBean item) {
                final ImageView img = (ImageView) viewHolder.getView(R.id.imageView_item);
                // The same placeholder drawable is shown while the thumbnail loads and if loading
                // fails.
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(img, R.drawable.ic_action_picture, R.drawable.ic_action_picture);
                RequestHelper.getImageLoader().get(item.thumbURL, listener);
            }
        };
    }

    /**
     * Relies on manager, which is first assigned in onStart.
     */
    public List<IconDescBean> getFavorites() {
        return this.manager.loadFavorites();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(QueryOrderEvent event) {
        // Events can arrive while the fragment is detached or before its view and adapter were
        // built; both cases are dropped.
        if (this.getActivity() == null) {
            return;
        }
        if (this.adapter == null) {
            return;
        }
        final int position = event.position;
        Log.d(TAG, "onMessageEvent: \u51c6\u5907\u67e5\u8be2:" + position + "/" + adapter.getCount());
        IconDescBean bean = adapter.getItem(position);
        if (bean == null) {
            return;
        }
        // Replies with the same position, so the requester can match the answer to its query.
        EventBus.getDefault().post(new QueryOrderResultEvent(bean, position));
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            IconDescBean desc = adapter.getItem(position);
            if (desc != null) {
                AvatarDetailFragment detailFragment = new AvatarDetailFragment();
                Bundle bundle = new Bundle();
                // Arguments read by AvatarDetailFragment: the bean, its grid position and
                // "FavoriteFragment" as the source screen.
                bundle.putSerializable("iconBean", desc);
                bundle.putInt("icon_position", position);
                bundle.putString("from", "FavoriteFragment");
                detailFragment.setArguments(bundle);

                // When getTabContainer returns null the click does nothing.
                if (getTabContainer() != null)
                    getTabContainer().pushFragment(detailFragment);
            }
        }
    };
}
