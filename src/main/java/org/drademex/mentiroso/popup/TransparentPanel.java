package org.drademex.mentiroso.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout drawn as a translucent dark panel with rounded corners and a white border. It
 * holds the what's-new popup of the main screen.
 */
public class TransparentPanel extends LinearLayout {

    private Paint innerPaint;
    private Paint borderPaint;
    private RectF drawRect = new RectF();

    public TransparentPanel(Context context) {
        super(context);
        init();
    }

    public TransparentPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        innerPaint = new Paint();
        // Alpha 225 of 255 makes the fill about 88% opaque, so the screen behind shows faintly.
        innerPaint.setARGB(225, 75, 75, 75);
        innerPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setARGB(255, 255, 255, 255);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The 2 px stroke is centred on the edge of the rectangle, so half of it lies outside the
        // rect.
        borderPaint.setStrokeWidth(2);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The panel is drawn under the children.
        drawRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // The fill is drawn first and the border second, so the border stays on top. The radii are
        // 5 px, not dp.
        canvas.drawRoundRect(drawRect, 5, 5, innerPaint);
        canvas.drawRoundRect(drawRect, 5, 5, borderPaint);
        super.dispatchDraw(canvas);
    }
}
