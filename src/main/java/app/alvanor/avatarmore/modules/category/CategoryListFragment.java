/*
 * Fragment listing category channels in a three-column grid and opening a
 * CategoryDetailViewFragment for the tapped channel. The RecyclerView and its ChannelAdapter are
 * built once. Every onCreateView, however, creates a new CategoryListPresenter and calls
 * loadCategories, whose results arrive through showChannels and replace the adapter's list. Each
 * bound row stores its Channel as the item view's tag. The shared click listener reads that tag
 * back and pushes the detail fragment with the channel's query key and display name.
 */
package app.alvanor.avatarmore.modules.category;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.components.model.Channel;
import app.alvanor.avatarmore.views.SpacingItemDecoration;
import app.alvanor.foundation.analytics.UmengAnalytics;
import app.alvanor.foundation.base.ChildTabFragment;
import app.alvanor.foundation.callback.ContextHolder;
import app.alvanor.foundation.util.ScreenUtils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CategoryListFragment extends ChildTabFragment implements CategoryListView {

  private View rootView;
  private RecyclerView recyclerView;
  private ChannelAdapter channelAdapter;
  private CategoryListPresenter presenter;

  public CategoryListFragment() {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // rootView survives view recreation, so layout setup happens once while loading repeats each
    // time the view is created.
    if (rootView == null) {
      rootView = createRootView(inflater, R.layout.category_fragment);
      recyclerView = (RecyclerView) getRootView().findViewById(R.id.listview1);

      GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      recyclerView.setLayoutManager(layoutManager);

      // A 2dp gap, converted to pixels for the current screen density.
      recyclerView.addItemDecoration(new SpacingItemDecoration(ScreenUtils.dip2px(getActivity(), 2.0F)));
      recyclerView.setItemAnimator(new DefaultItemAnimator());

      channelAdapter = new ChannelAdapter();
      recyclerView.setAdapter(channelAdapter);
    }
    // This runs outside the rootView check, so a fresh presenter and a fresh load are made on
    // every view creation.
    presenter = new CategoryListPresenter(new ContextHolder(getHostActivity()),this);
    presenter.setRequestQueue(getHostActivity());
    presenter.loadCategories();
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void showChannels(List<Channel> channelList) {
    if (channelAdapter == null) {
      return;
    }
    // Ignores results that arrive after the fragment has lost its host activity.
    if (getHostActivity() == null) {
      return;
    }
    // Clearing first makes each call replace the list, because the presenter may deliver twice:
    // once from the repository and again after the network refresh.
    channelAdapter.clearChannels();
    channelAdapter.addChannels(channelList);
  }

  private void onClickItem(Channel channel){
    if (channel == null) {
      return;
    }
    // Records the channel id as a string under category_id.
    UmengAnalytics.onEventWithKey(getActivity(), "entry_a_category", "category_id",""+channel.getId());

    CategoryDetailViewFragment fragment = new CategoryDetailViewFragment();

    String queryKey = channel .getQueryKey();
    String name = channel.getName();

    Bundle args = new Bundle();
    args.putString("queryKey", queryKey);
    args.putString("titleName",name);
    fragment.setArguments(args);

    getTabContainer().pushFragment(fragment);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Restores the tab bar that CategoryDetailViewFragment hides in its onStart.
    getTabContainer().setTabBarVisible(true);
  }

  class ChannelAdapter extends RecyclerView.Adapter<ChannelViewHolder> {

    private List<Channel> channels = new ArrayList<>();

    /**
     * One listener serves every row. The Channel comes from the tag set in bind, so a row must be
     * bound before it can be clicked.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Channel channel = (Channel)v.getTag();
        onChannelClicked(channel);
      }
    };

    public void addChannels(List<Channel> list){
      channels.addAll(list);
      notifyDataSetChanged();
    }

    public void clearChannels(){
      channels.clear();
      notifyDataSetChanged();
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Inflated with a null parent, so the item layout's root layout parameters are not applied.
      View itemView = View.inflate(getActivity(), R.layout.category_item, null);
      ChannelViewHolder viewHolder = new ChannelViewHolder(itemView);
      itemView.setOnClickListener(clickListener);
      return viewHolder;
    }

    private void onChannelClicked(Channel channel){
      onClickItem(channel);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
      holder .bind(channels.get(position));
    }

    @Override
    public int getItemCount() {
      // Reports zero rows if the list is null.
      return channels != null ? channels.size() : 0;
    }
  }

  class ChannelViewHolder  extends RecyclerView.ViewHolder {

    private ImageView iconView;
    private TextView titleView;

    public ChannelViewHolder(View view) {
      super(view);
      iconView = (ImageView) view.findViewById(R.id.icon);
      titleView = (TextView)view.findViewById(R.id.text);
    }

    public void bind(Channel channel){
      String icon = channel.getChannelIcon();
      Picasso.with(getActivity()) .load(icon).into(iconView);

      titleView.setText(channel.getName());
      // The tag is reset on every bind, so a recycled view always reports the channel it currently
      // shows.
      itemView .setTag(channel);
    }
  }
}
