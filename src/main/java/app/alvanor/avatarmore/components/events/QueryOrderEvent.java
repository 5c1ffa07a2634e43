/*
 * Serializable event carrying one position; CategoryDetailViewFragment answers it by posting a
 * QueryOrderResultEvent for that adapter index.
 */
package app.alvanor.avatarmore.components.events;

import java.io.Serializable;

/**
 * 按照 position 来查询指定 Item 的次序
 */
public class QueryOrderEvent implements Serializable {

    public int position =0;

    public QueryOrderEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
