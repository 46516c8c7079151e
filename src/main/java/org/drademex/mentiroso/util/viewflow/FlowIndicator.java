package org.drademex.mentiroso.util.viewflow;

/**
 * A FlowIndicator is used to indicate the active view in a ViewFlow.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener
{
	/**
	 * Set the current ViewFlow. 
	 * This method is called by the ViewFlow when the FlowIndicator is added to a ViewFlow.
	 * 
	 * @param view
	 */
	public void setViewFlow(ViewFlow view);
	
	/**
	 * The scroll position was updated.
	 * Implementations can use this to move a highlight around.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
}
