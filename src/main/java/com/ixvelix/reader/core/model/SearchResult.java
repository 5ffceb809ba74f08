/*
 * A plain data holder for one book, filled by Gson from a source's JSON; counts are kept as
 * strings, and sourceName is set by NovelRepository.
 */
package com.ixvelix.reader.core.model;

/**
 * One book found on a novel source. Field names follow the sources' JSON (read with Gson).
 */
public class SearchResult {
    public String title;
    public String author;
    public String sourceName;
    public String intro;
    public String latestChapter;
    public String chapterCount;
    public String wordCount;
    public String status;
    /** The book's page on its source: details and chapter list. */
    public String bookUrl;
}
