/*
 * Fragment showing a pull-to-refresh grid of icons for one category, driven by an
 * AvatarListPresenter that uses this fragment as its IconListView. The views, adapter and
 * presenter are built only on the first onCreateView, from the required queryKey argument and the
 * optional titleName argument. Pull-to-refresh and tapping the empty view reload the list, and
 * reaching the last item loads the next batch. Tapping an icon pushes an AvatarDetailFragment.
 * While the fragment exists, it answers each QueryOrderEvent on the EventBus with the icon at the
 * requested adapter index.
 */
package app.alvanor.avatarmore.modules.category;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.components.events.QueryOrderEvent;
import app.alvanor.avatarmore.components.events.QueryOrderResultEvent;
import app.alvanor.avatarmore.components.model.IconDescBean;
import app.alvanor.avatarmore.modules.recommend.AvatarDetailFragment;
import app.alvanor.foundation.base.ChildTabFragment;
import app.alvanor.foundation.httplib.RequestHelper;
import app.alvanor.foundation.callback.ContextHolder;
import app.alvanor.foundation.util.KeyboardUtils;

import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryDetailViewFragment extends ChildTabFragment implements IconListView {

  private static final String TAG = CategoryDetailViewFragment.class.getSimpleName();

  private View emptyView;

  private GridView gridView;
  private PullToRefreshGridView refreshLayout;

  private QuickAdapter<IconDescBean> iconAdapter;

  private String queryKey;
  private String titleName;
  private TextView titleView;

  private AvatarListPresenter presenter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The root view is kept across calls, so setup runs once per fragment instance and later calls
    // only return the existing view.
    if(getRootView() == null){
      createRootView(inflater,R.layout.category_detail_fragment);

      refreshLayout = (PullToRefreshGridView) getRootView().findViewById(R.id.pull_refresh_grid);
      emptyView = getRootView().findViewById(R.id.empty);
      emptyView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          presenter.reload();
        }
      });

      // The library shows emptyView while the grid has no items, so tapping it acts as a retry.
      refreshLayout.setEmptyView(emptyView);

      gridView = refreshLayout.getRefreshableView();

      refreshLayout.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
          Log.i(TAG, "### onLastItemVisible");
          presenter.loadNextPage();
          // The indicator is cleared as soon as the request is queued, not when the data arrives.
          refreshLayout.onRefreshComplete();
        }
      });

      refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
        @Override
        public void onRefresh(PullToRefreshBase<GridView> refreshView) {
          Log.i(TAG, "### setOnRefreshListener");
          presenter.reload();
          refreshLayout.onRefreshComplete();
        }
      });

      iconAdapter = createAdapter();
      gridView.setAdapter(iconAdapter);
      gridView.setOnItemClickListener(onItemClickListener);

      // A missing bundle or missing key throws before any presenter exists, so queryKey is
      // mandatory.
      if (getArguments() == null || !getArguments().containsKey("queryKey")) {
        throw new NullPointerException("缺少必须的参数:queryKey");
      }
      titleName = getArguments().getString("titleName");
      queryKey = getArguments().getString("queryKey");

      titleView = (TextView)getRootView() . findViewById(R.id.titleview_text);
      getRootView() .findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Activity parentActivity = getActivity();
          parentActivity .getFragmentManager().popBackStack();
        }
      });

      // Falls back to the query key when titleName is null or empty.
      if (!TextUtils.isEmpty(titleName)){
        titleView.setText(""+titleName);
      } else{
        titleView .setText(""+queryKey);
      }

      // The host activity serves as the RequestSender. The query key and the queue are set before
      // reload, because loadPage needs both.
      presenter = new AvatarListPresenter(new ContextHolder(getHostActivity()),this);
      presenter.setQueryKey(queryKey);
      presenter.setRequestQueue(getHostActivity());
      presenter.reload();
    }

    return getRootView();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs each time the fragment starts. The keyboard and tab bar are hidden here, and
    // CategoryListFragment shows the tab bar again in its own onStart.
    KeyboardUtils.hideSoftInput(getActivity());
    getTabContainer().setTabBarVisible(false);
  }

  private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      IconDescBean iconDescBean = iconAdapter.getItem(position);
      if (iconDescBean != null) {

        AvatarDetailFragment fragment = new AvatarDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("iconBean", iconDescBean);
        // This grid index is the same index that onMessageEvent later resolves through the
        // adapter.
        args.putInt("icon_position", position);
        args.putString("from", "CategoryDetailViewFragment");
        fragment.setArguments(args);

        if (getTabContainer() != null) {
          getTabContainer().pushFragment(fragment);
        }
      }
    }
  };

  /**
   * Each cell loads thumbURL through the shared Volley ImageLoader, showing ic_action_picture
   * while loading and again on error.
   */
  private QuickAdapter<IconDescBean> createAdapter() {
    return new QuickAdapter<IconDescBean>(getHostActivity(), R.layout.favorite_fragment_item) {
      @Override
      protected void convert(BaseAdapterHelper viewHolder, IconDescBean descBean) {
        ImageView iconView = (ImageView) viewHolder.getView(R.id.imageView_item);
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(iconView,R.drawable.ic_action_picture,R.drawable.ic_action_picture);
        RequestHelper.getImageLoader().get(descBean.thumbURL, imageListener);
      }
    };
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        Activity parentActivity = getActivity();
        parentActivity .getFragmentManager().popBackStack();
        // Pops the back stack, yet returns false, so the item is reported as not consumed.
        return false;
    }
    return super.onOptionsItemSelected(item);
  }


  @Override
  public void clearIcons() {
    // Called by the presenter on reload, before the first batch is requested.
    iconAdapter.clear();
  }

  @Override
  public void showIcons(List<IconDescBean> icons) {
    if (icons != null) {
      iconAdapter .addAll(icons);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy, so the subscription lasts while the view is
    // off-screen on the back stack.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Delivered on the main thread. Returns silently when detached, before the adapter exists, or
   * when the item at the position is null.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(QueryOrderEvent event) {
    if(getActivity() == null){
      return;
    }
    if(iconAdapter == null){
      return;
    }

    int index = event.getPosition();
    Log.d(TAG, "onMessageEvent: 准备查询:"+index+"/"+iconAdapter.getCount());
    IconDescBean iconDescBean = iconAdapter.getItem(index);
    if(iconDescBean == null){
      return;
    }

    // The reply goes out on the same default bus, carrying the index unchanged.
    EventBus.getDefault().post(new QueryOrderResultEvent(iconDescBean,index));
  }

}
