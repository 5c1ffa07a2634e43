/*
 * Loads the channel list for a CategoryListView. It first shows the channels stored by
 * ChannelRepository, then requests the category list from ApiUrls.categoryListUrl. A non-empty
 * response is saved through the repository and the repository is read again, so the view may get
 * showChannels twice per load. A failed request leaves the earlier result on screen and shows a
 * failure message. setRequestQueue must be called before loadCategories.
 */
package app.alvanor.avatarmore.modules.category;

import android.text.TextUtils;
import android.util.Log;

import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.components.category.ApiUrls;
import app.alvanor.avatarmore.components.category.ChannelRepository;
import app.alvanor.avatarmore.components.model.Channel;
import app.alvanor.foundation.callback.ContextHolder;
import app.alvanor.foundation.callback.RequestSender;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

public class CategoryListPresenter {

  private ContextHolder host;

  private RequestSender requestQueue;

  private CategoryListView view;

  private ChannelRepository dataSource;

  public RequestSender getRequestQueue() {
    return requestQueue;
  }

  public void setRequestQueue(RequestSender queue) {
    requestQueue = queue;
  }

  public CategoryListPresenter(ContextHolder holder, CategoryListView view) {
    this.view = view;
    this.host = holder;
    // The field is still null at this point, so every presenter gets its own repository from
    // ChannelRepository.create.
    if (dataSource == null) {
      dataSource = ChannelRepository.create();
    }
  }

  public void loadCategories() {
    Log.d("CategoryListPresenter", "## loadCategoryListData");
    if (this.view == null) {
      return;
    }
    // show cached channels first, then refresh them from the server
    fetchChannels();
    String url = ApiUrls.categoryListUrl();
    StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        Log.d("CategoryListPresenter", "loadCategoryListData response=" + response);
        // Saves only a non-empty response, and only while a context is available.
        if (!TextUtils.isEmpty(response) && host != null && host.getContext() != null) {
          dataSource.saveChannels(host.getContext(), response);
        }
        // Runs even for an empty response, showing whatever the repository already holds.
        fetchChannels();
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.d("CategoryListPresenter", "loadCategoryListData " + error);
        view.showMessage(R.string.loading_failure);
      }
    });
    getRequestQueue().addRequest(request);
  }

  private void fetchChannels() {
    // Without a context the repository is not read, and the view receives nothing.
    if (host == null || host.getContext() == null) {
      return;
    }
    if (dataSource != null) {
      dataSource.fetchChannels(host.getContext(), new ChannelRepository.ChannelCallback() {
        @Override
        public void onChannels(List<Channel> channelList) {
          view.showChannels(channelList);
        }
      });
    }
  }
}
