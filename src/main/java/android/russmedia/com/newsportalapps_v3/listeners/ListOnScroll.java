package android.russmedia.com.newsportalapps_v3.listeners;

import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.russmedia.com.newsportalapps_v3.helper.FlexibleFlexboxLayoutManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ListOnScroll extends RecyclerView.OnScrollListener {

    //variables for pagination
    private int visibleThreshold = 10; // amount of items before load of more items
    private int currentPage = 0; // Sets current page to first page
    private int previousTotalItemCount = 0; // Items count of last time set back to 0
    private boolean loading = true; // true while waiting for more items
    private int startingPageIndex = 0; // page index to reset to
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RMFragment fragment; // Fragment to be implemented usually is the rmlistview
    /**
     * Static, so every instance shares the same direction.
     */
    public static boolean scrollDown = true; // direction of the last vertical scroll

    public ListOnScroll(RecyclerView.LayoutManager layoutManager, RecyclerView r, RMFragment frag) {
        this.layoutManager = layoutManager;
        this.recyclerView = r;
        this.fragment = frag;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // remember the scroll direction
        if (ListOnScroll.scrollDown && dy < 0) {
            ListOnScroll.scrollDown = false;
        }
        if (!ListOnScroll.scrollDown && dy > 0) {
            ListOnScroll.scrollDown = true;
        }

        // Stays 0 for any other layout manager.
        int lastVisibleItemPosition = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        }
        // With the "dashboard_new" preference set, a partly visible last item already counts
        // toward the threshold.
        if (layoutManager instanceof FlexibleFlexboxLayoutManager) {
            if (!SharedPreferencesCache.getBoolean(recyclerView.getContext(), "dashboard_new", false)) {
                lastVisibleItemPosition = ((FlexibleFlexboxLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            } else {
                lastVisibleItemPosition = ((FlexibleFlexboxLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }
        int totalItemCount = layoutManager.getItemCount();

        // the list shrank (e.g. it was reset), so start over
        if (totalItemCount < previousTotalItemCount) {
            currentPage = startingPageIndex;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }

        // While a load is pending, the first scroll that sees more items than before ends the wait
        // and records the new count.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false; // new items have arrived
            previousTotalItemCount = totalItemCount; //Sets previous itemcount to the new itemcount
        }

        // Asks for the next page once the last visible position comes within visibleThreshold of
        // the end, e.g. 25 items with position 16 gives 16 + 10 = 26 > 25. Loading is set
        // afterwards, so each item count triggers one request.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++; //If threshold reached it increases the page
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }

    }

    /*
     *To be invoked when loading of new items should performed
     * If there are rmfragments instance load new data
     */
    public void onLoadMore(int pageNumber, int totalItemCount) {
        if (fragment != null) {
            fragment.loadmore();
        }
    }

}
