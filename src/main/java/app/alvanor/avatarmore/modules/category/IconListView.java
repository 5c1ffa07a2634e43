/*
 * View contract for AvatarListPresenter: clearIcons on reload, showIcons for each accepted batch,
 * and the inherited showMessage on failure.
 */
package app.alvanor.avatarmore.modules.category;

import app.alvanor.avatarmore.components.model.IconDescBean;
import app.alvanor.foundation.callback.PositionCallback;

import java.util.List;

public interface IconListView extends PositionCallback {
  void clearIcons();

  void showIcons(List<IconDescBean> icons);
}
