package org.drademex.mentiroso.util.listview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small popup with a row of actions (icon above title), shown below the anchor view, or above
 * it when there is no room below. Tapping an action calls the listener with its position and
 * actionId, then closes the popup.
 */
public class QuickAction {

    /** Receives the tapped action: its position in the popup and the id given to its ActionItem. */
    public interface OnActionItemClickListener {
        public void onItemClick(QuickAction source, int pos, int actionId);
    }

    private Context context;
    private PopupWindow window;
    private LinearLayout track;
    private List<ActionItem> actionItems = new ArrayList<ActionItem>();
    private OnActionItemClickListener itemClickListener;

    public QuickAction(Context context) {
        this.context = context;

        track = new LinearLayout(context);
        track.setOrientation(LinearLayout.HORIZONTAL);
        int padding = dipToPixels(6);
        track.setPadding(padding, padding, padding, padding);
        GradientDrawable fondo = new GradientDrawable();
        fondo.setColor(Color.parseColor("#E6303030"));
        fondo.setCornerRadius(dipToPixels(8));
        fondo.setStroke(dipToPixels(1), Color.WHITE);
        track.setBackgroundDrawable(fondo);

        window = new PopupWindow(context);
        window.setContentView(track);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // A background is needed for touches outside the popup to dismiss it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addActionItem(ActionItem action) {
        actionItems.add(action);

        TextView item = new TextView(context);
        item.setText(action.getTitle());
        item.setTextColor(Color.WHITE);
        item.setGravity(Gravity.CENTER);
        item.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
        int padding = dipToPixels(8);
        item.setPadding(padding, padding / 2, padding, padding / 2);
        item.setClickable(true);
        item.setFocusable(true);

        final int pos = actionItems.size() - 1;
        final int actionId = action.getActionId();
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(QuickAction.this, pos, actionId);
                }
                window.dismiss();
            }
        });

        track.addView(item);
    }

    public ActionItem getActionItem(int index) {
        return actionItems.get(index);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    /** Shows the popup centred on the anchor, below it if it fits there, otherwise above it. */
    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight());

        track.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = track.getMeasuredWidth();
        int popupHeight = track.getMeasuredHeight();

        View root = anchor.getRootView();
        int screenWidth = root.getWidth();
        int screenHeight = root.getHeight();

        int x = anchorRect.centerX() - popupWidth / 2;
        if (x + popupWidth > screenWidth) {
            x = screenWidth - popupWidth;
        }
        if (x < 0) {
            x = 0;
        }

        int y;
        if (anchorRect.bottom + popupHeight <= screenHeight) {
            y = anchorRect.bottom;
        } else {
            y = anchorRect.top - popupHeight;
            if (y < 0) {
                y = 0;
            }
        }

        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
