package org.drademex.mentiroso.util.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the title of the ViewFlow's current page, as given by the TitleProvider (for the ranking,
 * "3 / 10"). Its look is a plain TextView's, set in XML.
 */
public class TitleFlowIndicator extends TextView implements FlowIndicator {

    /**
     * Set this before the ViewFlow's setFlowIndicator: that call sends onSwitched at once, and
     * with no provider yet the title stays empty until the next page change.
     */
    private TitleProvider titleProvider;

    public TitleFlowIndicator(Context context) {
        super(context);
    }

    public TitleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleProvider(TitleProvider provider) {
        titleProvider = provider;
    }

    /** The ViewFlow calls onSwitched right after this, which sets the title. */
    @Override
    public void setViewFlow(ViewFlow view) {
    }

    @Override
    public void onSwitched(View view, int position) {
        // With no provider the text stays as XML or the last page left it.
        if (titleProvider != null) {
            setText(titleProvider.getTitle(position));
        }
    }

    /** The title changes only when the page does, not while it is dragged. */
    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
    }
}
