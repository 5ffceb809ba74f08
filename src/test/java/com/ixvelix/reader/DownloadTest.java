/*
 * Tests the download task manager from start to finish. A book on the novel source server is
 * enqueued, the tasks screen is opened from the toolbar menu, and each test polls the newest row's
 * progress and status until the task ends. Files are written as title.txt in the app's external
 * Downloads directory, so tests that download the same title delete or overwrite one file. The
 * cases cover a full save with the exact text, equal output from one and four threads, stopping a
 * task whose source never answers, and a failure on a missing chapter.
 */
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

public class DownloadTest extends AppTest {
    private static File file(String title) {
        return new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), title + ".txt");
    }

    /**
     * Builds the result by hand with only the fields a download uses. path is the book id that
     * goes after /qingzhu/book/ on the source server on port 18081.
     */
    static SearchResult book(String title, String path) {
        SearchResult book = new SearchResult();
        book.title = title;
        book.author = "云中客";
        book.sourceName = "青竹书院";
        book.bookUrl = "http://127.0.0.1:18081/qingzhu/book/" + path;
        return book;
    }

    private static RecyclerView tasksScreen(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_tasks);
        return MainActivityTest.screen(activity).requireView().findViewById(R.id.recycler_tasks);
    }

    /** The task list after the task manager is given the book. */
    private static RecyclerView download(SearchResult book) throws Exception {
        login();
        MainActivity activity = MainActivityTest.start();
        // The manager is a singleton, so tasks from earlier tests stay on the list. That is why
        // the helpers below read the last row and never the first.
        DownloadTaskManager.getInstance().enqueue(activity, book);
        return tasksScreen(activity);
    }

    /** The row of the newest task. */
    private static View lastRow(RecyclerView list) {
        // The newest task is last. Scrolling and then idling lays that row out, because
        // findViewByPosition returns null for a position that has not been laid out.
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        idle();
        return list.getLayoutManager().findViewByPosition(last);
    }

    private static String status(RecyclerView list) {
        return text(lastRow(list), R.id.text_task_meta);
    }

    @Test
    public void aSearchResultIsSavedAsTxtWithProgressOnTheTaskList() throws Exception {
        View home = SearchTest.home();
        SearchTest.search(home, "剑来风雪", "共找到 1 本");
        ((RecyclerView) home.findViewById(R.id.recycler_results)).getChildAt(0).findViewById(R.id.btn_download).performClick();
        assertEquals("已加入下载任务，右上角可以查看进度", ShadowToast.getTextOfLatestToast());
        RecyclerView tasks = tasksScreen((MainActivity) home.getContext());
        // The wait ends only when the row shows both 100% and the finished status, so a row that
        // reaches 100% before its status changes does not end it early.
        waitFor(() -> text(lastRow(tasks), R.id.text_task_progress).equals("100%") && status(tasks).contains("已完成"));
        assertTrue(status(tasks).startsWith("青竹书院 · 已完成："));
        assertFalse(lastRow(tasks).findViewById(R.id.btn_stop_task).isEnabled());
        // The expected layout is a title line, an author line and a blank line, then for each of
        // the five chapters its heading, its text and a blank line.
        assertEquals("剑来风雪\n作者：云中客\n\n第一章 小镇\n风雪落满小镇。\n\n第二章 旧剑\n墙上挂着一柄旧剑。\n\n"
                + "第三章 出门\n他背剑出了小镇。\n\n第四章 渡口\n江那边便是江湖。\n\n第五章 过江\n风雪停了。\n\n",
                Files.readString(file("剑来风雪").toPath()));
    }

    @Test
    public void oneThreadAndFourThreadsWriteTheSameFile() throws Exception {
        String[] files = new String[2];
        for (int i = 0; i < 2; i++) {
            file("剑来风雪").delete();
            // Pass 0 sets 1 thread and pass 1 sets 1 + 3 = 4 threads. The file is deleted first,
            // so each pass reads only what its own run wrote.
            new SessionManager(app()).setDownloadThreads(1 + 3 * i);
            RecyclerView tasks = download(book("剑来风雪", "0"));
            waitFor(() -> status(tasks).contains("已完成"));
            files[i] = Files.readString(file("剑来风雪").toPath());
        }
        // Equal files mean that splitting chapters over four threads still writes them in order.
        assertEquals(files[0], files[1]);
    }

    @Test
    public void theStopButtonStopsARunningTask() throws Exception {
        // A source that takes the connection and never answers keeps the task running.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Port 0 picks a free port. Connections wait in the backlog of 5 and are never read,
            // so the task's first request gets no reply, and try-with-resources closes the socket
            // at the end.
            SearchResult book = book("沉默之书", "0");
            book.bookUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/book/0";
            RecyclerView tasks = download(book);
            // This is checked at once, with no wait, because the task cannot get past waiting
            // while its first request hangs.
            assertEquals("青竹书院 · 等待中", status(tasks));
            lastRow(tasks).findViewById(R.id.btn_stop_task).performClick();
            idle();
            assertEquals("青竹书院 · 已停止", status(tasks));
            assertFalse(lastRow(tasks).findViewById(R.id.btn_stop_task).isEnabled());
            // An update from another thread that comes just before the screen is left.
            Thread update = new Thread(() -> DownloadTaskManager.getInstance().enqueue(app(), book));
            update.start();
            // join makes the enqueue from the other thread finish before the screen is changed
            // below. The test passes if leaving the screen then throws nothing.
            update.join();
            MainActivityTest.open((MainActivity) tasks.getContext(), R.id.nav_home);
        }
    }

    @Test
    public void aMissingChapterFailsTheTaskWithTheReason() throws Exception {
        // The test expects book 4 to end in a failure whose status names HTTP 404, with the stop
        // button disabled as for a finished task.
        RecyclerView tasks = download(book("残卷", "4"));
        waitFor(() -> status(tasks).contains("失败"));
        assertTrue(status(tasks).contains("HTTP 404"));
        assertFalse(lastRow(tasks).findViewById(R.id.btn_stop_task).isEnabled());
    }
}
