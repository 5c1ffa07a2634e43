/*
 * Shows one avatar at full size, with share, save, favorite and previous/next navigation. onStart
 * reads the bean and position from the arguments and calls showIcon, which records them, loads the
 * thumbnail through Volley's ImageLoader and refreshes the favorite button text. The previous and
 * next buttons post a QueryOrderEvent for the neighbouring position, and HomeViewFragment answers
 * with a QueryOrderResultEvent. That answer slides the current image out and then shows the new
 * bean. Saving runs SaveAvatarTask, which calls back into downloadBitmap from its background step
 * and into onSaveSuccess afterwards. The tab bar is hidden from onStart until onStop, then put
 * back as it was.
 */
package app.alvanor.avatarmore.modules.recommend;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.components.events.FeatureClickEvent;
import app.alvanor.avatarmore.components.events.QueryOrderEvent;
import app.alvanor.avatarmore.components.events.QueryOrderResultEvent;
import app.alvanor.avatarmore.components.events.ShareClickEvent;
import app.alvanor.avatarmore.components.model.IconDescBean;
import app.alvanor.avatarmore.modules.favorite.FavoriteManager;
import app.alvanor.foundation.analytics.UmengAnalytics;
import app.alvanor.foundation.base.ChildTabFragment;
import app.alvanor.foundation.httplib.RequestHelper;
import app.alvanor.foundation.util.BitmapBlur;
import app.alvanor.foundation.util.ScreenUtils;
import app.alvanor.foundation.util.ShareHelper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AvatarDetailFragment extends ChildTabFragment {
    private static final String TAG = "AvatarDetailFragment";

    private IconDescBean iconBean;
    private ImageView avatarImage;
    private View sendButton;
    private View downloadButton;
    private Button favoriteButton;
    private FavoriteManager favoriteStore;
    private View rootView;
    /**
     * Captured in onStart before the bar is hidden, so onStop restores the container's earlier
     * state rather than forcing the bar visible.
     */
    private boolean tabBarWasVisible;
    private String fromSource;
    private int iconPosition;
    /**
     * Stays -1 until showIcon accepts a bean. Incoming result events are compared with it to
     * decide whether to animate.
     */
    private int currentPosition = -1;
    private GestureDetector gestureDetector;
    private ProgressBar progressBar;
    private View prevButton;
    private View nextButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept. When the fragment's view is recreated, the same tree
        // is returned, and listeners and favoriteStore are not set up again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.avatar_detail_fragment, null);

            avatarImage = (ImageView) rootView.findViewById(R.id.imageView1);

            sendButton = rootView.findViewById(R.id.btnSend);
            sendButton.setOnClickListener(shareClickListener);

            downloadButton = rootView.findViewById(R.id.btnDownloadNow);
            downloadButton.setOnClickListener(downloadClickListener);

            favoriteButton = (Button) rootView.findViewById(R.id.btnFavorite);
            favoriteButton.setOnClickListener(favoriteClickListener);

            progressBar = (ProgressBar) rootView.findViewById(R.id.prgressbar1);

            gestureDetector = new GestureDetector(getActivity(), gestureListener);
            // Touches on the parent container go to gestureDetector. Returning true claims every
            // event, so the detector receives the whole down/move/up sequence that onFling needs.
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (gestureDetector == null) {
                        return false;
                    }
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });

            rootView.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getFragmentManager().popBackStack();
                }
            });

            prevButton = rootView.findViewById(R.id.btn_up);
            prevButton.setOnClickListener(navigationClickListener);

            nextButton = rootView.findViewById(R.id.btn_down);
            nextButton.setOnClickListener(navigationClickListener);

            favoriteStore = new FavoriteManager();

        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, not just while the view is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. It drops events while detached, events with no icon, and events
     * with a negative position. An event for the position already shown is ignored, so a repeated
     * reply does not restart the slide.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(QueryOrderResultEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (event == null) {
            return;
        }
        if (event.getIcon() == null) {
            return;
        }
        if (event.getPosition() < 0) {
            return;
        }
        if (this.currentPosition != event.getPosition()) {
            animateToPosition(this.currentPosition, event);
        }
    }

    /**
     * Direction comes from comparing positions: going from 3 to 4 (or from -1 to 0) uses
     * slide_to_up, and going from 4 to 3 uses slide_to_down. currentPosition is only updated in
     * onAnimationEnd through showIcon. A second event arriving mid-slide is therefore still
     * compared with the old position.
     */
    private void animateToPosition(int fromPosition, final QueryOrderResultEvent event) {
        if (fromPosition == event.getPosition()) {
            return;
        }
        Log.d(TAG, String.format("onCurrentPostionChange: from %s to %s", fromPosition, event.getPosition()));

        int resId = fromPosition < event.getPosition() ? R.anim.slide_to_up : R.anim.slide_to_down;
        Animation slide = AnimationUtils.loadAnimation(getActivity(), resId);

        slide.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // The old image stays visible for the whole slide. It is cleared only when the
                // animation ends, just before the next load starts.
                clearImage();

                showIcon(event.getIcon(), event.getPosition());
            }
        });

        avatarImage.startAnimation(slide);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A null tab container means the fragment is not hosted in tabs, so the bar is left alone.
        if (getTabContainer() != null) {
            tabBarWasVisible = getTabContainer().isTabBarVisible();
            getTabContainer().setTabBarVisible(false);
        }

        Bundle bundle = getArguments();
        // Arguments must have been set (HomeViewFragment does so). A missing "from" becomes "" and
        // a missing position becomes 0.
        IconDescBean iconBean = (IconDescBean) bundle.getSerializable("iconBean");
        fromSource = bundle.getString("from", "");
        iconPosition = bundle.getInt("icon_position", 0);
        // This runs on every onStart, so coming back to the fragment shows the bean from the
        // arguments again, not the last one reached by navigation.
        showIcon(iconBean, iconPosition);
    }

    /**
     * A null bean or a negative position leaves all state unchanged. Otherwise iconBean is
     * assigned before loadThumbnail, because the loader reads this.iconBean.thumbURL.
     */
    private void showIcon(IconDescBean iconBean, int iconPosition) {

        if (iconBean == null) {
            return;
        }

        if (iconPosition < 0) {
            return;
        }

        this.iconBean = iconBean;
        this.currentPosition = iconPosition;

        loadThumbnail();

        Log.d(TAG, "showImageBean: currentPostion=" + currentPosition);

        updateFavoriteButton();

    }

    View.OnClickListener navigationClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (v == prevButton) {
                UmengAnalytics.onEvent(getActivity(), "user_click_previous");
                // At position 0 nothing is posted. Next has no upper bound here; the
                // QueryOrderEvent subscriber decides whether that position exists.
                if (currentPosition == 0) {
                    return;
                }
                EventBus.getDefault().post(new QueryOrderEvent(currentPosition - 1));
                return;
            }

            if (v == nextButton) {
                UmengAnalytics.onEvent(getActivity(), "user_click_next");

                EventBus.getDefault().post(new QueryOrderEvent(currentPosition + 1));
                return;
            }
        }
    };

    private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (iconBean != null) {
                // The analytics event is chosen from the state before toggling. The button text is
                // then re-read from the store.
                if (favoriteStore.isFavorite(iconBean)) {
                    UmengAnalytics.onEvent(getActivity(), "unfavorite");
                } else {
                    UmengAnalytics.onEvent(getActivity(), "favorite");
                }
                favoriteStore.toggleFavorite(iconBean);
                updateFavoriteButton();
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();

        if (getTabContainer() != null) {
            getTabContainer().setTabBarVisible(tabBarWasVisible);
        }
    }

    /**
     * The label names the action available: do_dislike when the icon is already a favorite,
     * do_like otherwise.
     */
    private void updateFavoriteButton() {
        boolean isExist = favoriteStore.isFavorite(iconBean);
        Log.d(TAG, "showFavoriteButtonText: isExist=" + isExist);
        if (isExist) {
            favoriteButton.setText(R.string.do_dislike);
            Log.d(TAG, "setText:" + getString(R.string.do_dislike));
        } else {
            favoriteButton.setText(R.string.do_like);
            Log.d(TAG, "setText:" + getString(R.string.do_like));
        }
    }


    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public void onShowPress(MotionEvent e) {

        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {

        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only a rightward swipe counts: end x minus start x must exceed 120 px, and the
            // horizontal speed must exceed 200 px/s in either direction. For example, x going from
            // 50 to 200 at 800 px/s gives 150 > 120, so it goes back. A leftward swipe gives a
            // negative difference and is ignored.
            if ((e2.getX() - e1.getX() > 120 ) && Math.abs(velocityX) > 200) {
                if (getActivity() == null) {
                    return false;
                }

                getActivity().onBackPressed();
                return true;
            }
            return false;
        }
    };

    /**
     * Volley's ImageLoader calls onResponse immediately with a null bitmap when the image is not
     * cached. showBitmap ignores that null, so the progress bar stays until the real bitmap or an
     * error arrives.
     */
    private void loadThumbnail() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);

            progressBar.bringToFront();
        }
        ImageLoader imageLoader = RequestHelper.getImageLoader();
        imageLoader.get(iconBean.thumbURL, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                showBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Posted: a request made while Volley delivers this error joins the batch being delivered.
                avatarImage.post(new Runnable() {
                    @Override
                    public void run() {
                        // This is the single retry. A second error goes to the message below with
                        // no further attempt.
                        RequestHelper.getImageLoader().get(iconBean.thumbURL, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                showBitmap(response.getBitmap());
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                showMessage(R.string.load_image_failure);
                                // The progress bar is hidden only on the final failure. After the
                                // first error it keeps showing during the retry.
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Skipped when detached or before the view exists. A null bitmap keeps the current image,
     * background and progress bar.
     */
    private void showBitmap(Bitmap b) {

        if (getActivity() == null || rootView == null) {
            return;
        }

        if (b != null) {
            avatarImage.setImageBitmap(b);
        }

        if (progressBar != null && b != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        // Called even for a null bitmap; updateBackground returns at once in that case.
        updateBackground(b);
    }

    private void clearImage() {
        if (getActivity() == null) {
            return;
        }

        // On the main thread, which is where onAnimationEnd calls this, runOnUiThread runs the
        // action immediately. The image is therefore empty before showIcon starts the next load.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (avatarImage == null) {
                    return;
                }

                avatarImage.setImageBitmap(null);
            }
        });
    }

    private void updateBackground(Bitmap b) {
        if (b == null) {
            return;
        }

        try {
            // The result is expected to hold width and height; any other length skips the
            // background.
            int sizes[] = ScreenUtils.getScreenSize(getActivity());
            if (sizes.length != 2) {
                return;
            }

            // extractThumbnail centre-crops and scales the avatar to the screen's width and height
            // before it is blurred.
            Bitmap temp = ThumbnailUtils.extractThumbnail(b, sizes[0], sizes[1]);
            if (temp == null) {
                return;
            }

            // blur the screen-sized thumbnail and use it as the page background
            Bitmap blurredBitmap = BitmapBlur.blurScaled(temp, 20, 20);
            temp.recycle();

            if (rootView != null) {
                rootView.setBackground(new BitmapDrawable(getActivity().getResources(), blurredBitmap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a thumbnail URL, which is appended to the share_desc text. ShareClickEvent is posted
     * once the share is launched, whether or not the user completes it.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (iconBean == null || iconBean.thumbURL == null) {
                return;
            }

            final String url = iconBean.thumbURL;

            ShareHelper.share(getActivity(), getString(R.string.send), getString(R.string.share), getString(R.string.share_desc) + url);

            // 发出分享的事件
            EventBus.getDefault().post(new ShareClickEvent());

            // The same thumbnail URL used in the share text is reported under the "img" key.
            Map<String, String> params = new HashMap<>();
            params.put("img", url);
            UmengAnalytics.onEventWithParams(getActivity(), "send_to_friend", params);
        }
    };

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (iconBean == null) {
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put("img", iconBean.thumbURL);

            UmengAnalytics.onEventWithParams(getActivity(), "download_icon", params);

            // The bitmap currently on screen is reused when there is one. If the view has no
            // drawable, null is passed and SaveAvatarTask downloads the image itself.
            Bitmap bitmap = avatarImage.getDrawable() == null ? null : ((BitmapDrawable) avatarImage.getDrawable()).getBitmap();
            new SaveAvatarTask(AvatarDetailFragment.this, bitmap, iconBean.thumbURL).execute();
        }
    };

    /**
     * Blocks the calling thread until the request completes, so it must not run on the thread
     * Volley delivers to. SaveAvatarTask calls it from its background step. Returns null if the
     * wait is interrupted or the request fails.
     */
    Bitmap downloadBitmap(String url) {
        Log.d(TAG, "## 准备发起下载请求," + url);

        RequestFuture<Bitmap> future = RequestFuture.newFuture();
        // The future serves as both the success and the error listener. Max width and height of 0
        // ask Volley for the image at full size.
        addRequest(new ImageRequest(url, future, 0, 0, Bitmap.Config.ARGB_8888, future));
        try {
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A successful save also marks the icon as a favorite, then tells other listeners through
     * FeatureClickEvent.
     */
    void onSaveSuccess() {
        showMessage(R.string.save_success);
        favoriteStore.addFavorite(iconBean);
        updateFavoriteButton();

        // 发出保存成功的事件
        EventBus.getDefault().post(new FeatureClickEvent());
    }
}
