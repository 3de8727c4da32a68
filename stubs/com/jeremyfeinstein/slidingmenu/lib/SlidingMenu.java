// Stand-in for the SlidingMenu library: the content slides aside to show the menu behind it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the menu (behind) and the content (above). The menu is as wide as this view less the strip
 * of content that stays in sight; a tap on that strip closes the menu.
 */
public class SlidingMenu extends FrameLayout {

    private static final int VISIBLE_CONTENT_DP = 60;
    private static final int SLIDE_MILLIS = 250;

    private final FrameLayout behind;
    private final FrameLayout above;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        above = new FrameLayout(context);
        TypedArray window = context.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
        // the content covers the menu while it slides
        above.setBackground(window.getDrawable(0));
        window.recycle();
        addView(behind);
        addView(above);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** The app turns swiping off (2); the stand-in has no swipe, only toggle() opens the menu. */
    public void setTouchModeAbove(int touchModeAbove) {
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void showMenu() {
        menuShowing = true;
        behind.setVisibility(VISIBLE);
        above.animate().translationX(behind.getWidth()).setDuration(SLIDE_MILLIS);
    }

    public void showContent() {
        menuShowing = false;
        above.animate().translationX(0).setDuration(SLIDE_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!menuShowing) {
                    behind.setVisibility(INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int visibleContent = (int) (VISIBLE_CONTENT_DP * getResources().getDisplayMetrics().density);
        behind.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - visibleContent, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return menuShowing && event.getX() >= above.getTranslationX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (menuShowing && event.getActionMasked() == MotionEvent.ACTION_UP) {
            showContent();
            return true;
        }
        return menuShowing;
    }
}
