/*
 * Turns search results into list rows with a title, source badge, author, a stats line, the latest
 * chapter and an intro, filling empty fields with fixed fallback text. submit filters and copies
 * the incoming list, onBindViewHolder fills each row, and download taps pass the bound result to
 * the owner through ActionListener.
 */
package com.ixvelix.reader.ui.home;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvelix.reader.R;
import com.ixvelix.reader.core.model.SearchResult;
import com.ixvelix.reader.databinding.ItemSearchResultBinding;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.Holder> {
    public interface ActionListener {
        void onDownload(SearchResult result);
    }

    private final List<SearchResult> items = new ArrayList<>();
    private final ActionListener listener;

    public SearchResultAdapter(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Copies only entries that are non-null and have a title, so the row count can be lower than
     * the size of the list passed in.
     */
    public void submit(List<SearchResult> newItems) {
        items.clear();
        for (SearchResult item : newItems) {
            if (item == null || TextUtils.isEmpty(item.title)) continue;
            items.add(item);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new Holder(ItemSearchResultBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SearchResult item = items.get(position);
        holder.binding.textTitle.setText(item.title);
        // Results with no source name show the app's default source badge string.
        holder.binding.textSource.setText(empty(item.sourceName, holder.itemView.getContext().getString(R.string.search_source_badge)));
        holder.binding.textAuthor.setText("作者：" + empty(item.author, "未知"));
        holder.binding.textStats.setText(buildStats(item));
        holder.binding.textLatest.setText("最新：" + empty(item.latestChapter, "准备下载为 TXT"));
        // The intro is trimmed before display; null or empty intros get a placeholder.
        holder.binding.textIntro.setText(TextUtils.isEmpty(item.intro) ? "简介暂未提供，下载后可直接开始阅读。" : item.intro.trim());
        // The click sends the result object bound to this row, not a position, so the download
        // always matches the row the user saw.
        holder.binding.btnDownload.setOnClickListener(v -> listener.onDownload(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Adds only the fields that have values and joins them with a spaced dot, e.g. chapterCount
     * "120" with no word count or status gives "章节 120". If none is set, a single fallback label
     * is used so the line is never blank.
     */
    private String buildStats(SearchResult item) {
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(item.chapterCount)) parts.add("章节 " + item.chapterCount);
        if (!TextUtils.isEmpty(item.wordCount)) parts.add("字数 " + item.wordCount);
        if (!TextUtils.isEmpty(item.status)) parts.add("状态 " + item.status);
        if (parts.isEmpty()) parts.add("已接入下载");
        return TextUtils.join("  ·  ", parts);
    }

    /**
     * Null and empty strings are treated the same and both get the fallback.
     */
    private String empty(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ItemSearchResultBinding binding;

        Holder(@NonNull ItemSearchResultBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
