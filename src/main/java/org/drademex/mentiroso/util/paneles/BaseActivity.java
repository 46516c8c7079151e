package org.drademex.mentiroso.util.paneles;

import android.os.Bundle;
import android.util.TypedValue;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the main screen: an activity with sliding side menus. It keeps the title and gives the
 * menus their shape (shadow width, how much of the screen stays visible beside an open menu, fade).
 * The subclass sets the menus' contents: the left menu with setBehindContentView and
 * IzquierdaListFragment, the right one with setSecondaryMenu, and the mode.
 */
public class BaseActivity extends SlidingFragmentActivity {

    private int mTitleRes;

    public BaseActivity(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mTitleRes);

        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidth(dipToPixels(15));
        sm.setBehindOffset(dipToPixels(60));
        sm.setFadeDegree(0.35f);
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
