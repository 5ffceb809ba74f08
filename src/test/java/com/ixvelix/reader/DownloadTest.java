package com.ixvelix.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvelix.reader.core.SessionManager;
import com.ixvelix.reader.core.download.DownloadTaskManager;
import com.ixvelix.reader.core.model.SearchResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

public class DownloadTest extends AppTest {
    private static String file(String title) throws Exception {
        return Files.readString(new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), title + ".txt").toPath());
    }

    /** The task list of a main screen, after a download of the book is started by the task manager. */
    private static RecyclerView taskList(SearchResult book) throws Exception {
        login();
        MainActivity activity = MainActivityTest.start();
        DownloadTaskManager.getInstance().enqueue(activity, book);
        return tasksScreen(activity);
    }

    private static RecyclerView tasksScreen(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_tasks);
        return MainActivityTest.screen(activity).requireView().findViewById(R.id.recycler_tasks);
    }

    /** The last row: the newest task. */
    private static View lastRow(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        return list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
    }

    static SearchResult book(String title, String path) {
        SearchResult book = new SearchResult();
        book.title = title;
        book.author = "云中客";
        book.sourceName = "青竹书院";
        book.bookUrl = "http://127.0.0.1:18081/qingzhu/book/" + path;
        return book;
    }

    @Test
    public void aSearchResultIsSavedAsTxtWithProgressOnTheTaskList() throws Exception {
        View home = SearchTest.home();
        SearchTest.search(home, "剑来风雪", "共找到 1 本");
        RecyclerView results = home.findViewById(R.id.recycler_results);
        results.getChildAt(0).findViewById(R.id.btn_download).performClick();
        assertEquals("已加入下载任务，右上角可以查看进度", ShadowToast.getTextOfLatestToast());
        RecyclerView tasks = tasksScreen((MainActivity) home.getContext());
        waitFor(() -> text(lastRow(tasks), R.id.text_task_progress).equals("100%"));
        assertTrue(text(lastRow(tasks), R.id.text_task_meta).startsWith("青竹书院 · 已完成："));
        assertFalse(lastRow(tasks).findViewById(R.id.btn_stop_task).isEnabled());
        assertEquals("剑来风雪\n作者：云中客\n\n第一章 小镇\n风雪落满小镇。\n\n第二章 旧剑\n墙上挂着一柄旧剑。\n\n"
                + "第三章 出门\n他背剑出了小镇。\n\n第四章 渡口\n江那边便是江湖。\n\n第五章 过江\n风雪停了。\n\n", file("剑来风雪"));
    }

    @Test
    public void oneThreadAndFourThreadsWriteTheSameFile() throws Exception {
        String[] files = new String[2];
        int[] threads = {1, 4};
        for (int i = 0; i < 2; i++) {
            new SessionManager(app()).setDownloadThreads(threads[i]);
            AtomicReference<DownloadTaskManager.TaskSnapshot> last = new AtomicReference<>();
            DownloadTaskManager.Listener listener = list -> last.set(list.get(list.size() - 1));
            DownloadTaskManager.getInstance().enqueue(app(), book("剑来风雪", "0"));
            DownloadTaskManager.getInstance().addListener(listener);
            waitFor(() -> !last.get().active);
            DownloadTaskManager.getInstance().removeListener(listener);
            assertEquals(100, last.get().progress);
            files[i] = file("剑来风雪");
            new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "剑来风雪.txt").delete();
        }
        assertEquals(files[0], files[1]);
    }

    @Test
    public void theStopButtonStopsARunningTask() throws Exception {
        // A source that takes the connection and never answers keeps the task running.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            SearchResult book = book("沉默之书", "0");
            book.bookUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/book/0";
            RecyclerView tasks = taskList(book);
            View row = lastRow(tasks);
            assertEquals("青竹书院 · 等待中", text(row, R.id.text_task_meta));
            row.findViewById(R.id.btn_stop_task).performClick();
            idle();
            assertEquals("青竹书院 · 已停止", text(lastRow(tasks), R.id.text_task_meta));
            assertFalse(lastRow(tasks).findViewById(R.id.btn_stop_task).isEnabled());
        }
    }

    @Test
    public void aMissingChapterFailsTheTaskWithTheReason() throws Exception {
        RecyclerView tasks = taskList(book("残卷", "4"));
        waitFor(() -> text(lastRow(tasks), R.id.text_task_meta).contains("失败"));
        assertTrue(text(lastRow(tasks), R.id.text_task_meta).contains("HTTP 404"));
        assertFalse(lastRow(tasks).findViewById(R.id.btn_stop_task).isEnabled());
    }
}
