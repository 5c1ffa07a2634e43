/*
 * Serializable category record holding an id, two display names, an icon URL, a query key and an
 * enabled flag. Both argument constructors copy one name into both name fields, so the two differ
 * only after changeGlobalization_name. getName returns the globalization name, which
 * CategoryListFragment shows as the title and passes on together with the query key.
 */
package app.alvanor.avatarmore.components.model;

import java.io.Serializable;

public class Channel implements Serializable {

  private int id;

  /**
   * 中文名称
   */
  private String chinese_name;

  /**
   * 国际化称呼
   */
  private String globalization_name;

  private String channelIcon;

  /**
   * Passed to CategoryDetailViewFragment as its required queryKey argument.
   */
  private String queryKey;

  /**
   * Starts enabled; only the five-argument constructor or setEnable changes it.
   */
  private boolean isEnable = true;

  /**
   * Leaves every field at its default except isEnable, which stays true.
   */
  public Channel() {

  }

  /**
   * Delegates to the full constructor with isEnable set to true.
   */
  public Channel(int id, String name, String icon, String query){
    this(id,name,icon,query,true);
  }

  public Channel(int id, String name, String icon, String query,boolean isEnable) {
    this.id = id;
    this.chinese_name = name;
    this.globalization_name = name;
    this.channelIcon = icon;
    this.queryKey = query;
    this.isEnable = isEnable;
  }

  public String getQueryKey() {
    return queryKey;
  }

  public void setQueryKey(String queryKey) {
    this.queryKey = queryKey;
  }

  public boolean isEnable() {
    return isEnable;
  }

  public void setEnable(boolean enable) {
    this.isEnable = enable;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return globalization_name;
  }

  public String getChannelIcon() {
    return channelIcon;
  }

  public String getChinese_name() {
    return chinese_name;
  }

  public String getGlobalization_name() {
    return globalization_name;
  }

  public void changeGlobalization_name(String name) {
    this.globalization_name = name;
  }
}
