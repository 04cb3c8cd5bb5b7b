/*
 * Subclasses hold the paging state and do the actual loading. onScrolled only reads positions from
 * the LinearLayoutManager given to the constructor, so that must be the manager attached to the
 * list this listener is added to.
 */
package com.elvoto.enmart.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls loadMoreItems when the list is scrolled to its last item, unless a page is loading or the
 * last page is shown.
 */
public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = layoutManager.getChildCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // With 20 items, a first visible position of 15 and 5 attached rows, 5 + 15 >= 20, so a
        // load starts. A position of -1 (no rows) is skipped. Every further scroll at the end
        // calls loadMoreItems again until isLoading returns true.
        if (!isLoading() && !isLastPage() && firstVisibleItemPosition >= 0
                && visibleItemCount + firstVisibleItemPosition >= layoutManager.getItemCount()) {
            loadMoreItems();
        }
    }

    protected abstract void loadMoreItems();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();

    public abstract int getTotalItemCount();
}
