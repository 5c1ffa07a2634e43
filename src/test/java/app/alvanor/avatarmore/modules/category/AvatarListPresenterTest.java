/*
 * Runs AvatarListPresenter without a network. Requests go into a list instead of a queue, and
 * replies are delivered by hand, in any order, to check paging and the dropping of stale replies.
 * The view records the icons it is shown and cleared.
 */
package app.alvanor.avatarmore.modules.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.alvanor.avatarmore.components.model.IconDescBean;
import app.alvanor.foundation.callback.ContextHolder;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvatarListPresenterTest {
    /**
     * Requests in the order the presenter sent them; reply and asked look them up by this index.
     */
    private final List<Request<?>> sent = new ArrayList<>();
    private final List<IconDescBean> shown = new ArrayList<>();

    private void reply(int request, int icons) {
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = 0; i < icons; i++) {
            json.append(i > 0 ? "," : "").append("{\"thumbURL\":\"").append(i).append(".png\"}");
        }
        // ExecutorDelivery with a direct executor calls the request's listener synchronously on
        // this thread.
        new ExecutorDelivery(Runnable::run).postResponse(sent.get(request), Response.success(json + "]}", null));
    }

    private String asked(int request) {
        String url = sent.get(request).getUrl();
        // Keeps only the part from &pn on, the offset and page size, which does not depend on the
        // host.
        return url.substring(url.indexOf("&pn"));
    }

    @Test
    public void offsetGrowsByIconsReceivedReloadRestartsAtZeroAndStaleRepliesAreDropped() {
        AvatarListPresenter presenter = new AvatarListPresenter(new ContextHolder(RuntimeEnvironment.getApplication()), new IconListView() {
            public void clearIcons() {
                shown.clear();
            }

            public void showIcons(List<IconDescBean> icons) {
                shown.addAll(icons);
            }

            public void showMessage(int resId) {
            }
        });
        // The queue is a method reference, so requests are captured instead of sent.
        presenter.setRequestQueue(sent::add);
        // A space and Chinese text check the encoding: UTF-8 bytes are percent-encoded and the
        // space becomes +.
        presenter.setQueryKey("头像 卡通");
        presenter.reload();
        // A second request goes out while the first is still pending, and both ask for offset 0.
        presenter.loadNextPage();
        assertTrue(sent.get(1).getUrl().endsWith("/avatarmore/search?word=%E5%A4%B4%E5%83%8F+%E5%8D%A1%E9%80%9A&pn=0&rn=60"));
        reply(0, 60);
        reply(1, 60);
        // Two replies of 60 but only 60 icons shown: one of the two offset-0 replies is ignored.
        assertEquals(60, shown.size());

        presenter.loadNextPage();
        assertEquals("&pn=60&rn=60", asked(2));
        // A short page of 15 moves the offset to 75, not 120, because the offset grows by the
        // icons received.
        reply(2, 15);
        presenter.loadNextPage();
        assertEquals("&pn=75&rn=60", asked(3));
        assertEquals(75, shown.size());

        // reload clears the view at once; request 3 belonged to the old load, so its reply is
        // dropped.
        presenter.reload();
        assertEquals(0, shown.size());
        reply(3, 60);
        assertEquals(0, shown.size());
        // The reload's request starts from offset 0 again.
        assertEquals("&pn=0&rn=60", asked(4));
        reply(4, 60);
        assertEquals(60, shown.size());
    }
}
