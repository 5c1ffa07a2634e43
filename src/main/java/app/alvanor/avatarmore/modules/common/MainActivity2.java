/*
 * Runs the app's main screen: a radio-button tab bar, a container that shows one of four tab
 * fragments, a banner ad area and an interstitial ad manager. Checking a tab goes through
 * selectTab to TabFragments, which records the chosen fragment in currentFragment and swaps it
 * into the container. pushFragment then animates from that recorded fragment to a new one. Every
 * lifecycle callback is forwarded to both ad managers, and feature and share click events from
 * EventBus reach InterstitialController on the main thread. Back first pops the fragment back
 * stack and otherwise needs a second press to exit.
 */
package app.alvanor.avatarmore.modules.common;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.components.ad.AdManager;
import app.alvanor.avatarmore.components.ad.InterstitialController;
import app.alvanor.avatarmore.components.events.FeatureClickEvent;
import app.alvanor.avatarmore.components.events.ShareClickEvent;
import app.alvanor.avatarmore.components.imagesave.ImageSaver;
import app.alvanor.avatarmore.modules.category.CategoryListFragment;
import app.alvanor.avatarmore.modules.favorite.FavoriteFragment;
import app.alvanor.avatarmore.modules.recommend.HomeViewFragment;
import app.alvanor.avatarmore.modules.search.SearchEntryFragment;
import app.alvanor.foundation.base.BaseActivity;
import app.alvanor.foundation.base.BaseFragment;
import app.alvanor.foundation.callback.PageNavigator;

import com.desarrollodroide.libraryfragmenttransactionextended.FragmentTransactionExtended;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity2 extends BaseActivity implements PageNavigator {
    public static final String TAG = "MainActivity2";
    private RadioGroup tabBar;
    private TabFragments tabs;
    /**
     * Set only by TabFragments.onTabSelected and read by pushFragment as the fragment to animate
     * away from; pushFragment itself does not change it, so it stays the last selected tab
     * fragment.
     */
    private BaseFragment currentFragment;
    private ViewGroup adContainer;
    private AdManager adController;
    /**
     * Written fully qualified because it is a different type from the imported AdManager used for
     * the banner.
     */
    private app.alvanor.ad.core.AdManager interstitialManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity2);
        tabBar = (RadioGroup) findViewById(R.id.tabBar1);
        tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectTab(checkedId);
            }
        });
        // The listener above calls selectTab, so tabs must exist before the first check below;
        // selectTab's null test only covers a check that fires earlier.
        tabs = new TabFragments();
        tabs.init(this);
        adContainer = (ViewGroup) findViewById(R.id.adViewContainer1);
        // On a fresh start, checking the recommend tab fires the listener and shows the home
        // fragment; on recreation this initial check is skipped.
        if (savedInstanceState == null) {
            tabBar.check(R.id.tab_recommend);
        }

        ImageSaver.init(this);
        InterstitialController.initAds(this);
        adController = new AdManager();
        adController.load(this, adContainer);
        adController.initialize();
        interstitialManager = InterstitialController.createInterstitial(this);
        // Registered here and unregistered in onDestroy, so the two click handlers below receive
        // events for the whole life of the activity.
        EventBus.getDefault().register(this);
        setupStatusBar();
    }

    private void setupStatusBar() {
        // On KitKat and later, the status bar is made translucent and a tint view paints it with a
        // fixed gray; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#505050"));
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Only the translucent-status bit is changed, and every other window flag is preserved;
        // true sets the bit and false clears it.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * ThreadMode.MAIN delivers on the main thread whatever thread posted, so the interstitial code
     * may touch UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FeatureClickEvent event) {
        InterstitialController.onFeatureClick(this, interstitialManager, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShareClickEvent event) {
        InterstitialController.onShareClick(this, interstitialManager, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        adController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adController.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        adController.onStart();
        InterstitialController.onActivityStart(this, interstitialManager);
    }

    /**
     * Here the ads are told before super.onStop, the reverse of onStart, where super runs first.
     */
    @Override
    public void onStop() {
        adController.onStop();
        InterstitialController.onActivityStop(this, interstitialManager);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        adController.onDestroy();
        InterstitialController.prepare();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only this menu item is handled here; every other item goes to the superclass.
        if (id == R.id.menu_mianzeshengming) {
            startActivity(new Intent(this, MianzeshengmingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fragment is replaced without being added to the back stack, so switching tabs leaves
     * nothing for onBackPressed to pop.
     */
    private void replaceFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.tabContainer1, fragment);
        transaction.commit();
    }

    /**
     * tabId is the checked RadioButton's view id (R.id.tab_*). Unknown ids are ignored.
     */
    public void selectTab(int tabId) {
        if (tabs != null) {
            tabs.onTabSelected(tabId);
        }
    }

    @Override
    public void pushFragment(BaseFragment fragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // Animated switch from the current tab fragment to the new one
        FragmentTransactionExtended ft = new FragmentTransactionExtended(this, transaction, this.currentFragment, fragment, R.id.tabContainer1);
        ft.addTransition(13);
        ft.commit();
    }

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime;

    @Override
    public void onBackPressed() {
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            handleBackPress();
        }
    }

    // Finishes only on a second back press within two seconds
    private void handleBackPress() {
        long current = System.currentTimeMillis();
        // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500
        // (difference 1500) finishes; a press at 12500 (difference 2500) shows the toast again. A
        // gap of exactly 2000 also finishes.
        if (current - exitTime > 2000) {
            Toast.makeText(this, R.string.exit_alert, Toast.LENGTH_SHORT).show();
            exitTime = current;
        } else {
            finish();
        }
    }

    @Override
    public void setTabBarVisible(boolean visible) {
        // isTabBarVisible reads this same visibility, so it follows the last value passed here.
        tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isTabBarVisible() {
        return tabBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Holds one instance of each tab fragment, created once in init, so returning to a tab reuses
     * the same fragment; init must run before onTabSelected or activity is null.
     */
    private static class TabFragments {
        private MainActivity2 activity;

        public void init(MainActivity2 activity) {
            this.activity = activity;
            homeFragment = new HomeViewFragment();
            categoryFragment = new CategoryListFragment();
            favoriteFragment = new FavoriteFragment();
            searchFragment = new SearchEntryFragment();
        }

        private BaseFragment homeFragment;
        private BaseFragment categoryFragment;
        private BaseFragment favoriteFragment;
        private BaseFragment searchFragment;

        public void onTabSelected(int tabId) {
            if (tabId == R.id.tab_recommend) {
                // currentFragment is set before the replace so that a later pushFragment animates
                // from the tab now on screen.
                this.activity.currentFragment = this.homeFragment;
                this.activity.replaceFragment(this.activity.currentFragment);
            } else if (tabId == R.id.tab_category) {
                this.activity.currentFragment = this.categoryFragment;
                this.activity.replaceFragment(this.categoryFragment);
            } else if (tabId == R.id.tab_favorite) {
                this.activity.currentFragment = this.favoriteFragment;
                this.activity.replaceFragment(this.favoriteFragment);
            } else if (tabId == R.id.tab_search) {
                this.activity.currentFragment = this.searchFragment;
                this.activity.replaceFragment(this.searchFragment);
            }
        }
    }
}
