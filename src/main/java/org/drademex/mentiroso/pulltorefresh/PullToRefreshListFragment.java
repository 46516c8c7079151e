package org.drademex.mentiroso.pulltorefresh;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A ListFragment whose list can be pulled down to refresh. The standard layout of ListFragment is
 * kept (so setListShown and the empty text still work), with its ListView swapped for a
 * PullToRefreshListView. That view's inner list carries the id android.R.id.list, which
 * ListFragment then takes as its list.
 */
public class PullToRefreshListFragment extends ListFragment {

    private PullToRefreshListView mPullToRefreshListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The standard layout is built first, so setListShown and the empty text still find their
        // own views.
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        // The old list is looked up before removal, because its index and layout params are reused
        // below.
        ListView lv = (ListView) layout.findViewById(android.R.id.list);
        ViewGroup parent = (ViewGroup) lv.getParent();

        // Replace the ListView with the PullToRefreshListView, in the same place and size.
        int lvIndex = parent.indexOfChild(lv);
        parent.removeViewAt(lvIndex);
        mPullToRefreshListView = new PullToRefreshListView(getActivity());
        parent.addView(mPullToRefreshListView, lvIndex, lv.getLayoutParams());

        return layout;
    }

    /**
     * Null until onCreateView has run.
     */
    public PullToRefreshListView getPullToRefreshListView() {
        return mPullToRefreshListView;
    }
}
