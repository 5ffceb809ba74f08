package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the novel sites that the app searches and downloads from, which can't be had here.
 * Loopback only. Serves the books of a JSON file ({source: [book, ...]}), each source under its own
 * path: /SOURCE/search?q=KEYWORD (books whose title or author holds the keyword), /SOURCE/book/N
 * (a book's details and chapter list), /SOURCE/book/N/C (a chapter's title and content; 404 for a
 * chapter whose text the book lacks).
 */
public class NovelSourceServer extends JsonServer {
    static class Book {
        String title;
        String author;
        String intro;
        String status;
        List<Chapter> chapters;
    }

    static class Chapter {
        String title;
        String content;
    }

    private final Map<String, List<Book>> sources;

    public NovelSourceServer(Path books) throws IOException {
        sources = new Gson().fromJson(Files.readString(books), new TypeToken<Map<String, List<Book>>>() {}.getType());
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String source = path.length > 2 ? path[1] : "";
        List<Book> books = sources.get(source);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + source + "/book/";
        Object reply = null;
        if (books != null && path[2].equals("search")) {
            String query = exchange.getRequestURI().getRawQuery();
            String keyword = query == null ? "" : URLDecoder.decode(query.replaceFirst("^q=", ""), "UTF-8").trim();
            JsonArray found = new JsonArray();
            for (int n = 0; n < books.size(); n++) {
                Book book = books.get(n);
                if (!keyword.isEmpty() && (book.title.contains(keyword) || book.author.contains(keyword))) {
                    found.add(summary(book, base + n));
                }
            }
            reply = found;
        } else if (books != null && path[2].equals("book") && path.length > 3 && path[3].matches("\\d+")
                && Integer.parseInt(path[3]) < books.size()) {
            Book book = books.get(Integer.parseInt(path[3]));
            if (path.length == 4) {
                JsonObject details = summary(book, base + path[3]);
                JsonArray chapters = new JsonArray();
                for (int c = 0; c < book.chapters.size(); c++) {
                    JsonObject chapter = new JsonObject();
                    chapter.addProperty("title", book.chapters.get(c).title);
                    chapter.addProperty("url", base + path[3] + "/" + c);
                    chapters.add(chapter);
                }
                details.add("chapters", chapters);
                reply = details;
            } else if (path.length == 5 && path[4].matches("\\d+") && Integer.parseInt(path[4]) < book.chapters.size()
                    && book.chapters.get(Integer.parseInt(path[4])).content != null) {
                reply = book.chapters.get(Integer.parseInt(path[4]));
            }
        }
        send(exchange, reply == null ? 404 : 200, new Gson().toJson(reply == null ? Map.of("error", "not found") : reply));
    }

    private static JsonObject summary(Book book, String url) {
        JsonObject json = new JsonObject();
        int words = 0;
        for (Chapter chapter : book.chapters) words += chapter.content == null ? 0 : chapter.content.length();
        json.addProperty("title", book.title);
        json.addProperty("author", book.author);
        json.addProperty("intro", book.intro);
        json.addProperty("status", book.status);
        json.addProperty("latestChapter", book.chapters.get(book.chapters.size() - 1).title);
        json.addProperty("chapterCount", String.valueOf(book.chapters.size()));
        json.addProperty("wordCount", String.valueOf(words));
        json.addProperty("bookUrl", url);
        return json;
    }
}
