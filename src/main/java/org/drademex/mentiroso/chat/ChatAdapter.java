/*
 * Turns each ChatComment into a bubble row. getView inflates a new row or reuses one, sets the
 * text, then picks gravity and colour from the comment's left value and paints a rounded
 * background. Every visual property is set on each call, because ListView hands back recycled rows
 * still styled for an earlier comment.
 */
package org.drademex.mentiroso.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.drademex.mentiroso.R;

/**
 * Chat lines as bubbles. ChatComment.left says where a line goes: 0 (mine) and 2 on the right,
 * 1, 3 and any other seat (4 = sender not seated) on the left, each seat in its own colour, and 5
 * (a game notice) centred in grey italics. The row layout holds a LinearLayout chat_wrapper with
 * the TextView chat_comment.
 */
public class ChatAdapter extends ArrayAdapter<ChatComment> {

    /**
     * Layout inflated for new rows; it must contain chat_wrapper and chat_comment, as getView
     * looks both up without a null check.
     */
    private int layoutResId;

    public ChatAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false lets the layout's own size parameters
            // apply while leaving the attaching to the list.
            row = inflater.inflate(layoutResId, parent, false);
        }

        LinearLayout wrapper = (LinearLayout) row.findViewById(R.id.chat_wrapper);
        TextView comment = (TextView) row.findViewById(R.id.chat_comment);
        ChatComment chatComment = getItem(position);
        comment.setText(chatComment.comment);

        int gravedad;
        int color;
        switch (chatComment.left) {
        case ChatComment.RIGHT_0:
            gravedad = Gravity.RIGHT;
            color = Color.parseColor("#C8F0A0");
            break;
        case ChatComment.LEFT_1:
            gravedad = Gravity.LEFT;
            color = Color.parseColor("#FFF3B0");
            break;
        case ChatComment.RIGHT_2:
            gravedad = Gravity.RIGHT;
            color = Color.parseColor("#B8DCF8");
            break;
        case ChatComment.LEFT_3:
            gravedad = Gravity.LEFT;
            color = Color.parseColor("#F8C8D8");
            break;
        case ChatComment.CENTER:
            gravedad = Gravity.CENTER_HORIZONTAL;
            color = Color.parseColor("#E0E0E0");
            break;
        default:
            gravedad = Gravity.LEFT;
            color = Color.WHITE;
            break;
        }

        // A fresh drawable per call keeps rows from sharing one background instance, so
        // recolouring one row cannot change another.
        GradientDrawable burbuja = new GradientDrawable();
        burbuja.setColor(color);
        // Ten density-independent pixels are converted to pixels, e.g. 20 px on a screen with
        // density 2.0.
        burbuja.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getContext().getResources().getDisplayMetrics()));
        comment.setBackgroundDrawable(burbuja);
        // Black is set first and only notices override it, so a recycled notice row does not leave
        // grey text on a player's bubble.
        comment.setTextColor(Color.BLACK);
        if (chatComment.left == ChatComment.CENTER) {
            comment.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
            comment.setTextColor(Color.DKGRAY);
        } else {
            // Resetting to normal clears italics that a recycled notice row may still carry.
            comment.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        wrapper.setGravity(gravedad);

        return row;
    }
}
