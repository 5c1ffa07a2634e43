/*
 * Shows recommended icons in a pull-to-refresh grid and serves as the position lookup for
 * AvatarDetailFragment navigation. It implements RecommendView by forwarding clear, addItems and
 * getItemCount to the adapter, and passes itself to RecommendPageLoader as that view. Tapping a
 * cell pushes an AvatarDetailFragment with the bean and its adapter index. A later QueryOrderEvent
 * from that fragment is answered with a QueryOrderResultEvent when the adapter has an item at the
 * asked position.
 */
package app.alvanor.avatarmore.modules.recommend;

import android.content.Context;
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
import app.alvanor.foundation.base.ChildTabFragment;
import app.alvanor.foundation.callback.ContextHolder;
import app.alvanor.foundation.httplib.RequestHelper;

import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeViewFragment extends ChildTabFragment implements RecommendView {
    private static final String tag = HomeViewFragment.class.getSimpleName();

    // gui
    private PullToRefreshGridView pullRefreshGrid;
    private GridView gridView;
    private View emptyView;
    private IconListAdapter<IconDescBean> iconAdapter;


    private RecommendPageLoader iconController;

    private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            iconController.refresh();
            pullRefreshGrid.onRefreshComplete();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid, adapter and loader are built only on the first call. Later calls return the
        // cached root without reloading.
        if (getRootView() == null) {
            createRootView(inflater, R.layout.home_view_fragment);

            // init pull to refresh grid
            pullRefreshGrid = (PullToRefreshGridView) getRootView().findViewById(R.id.pull_refresh_grid);

            emptyView = getRootView().findViewById(R.id.empty);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iconController.refresh();
                }
            });
            // The grid shows this view while the adapter is empty, and tapping it retries the
            // first page.
            pullRefreshGrid.setEmptyView(emptyView);

            pullRefreshGrid.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    Log.i(tag, "### onLastItemVisible");
                    iconController.loadNextPage();
                    // The indicator is reset as soon as loadNextPage returns, not when page data
                    // arrives.
                    pullRefreshGrid.onRefreshComplete();
                }
            });

            // 设置刷新事件监听
            pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
                @Override
                public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                    Log.i(tag, "### setOnRefreshListener");
                    iconController.refresh();
                    pullRefreshGrid.onRefreshComplete();
                }
            });

            gridView = pullRefreshGrid.getRefreshableView();

            iconAdapter = createAdapter();
            gridView.setAdapter(iconAdapter);
            gridView.setOnItemClickListener(itemClickListener);

            // iconController is assigned only here. The refresh and retry listeners above depend
            // on it but can only fire after the view is shown.
            iconController = new RecommendPageLoader(new ContextHolder(getHostActivity()), this);
            iconController.setRequestSender(getHostActivity());
            iconController.refresh();

        }
        return getRootView();
    }

    private IconListAdapter<IconDescBean> createAdapter() {
        return new IconListAdapter<IconDescBean>(
                getHostActivity(), R.layout.favorite_fragment_item) {

            @Override
            protected void convert(BaseAdapterHelper holder, IconDescBean item) {
                ImageView img = (ImageView) holder.getView(R.id.imageView_item);
                // The same drawable serves as the placeholder while thumbURL loads and as the
                // error image if it fails.
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(img, R.drawable.ic_action_picture,
                        R.drawable.ic_action_picture);

                RequestHelper.getImageLoader().get(item.thumbURL, listener);

            }
        };
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The grid position is used directly as the adapter index and sent as icon_position.
            // Detail navigation positions are therefore adapter indexes.
            IconDescBean item = iconAdapter.getItem(pos);
            if (item == null) {
                return;
            }

            AvatarDetailFragment detailFragment = new AvatarDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("iconBean", item);
            bundle.putInt("icon_position", pos);
            bundle.putString("from", HomeViewFragment.class.getSimpleName());
            detailFragment.setArguments(bundle);

            // Outside a tab container the tap does nothing.
            if (getTabContainer() != null) {
                getTabContainer().pushFragment(detailFragment);
            }
        }
    };

    @Override
    public void clear() {
        // These calls are skipped before the view and adapter exist; getItemCount then reports 0.
        if (iconAdapter != null) {
            iconAdapter.clear();
        }
    }

    @Override
    public void addItems(List<IconDescBean> iconBeanList) {
        if (iconAdapter != null) {
            iconAdapter.addAll(iconBeanList);
        }
    }

    @Override
    public int getItemCount() {
        if (iconAdapter != null) {
            return iconAdapter.getCount();
        }

        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // A tab shown again after onDestroy keeps its loader, whose checks start again.
        if (iconController != null) {
            iconController.resumeChecks();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (iconController != null) {
            // Mirrors the registration in onCreate. The loader's checks stop together with event
            // delivery.
            iconController.stopChecks();
        }
    }

    /**
     * For example, a detail page at 4 tapping next asks for 5. If getItem(5) returns an item, the
     * reply carries it with 5 and the detail page slides. A null item gets no reply, so the detail
     * page stays where it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(QueryOrderEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (iconAdapter == null) {
            return;
        }

        int position = event.position;
        Log.d(tag, "onMessageEvent: 准备查询:" + position + "/" + iconAdapter.getCount());

        IconDescBean item = this.iconAdapter.getItem(position);
        if (item == null) {
            return;
        }

        EventBus.getDefault().post(new QueryOrderResultEvent(item, position));
    }

    /**
     * QuickAdapter subclass; createAdapter supplies convert, which binds each cell's thumbnail.
     */
    public static abstract class IconListAdapter<T> extends QuickAdapter<T> {

        public IconListAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

    }
}
