/*
 * Launches through the splash and checks the main screen's first state. The home fragment fills
 * the tab container, each of the four tab buttons is visible with its label, and the ad container
 * holds exactly one AdView.
 */
package app.alvanor.avatarmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import app.alvanor.avatarmore.modules.common.MainActivity2;
import app.alvanor.avatarmore.modules.recommend.HomeViewFragment;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensMainScreenWithRecommendTabTabButtonsAndBanner() throws Exception {
        MainActivity2 main = AppTestSupport.launch().get();

        // findFragmentById returns the fragment now in that container, so this checks which tab
        // opens first.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.tabContainer1) instanceof HomeViewFragment);
        int[] tabs = {R.id.tab_recommend, R.id.tab_category, R.id.tab_favorite, R.id.tab_search};
        // words[i] is the label expected on tabs[i], so the two arrays must stay in the same
        // order.
        int[] words = {R.string.tab_recommend, R.string.tab_category, R.string.tab_favorite, R.string.tab_search};
        for (int i = 0; i < tabs.length; i++) {
            RadioButton button = main.findViewById(tabs[i]);
            assertEquals(main.getString(words[i]), button.getText().toString());
            assertEquals(View.VISIBLE, button.getVisibility());
        }
        ViewGroup adContainer = main.findViewById(R.id.adViewContainer1);
        // A banner added more than once would fail this exact count.
        assertEquals(1, adContainer.getChildCount());
        assertTrue(adContainer.getChildAt(0) instanceof AdView);
    }
}
