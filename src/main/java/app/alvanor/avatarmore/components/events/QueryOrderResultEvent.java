/*
 * Reply event pairing an IconDescBean with the adapter index it was found at;
 * CategoryDetailViewFragment posts it in response to a QueryOrderEvent.
 */
package app.alvanor.avatarmore.components.events;

import app.alvanor.avatarmore.components.model.IconDescBean;

import java.io.Serializable;

public class QueryOrderResultEvent implements Serializable {

    private IconDescBean item;

    /**
     * The -1 initializer never survives construction, because the only constructor always
     * overwrites it.
     */
    private int position=-1;

    public QueryOrderResultEvent(IconDescBean item,int position){
        this.item=item;
        this.position=position;
    }

    public IconDescBean getIcon() {
        return item;
    }

    public int getPosition() {
        return position;
    }
}
