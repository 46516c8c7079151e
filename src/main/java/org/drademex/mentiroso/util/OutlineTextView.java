package org.drademex.mentiroso.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text has a black outline, so it stays readable over pictures. The text is
 * drawn twice: first stroked in the outline colour, then filled in the normal text colour.
 */
public class OutlineTextView extends TextView {

    private static final int OUTLINE_COLOR = Color.BLACK;

    private float outlineWidth;
    /** Set while onDraw swaps the colours, so those swaps do not ask for another draw. */
    private boolean drawing = false;

    public OutlineTextView(Context context) {
        super(context);
        init();
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 2 dp in pixels, so the outline keeps its look on every screen: 4 px at density 2.
        outlineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawing = true;
        // Saved before setTextColor replaces them, so the fill pass gets the whole colour state
        // list back, not one colour.
        ColorStateList textColors = getTextColors();
        Paint paint = getPaint();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(outlineWidth);
        setTextColor(OUTLINE_COLOR);
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        // Back to 0 so later draws outside onDraw do not use the outline width.
        paint.setStrokeWidth(0);
        setTextColor(textColors);
        super.onDraw(canvas);
        drawing = false;
    }

    @Override
    public void invalidate() {
        if (drawing) {
            return;
        }
        super.invalidate();
    }
}
