/*
 * Runs the book search screen: it sends the keyword to NovelRepository, keeps the full result list
 * in the fragment, and shows it seven items per page through SearchResultAdapter. Download taps
 * from the adapter go to the shared DownloadTaskManager. allResults and currentPage belong to the
 * fragment and outlive its view, while the binding, repository and adapter are rebuilt in each
 * onCreateView. refreshPagination is the single place that pushes the current page into the
 * adapter and updates the page label and buttons, and both search results and page changes flow
 * through it.
 */
package com.ixvelix.reader.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixvelix.reader.core.AppLogger;
import com.ixvelix.reader.core.download.DownloadTaskManager;
import com.ixvelix.reader.core.model.SearchResult;
import com.ixvelix.reader.core.repo.NovelRepository;
import com.ixvelix.reader.databinding.FragmentHomeBinding;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    /**
     * Seven results per page, e.g. 15 results give (15 + 6) / 7 = 3 pages.
     */
    private static final int PAGE_SIZE = 7;

    private FragmentHomeBinding binding;
    private NovelRepository repository;
    private SearchResultAdapter adapter;
    private final List<SearchResult> allResults = new ArrayList<>();
    private int currentPage = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        repository = new NovelRepository(requireContext());
        // Download taps in the list are routed to enqueueDownload.
        adapter = new SearchResultAdapter(this::enqueueDownload);

        binding.recyclerResults.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerResults.setAdapter(adapter);
        binding.layoutPagination.setVisibility(View.GONE);
        binding.textResultSummary.setText("输入关键词后开始搜索");

        binding.btnSearch.setOnClickListener(v -> search());
        binding.btnPrevPage.setOnClickListener(v -> changePage(-1));
        binding.btnNextPage.setOnClickListener(v -> changePage(1));
        // On a recreated view this re-shows any results still held in allResults at the page last
        // viewed.
        refreshPagination();
        return binding.getRoot();
    }

    private void search() {
        String keyword = binding.editSearch.getText() == null ? "" : binding.editSearch.getText().toString().trim();
        if (keyword.isEmpty()) {
            toast("请输入书名、作者或链接");
            return;
        }

        binding.progressBar.setVisibility(View.VISIBLE);
        binding.textResultSummary.setText("正在搜索 “" + keyword + "” ...");
        // The second argument is passed as the source selection for the search.
        repository.searchBooks(keyword, "全部源", new NovelRepository.SearchCallback() {
            @Override
            public void onSuccess(List<SearchResult> results) {
                // The callback may arrive after the fragment is detached, and then it is ignored. If
                // the view is gone when it runs, the results are kept for the next view.
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    // The progress bar and summary are touched only when a view exists, but the
                    // results are still stored so a later view can show them.
                    if (binding != null) binding.progressBar.setVisibility(View.GONE);
                    allResults.clear();
                    allResults.addAll(results);
                    // A new search always starts again at the first page.
                    currentPage = 0;
                    refreshPagination();
                    if (binding != null) binding.textResultSummary.setText(results.isEmpty() ? "暂时没有找到相关结果" : "共找到 " + results.size() + " 本");
                });
            }

            @Override
            public void onError(String message) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    if (binding == null) return;
                    binding.progressBar.setVisibility(View.GONE);
                    binding.textResultSummary.setText("搜索失败，请先查看调试日志");
                    toast(message);
                });
            }
        });
    }

    private void enqueueDownload(SearchResult result) {
        AppLogger.log(requireContext(), "ui", "点击下载: " + result.title + " / " + result.sourceName);
        // Hands the result to the process-wide download manager, so the task is not tied to this
        // fragment's lifetime.
        DownloadTaskManager.getInstance().enqueue(requireContext(), result);
        toast("已加入下载任务，右上角可以查看进度");
    }

    private void changePage(int delta) {
        // At least one page even with no results, so the page index stays valid. Deltas that would
        // move outside 0 to totalPages-1 are ignored.
        int totalPages = Math.max(1, (allResults.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int next = currentPage + delta;
        if (next < 0 || next >= totalPages) {
            return;
        }
        currentPage = next;
        refreshPagination();
    }

    /**
     * Safe to call without a view: it returns early and the next onCreateView renders the state
     * instead.
     */
    private void refreshPagination() {
        if (binding == null) {
            return;
        }
        int totalResults = allResults.size();
        int totalPages = Math.max(1, (totalResults + PAGE_SIZE - 1) / PAGE_SIZE);
        // Both ends are clamped to the result count, e.g. 15 results on page index 2 give the
        // range 14 to 15, and an empty list gives 0 to 0.
        int fromIndex = Math.min(currentPage * PAGE_SIZE, totalResults);
        int toIndex = Math.min(fromIndex + PAGE_SIZE, totalResults);
        // The adapter drops null or untitled entries from this slice, so a page can show fewer
        // than seven rows.
        adapter.submit(allResults.subList(fromIndex, toIndex));
        // Pagination controls are hidden until there is at least one result.
        binding.layoutPagination.setVisibility(totalResults > 0 ? View.VISIBLE : View.GONE);
        binding.textPage.setText("第 " + (currentPage + 1) + " / " + totalPages + " 页");
        binding.btnPrevPage.setEnabled(currentPage > 0);
        binding.btnNextPage.setEnabled(currentPage + 1 < totalPages);
    }

    private void toast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
