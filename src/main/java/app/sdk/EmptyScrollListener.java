/*
 * Scroll listener whose two callbacks ignore every event, for places that need a listener but no
 * handling.
 */
package app.sdk;

import android.widget.AbsListView;

public class EmptyScrollListener implements AbsListView.OnScrollListener {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
