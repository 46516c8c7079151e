package org.drademex.mentiroso.util.segmented;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup drawn as a segmented control: its RadioButtons lose the round button and become
 * joined segments, the first and last with rounded outer corners, the checked one filled.
 * Declared in XML with RadioButton children.
 */
public class SegmentedRadioGroup extends RadioGroup {

    private static final int COLOR_CHECKED = Color.parseColor("#FF2F6FA8");
    private static final int COLOR_NORMAL = Color.WHITE;

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        changeButtonsImages();
    }

    private void changeButtonsImages() {
        int count = super.getChildCount();
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        ColorStateList textColors = new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_checked }, new int[] {} },
                new int[] { COLOR_NORMAL, COLOR_CHECKED });

        for (int i = 0; i < count; i++) {
            View child = super.getChildAt(i);
            if (!(child instanceof RadioButton)) {
                continue;
            }
            RadioButton button = (RadioButton) child;

            // Corner radii go top-left, top-right, bottom-right, bottom-left, two values each.
            float left = (i == 0) ? radius : 0;
            float right = (i == count - 1) ? radius : 0;
            float[] radii = new float[] { left, left, right, right, right, right, left, left };

            StateListDrawable fondo = new StateListDrawable();
            fondo.addState(new int[] { android.R.attr.state_checked }, segmento(COLOR_CHECKED, radii));
            fondo.addState(new int[] {}, segmento(COLOR_NORMAL, radii));

            button.setButtonDrawable(new StateListDrawable());
            button.setBackgroundDrawable(fondo);
            button.setTextColor(textColors);
            button.setGravity(Gravity.CENTER);
        }
    }

    private GradientDrawable segmento(int color, float[] radii) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadii(radii);
        d.setStroke(1, COLOR_CHECKED);
        return d;
    }
}
