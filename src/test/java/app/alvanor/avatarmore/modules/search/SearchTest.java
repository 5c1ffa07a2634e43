package app.alvanor.avatarmore.modules.search;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import app.alvanor.avatarmore.AppTestSupport;
import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.modules.common.MainActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchActionOpensIconListForTrimmedWord() throws Exception {
        ActivityController<MainActivity2> c = AppTestSupport.launch();
        MainActivity2 main = c.get();
        main.findViewById(R.id.tab_search).performClick();
        AppTestSupport.idle();
        EditText input = main.findViewById(R.id.etSearch);
        input.setText("  头像 火影 ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.idle();

        assertEquals("头像 火影", ((TextView) main.findViewById(R.id.titleview_text)).getText().toString());
        GridView grid = AppTestSupport.grid(main);
        AppTestSupport.waitFor(() -> grid.getCount() == 8);
        c.pause().stop().destroy();
    }
}
