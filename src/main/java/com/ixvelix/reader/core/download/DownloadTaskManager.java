/*
 * Runs book downloads in the background from one process-wide instance. enqueue adds a task and
 * starts its thread; run fetches the chapter list, fetches the chapters in parallel on a fixed
 * pool, joins them into one TXT file and reports each step through update. Task fields are only
 * touched under the manager's lock, and every change is pushed to every listener as a fresh list
 * of snapshots. Once a task is inactive, update refuses changes, so a late chapter or error cannot
 * overwrite a stop.
 */
package com.ixvelix.reader.core.download;

import android.content.Context;
import android.os.Environment;

import com.ixvelix.reader.core.AppLogger;
import com.ixvelix.reader.core.SessionManager;
import com.ixvelix.reader.core.model.SearchResult;
import com.ixvelix.reader.core.repo.NovelRepository;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads books as TXT files, each task on its own thread with a pool of as many chapter threads
 * as the settings say. Listeners get the whole task list on every change, mostly off the main thread.
 */
public class DownloadTaskManager {
    /**
     * Called on whichever thread made the change, with the manager's lock held, so a slow listener
     * stalls every download.
     */
    public interface Listener {
        void onTasksChanged(List<TaskSnapshot> tasks);
    }

    /** A task as it stands at one moment. */
    public static class TaskSnapshot {
        public final long id;
        public final String title;
        public final String source;
        public final String status;
        public final int progress;
        public final boolean active;

        TaskSnapshot(Task task) {
            id = task.id;
            title = task.book.title;
            source = task.book.sourceName;
            status = task.status;
            progress = task.progress;
            active = task.active;
        }
    }

    private static class Task {
        final long id;
        final Context context;
        final SearchResult book;
        /**
         * Shown until the chapter list arrives; status and progress change only in update and
         * cancel.
         */
        String status = "等待中";
        int progress;
        boolean active = true;
        Thread thread;

        Task(long id, Context context, SearchResult book) {
            this.id = id;
            this.context = context;
            this.book = book;
        }
    }

    private static final DownloadTaskManager INSTANCE = new DownloadTaskManager();

    private final List<Task> tasks = new ArrayList<>();
    /**
     * Copy-on-write, so a listener may remove itself while it is being notified.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private long nextId = 1;

    public static DownloadTaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
        // A new listener gets the current list at once, before any later change.
        listener.onTasksChanged(snapshot());
    }

    /** Under the lock too, so that a listener is not called once this returns. */
    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public synchronized void enqueue(Context context, SearchResult book) {
        Task task = new Task(nextId++, context.getApplicationContext(), book);
        tasks.add(task);
        AppLogger.log(task.context, "download", "加入下载任务 #" + task.id + ": " + book.title);
        notifyListeners();
        // The thread is stored before it starts and under the lock, so cancel always finds it set.
        task.thread = new Thread(() -> run(task));
        task.thread.start();
    }

    /** Stops an active task at once; its chapter threads are interrupted. */
    public synchronized void cancel(long taskId) {
        for (Task task : tasks) {
            if (task.id == taskId && task.active) {
                task.active = false;
                task.status = "已停止";
                // Interrupting the task thread ends its wait in invokeAll, which cancels the
                // chapter jobs; the finally block in run then interrupts the pool. Active is
                // cleared first, so the InterruptedException that run catches is not reported as a
                // failure.
                task.thread.interrupt();
                AppLogger.log(task.context, "download", "停止下载任务 #" + taskId);
                notifyListeners();
            }
        }
    }

    private void run(Task task) {
        Context context = task.context;
        NovelRepository repository = new NovelRepository(context);
        // Each task gets its own pool, sized from the setting when the task starts; a later change
        // of the setting affects only new tasks.
        ExecutorService pool = Executors.newFixedThreadPool(new SessionManager(context).getDownloadThreads());
        try {
            List<NovelRepository.Chapter> chapters = repository.loadChapters(task.book.bookUrl);
            update(task, "下载中", 0, true);
            String[] texts = new String[chapters.size()];
            AtomicInteger done = new AtomicInteger();
            List<Callable<Void>> jobs = new ArrayList<>();
            for (int i = 0; i < texts.length; i++) {
                int index = i;
                jobs.add(() -> {
                    texts[index] = repository.loadChapterText(chapters.get(index));
                    // The counter counts finished chapters across all threads. With 20 chapters,
                    // the 7th to finish reports 7 * 100 / 20 = 35. Integer division rounds down,
                    // so 1 of 3 gives 33.
                    update(task, "下载中", done.incrementAndGet() * 100 / texts.length, true);
                    return null;
                });
            }
            for (Future<Void> future : pool.invokeAll(jobs)) {
                // invokeAll has already waited for every job; get rethrows the first failed
                // chapter, in chapter order, as an ExecutionException.
                future.get();
            }
            File file = write(context, task.book, chapters, texts);
            update(task, "已完成：" + file.getAbsolutePath(), 100, false);
            AppLogger.log(context, "download", "下载完成 #" + task.id + ": " + file.getAbsolutePath());
        } catch (Exception e) {
            // Unwraps a chapter's failure so that its own message is shown; a progress of -1 keeps
            // the last percentage.
            Throwable cause = e instanceof ExecutionException ? e.getCause() : e;
            // False here means the task was already stopped, so the exception comes from the stop
            // and is not logged.
            if (update(task, "失败：" + cause.getMessage(), -1, false)) {
                AppLogger.logException(context, "download", cause);
            }
        } finally {
            pool.shutdownNow();
        }
    }

    /** Changes an active task; false when it was stopped already. A progress below 0 keeps it. */
    private synchronized boolean update(Task task, String status, int progress, boolean active) {
        if (!task.active) return false;
        task.status = status;
        if (progress >= 0) task.progress = progress;
        task.active = active;
        notifyListeners();
        return true;
    }

    private File write(Context context, SearchResult book, List<NovelRepository.Chapter> chapters, String[] texts) throws Exception {
        // The file holds the title, an author line and a blank line, then each chapter's title and
        // text followed by a blank line, in chapter-list order.
        StringBuilder text = new StringBuilder(book.title).append("\n作者：").append(book.author).append("\n\n");
        for (int i = 0; i < texts.length; i++) {
            text.append(chapters.get(i).title).append("\n").append(texts[i]).append("\n\n");
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        // Characters not allowed in file names become underscores, so "A/B?" is saved as
        // "A_B_.txt". Files.write replaces an existing file of that name.
        File file = new File(dir, book.title.replaceAll("[\\\\/:*?\"<>|]", "_") + ".txt");
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private synchronized List<TaskSnapshot> snapshot() {
        List<TaskSnapshot> list = new ArrayList<>();
        for (Task task : tasks) list.add(new TaskSnapshot(task));
        return list;
    }

    /** Under the lock, so that every listener gets the lists in the order they were taken. */
    private synchronized void notifyListeners() {
        List<TaskSnapshot> list = snapshot();
        for (Listener listener : listeners) listener.onTasksChanged(list);
    }
}
