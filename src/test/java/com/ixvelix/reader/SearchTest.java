/*
 * Tests book search in two ways: through the home screen with its pagination, summary and error
 * texts, and directly through NovelRepository's callback API. Searches go to the novel source
 * server, which one test stops to force a failure and restarts in finally, so later tests still
 * have it. DownloadTest reuses the home and search helpers.
 */
package com.ixvelix.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvelix.reader.core.AppLogger;
import com.ixvelix.reader.core.model.SearchResult;
import com.ixvelix.reader.core.repo.NovelRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class SearchTest extends AppTest {
    /** The home screen of a freshly started main screen. */
    static View home() throws Exception {
        login();
        return MainActivityTest.screen(MainActivityTest.start()).requireView();
    }

    static void search(View home, String keyword, String summary) throws Exception {
        ((EditText) home.findViewById(R.id.edit_search)).setText(keyword);
        home.findViewById(R.id.btn_search).performClick();
        // Waits on the summary text because results arrive from another thread. A search that ends
        // with any other summary times out.
        waitFor(() -> text(home, R.id.text_result_summary).equals(summary));
    }

    @Test
    public void searchListsBothSourcesSevenAPage() throws Exception {
        View home = home();
        home.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入书名、作者或链接", ShadowToast.getTextOfLatestToast());

        // Results posted just before the screen goes onto the back stack show when it is back.
        MainActivity activity = (MainActivity) home.getContext();
        ((EditText) home.findViewById(R.id.edit_search)).setText("剑");
        home.findViewById(R.id.btn_search).performClick();
        // Polls the debug log for up to ten seconds until the search's entry shows the request has
        // started, then sleeps a little more so the answer can be posted before the screen is
        // left.
        for (int i = 0; i < 500 && !AppLogger.read(app()).contains("搜索 剑 @全部源"); i++) Thread.sleep(20);
        Thread.sleep(200);
        shadowOf(activity).clickMenuItem(R.id.action_tasks);
        MainActivityTest.screen(activity);
        // Back returns to a new home view, so the views are looked up again from the current
        // screen.
        activity.onBackPressed();
        home = MainActivityTest.screen(activity).requireView();
        RecyclerView list = home.findViewById(R.id.recycler_results);
        assertEquals(7, list.getAdapter().getItemCount());

        // With 8 results at seven a page there are two pages: 7 on the first and 1 on the second,
        // as the checks after next page show.
        search(home, "剑", "共找到 8 本");
        assertEquals("第 1 / 2 页", text(home, R.id.text_page));
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("青竹书院", text(list.getChildAt(0), R.id.text_source));
        home.findViewById(R.id.btn_next_page).performClick();
        idle();
        assertEquals("第 2 / 2 页", text(home, R.id.text_page));
        assertEquals("北境剑歌", text(list.getChildAt(0), R.id.text_title));
        assertEquals("墨香阁", text(list.getChildAt(0), R.id.text_source));
        // Next page is disabled on the last page.
        assertTrue(!home.findViewById(R.id.btn_next_page).isEnabled());
        home.findViewById(R.id.btn_prev_page).performClick();
        assertEquals("第 1 / 2 页", text(home, R.id.text_page));

        search(home, "没有这本书", "暂时没有找到相关结果");
        // A search with no results hides the whole pagination bar.
        assertEquals(View.GONE, home.findViewById(R.id.layout_pagination).getVisibility());

        sources.stop();
        try {
            search(home, "剑", "搜索失败，请先查看调试日志");
        } finally {
            // Restarted in finally so a failed assertion still leaves the source server running
            // for the tests after this one.
            sources.start(18081);
        }
    }

    private static Object find(String keyword, String source) throws Exception {
        // The future hands the callback's value to the test thread: a list on success or a message
        // string on error. get fails after ten seconds.
        CompletableFuture<Object> answer = new CompletableFuture<>();
        new NovelRepository(app()).searchBooks(keyword, source, new NovelRepository.SearchCallback() {
            @Override
            public void onSuccess(List<SearchResult> results) {
                answer.complete(results);
            }

            @Override
            public void onError(String message) {
                answer.complete(message);
            }
        });
        return answer.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void oneSourceALinkAndAFailure() throws Exception {
        List<?> one = (List<?>) find("云中客", "墨香阁");
        assertEquals(1, one.size());
        assertEquals("孤剑行", ((SearchResult) one.get(0)).title);
        assertEquals("墨香阁", ((SearchResult) one.get(0)).sourceName);

        // A book link given as the keyword returns that one book read from its page; chapterCount
        // is the string "2".
        SearchResult linked = (SearchResult) ((List<?>) find("http://127.0.0.1:18081/qingzhu/book/1", "全部源")).get(0);
        assertEquals("剑影江湖", linked.title);
        assertEquals("青竹书院", linked.sourceName);
        assertEquals("2", linked.chapterCount);

        // A link to book 99 is expected to fail with the search-failure text and 404, and to leave
        // an entry under the [search] tag.
        String error = (String) find("http://127.0.0.1:18081/qingzhu/book/99", "全部源");
        assertTrue(error, error.startsWith("搜索失败") && error.contains("404"));
        assertTrue(AppLogger.read(app()).contains("[search]"));
    }
}
