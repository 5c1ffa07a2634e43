package app.alvanor.avatarmore.components.model;

import android.text.TextUtils;

import java.io.Serializable;

public class IconDescBean implements Serializable {
  private static final long serialVersionUID = -3374523163800477588L;
  public String thumbURL;

  public IconDescBean() {
  }

  public IconDescBean(String thumbURL) {
    this.thumbURL = thumbURL;
  }

  /**
   * Beans with the same thumbURL compare equal; one with an empty or null thumbURL equals only
   * itself.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof IconDescBean) {
      IconDescBean co = (IconDescBean) o;
      return TextUtils.isEmpty(thumbURL) ? this == co : thumbURL.equals(co.thumbURL);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // An empty or null thumbURL falls back to the identity hash, tying the value to the instance.
    if (TextUtils.isEmpty(thumbURL)) {
      return super.hashCode();
    }
    return thumbURL.hashCode();
  }
}
