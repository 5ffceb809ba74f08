/*
 * Talks to the novel sources directly rather than to the backend, with one blocking HTTP GET per
 * page and Gson for the JSON. searchBooks runs search on a new thread and reports through the
 * callback. loadChapters and loadChapterText run on the caller's thread, as DownloadTaskManager
 * does from its pool. Source names and base URLs come from two resource arrays that are matched by
 * index.
 */
package com.ixvelix.reader.core.repo;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ixvelix.reader.R;
import com.ixvelix.reader.core.AppLogger;
import com.ixvelix.reader.core.model.SearchResult;
import com.ixvelix.reader.core.network.BackendClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Searches the novel sources listed in the app's resources and reads books' chapters from them.
 * A source answers JSON: {@code /search?q=} a list of books, a book's page its details and
 * chapters, a chapter's page its title and content.
 */
public class NovelRepository {
    /**
     * A source name that selects every source in search.
     */
    public static final String ALL_SOURCES = "全部源";

    public interface SearchCallback {
        void onSuccess(List<SearchResult> results);

        void onError(String message);
    }

    /** One entry of a book's chapter list. */
    public static class Chapter {
        public String title;
        public String url;
    }

    private static class ChapterPage {
        String content;
    }

    private final Context context;
    private final String[] sourceNames;
    private final String[] sourceUrls;
    private final Gson gson = new Gson();

    public NovelRepository(Context context) {
        this.context = context.getApplicationContext();
        // The i-th name belongs to the i-th URL; both arrays are read once per repository.
        sourceNames = context.getResources().getStringArray(R.array.source_names);
        sourceUrls = context.getResources().getStringArray(R.array.source_urls);
    }

    /** Searches off the main thread; the callback runs on that worker thread. */
    public void searchBooks(String keyword, String sourceName, SearchCallback callback) {
        new Thread(() -> {
            try {
                List<SearchResult> results = search(keyword, sourceName);
                AppLogger.log(context, "search", "搜索 " + keyword + " @" + sourceName + ": " + results.size() + " 本");
                callback.onSuccess(results);
            } catch (Exception e) {
                AppLogger.logException(context, "search", e);
                callback.onError("搜索失败：" + e.getMessage());
            }
        }).start();
    }

    private List<SearchResult> search(String keyword, String sourceName) throws IOException {
        List<SearchResult> results = new ArrayList<>();
        // A link is a book's page: it gives that one book.
        if (keyword.startsWith("http://") || keyword.startsWith("https://")) {
            SearchResult book = gson.fromJson(fetch(keyword), SearchResult.class);
            book.bookUrl = keyword;
            book.sourceName = "";
            // The source is the one whose base URL plus "/" begins the link. If several match, the
            // last one wins; if none matches, the name stays empty.
            for (int i = 0; i < sourceUrls.length; i++) {
                if (keyword.startsWith(sourceUrls[i] + "/")) book.sourceName = sourceNames[i];
            }
            results.add(book);
            return results;
        }
        for (int i = 0; i < sourceNames.length; i++) {
            // ALL_SOURCES takes every source, and any other name takes only the sources with that
            // exact name, so an unknown name gives an empty list.
            if (!ALL_SOURCES.equals(sourceName) && !sourceNames[i].equals(sourceName)) continue;
            // For example, the keyword "a b" becomes "?q=a+b".
            String url = sourceUrls[i] + "/search?q=" + URLEncoder.encode(keyword, "UTF-8");
            // Sources are searched one after another. A failure in any of them throws out of
            // search, and searchBooks then reports only the error.
            for (SearchResult book : gson.fromJson(fetch(url), SearchResult[].class)) {
                book.sourceName = sourceNames[i];
                results.add(book);
            }
        }
        return results;
    }

    /** The book's chapters in the book's order. Blocking. */
    public List<Chapter> loadChapters(String bookUrl) throws IOException {
        // Only the page's "chapters" array is read, and the returned list is fixed-size, backed by
        // the array.
        return Arrays.asList(gson.fromJson(JsonParser.parseString(fetch(bookUrl)).getAsJsonObject().get("chapters"), Chapter[].class));
    }

    /** A chapter's text. Blocking. */
    public String loadChapterText(Chapter chapter) throws IOException {
        // Only the "content" field of a chapter page is kept.
        return gson.fromJson(fetch(chapter.url), ChapterPage.class).content;
    }

    private String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // Any status other than 200 fails, with the code and URL in the message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            return BackendClient.readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
