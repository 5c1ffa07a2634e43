/*
 * Shows the disclaimer text in a single padded TextView built in code, with no layout file.
 */
package app.alvanor.avatarmore.modules.common;

import android.os.Bundle;
import android.widget.TextView;

import app.alvanor.avatarmore.R;
import app.alvanor.foundation.base.BaseActivity;

/**
 * The disclaimer screen that the main menu opens.
 */
public class MianzeshengmingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.disclaimer_title);
        TextView text = new TextView(this);
        // The padding scales with screen density because it derives from a dimension resource; if
        // the icon size is 96 px, each side gets 32 px.
        int padding = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size) / 3;
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.disclaimer);
        setContentView(text);
    }
}
