/*
 * View contract that receives the channel list; failure messages come through the inherited
 * PositionCallback.
 */
package app.alvanor.avatarmore.modules.category;

import app.alvanor.avatarmore.components.model.Channel;
import app.alvanor.foundation.callback.PositionCallback;

import java.util.List;

public interface CategoryListView extends PositionCallback {
  void showChannels(List<Channel> channelList);
}
