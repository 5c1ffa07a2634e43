/*
 * Serializable holder for a list of icons plus a total count, both initialized empty.
 */
package app.alvanor.avatarmore.components.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IconDescBeanBundle implements Serializable {

  public int totalCount = 0;

  public List<IconDescBean> data = new ArrayList<>();

}
