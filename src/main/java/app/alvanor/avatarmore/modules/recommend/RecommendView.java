package app.alvanor.avatarmore.modules.recommend;

import app.alvanor.avatarmore.components.model.IconDescBean;
import app.alvanor.foundation.callback.PositionCallback;

import java.util.List;

/**
 * The list the loader fills; failures arrive through showMessage.
 */
public interface RecommendView extends PositionCallback {
    void clear();
    void addItems(List<IconDescBean> items);
    int getItemCount();
}
