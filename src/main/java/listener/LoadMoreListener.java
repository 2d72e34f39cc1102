/*
 * FaqFragment implements this by appending a loading row and fetching more.
 */
package listener;

/**
 * Called by a paged list adapter when the user has scrolled near the end of the loaded rows and
 * the host should fetch the next page.
 */
public interface LoadMoreListener {
    void onLoadMore();
}
