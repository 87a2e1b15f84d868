/*
 * Resizes an activity's root content view so its height follows the window's visible area, for
 * example when the soft keyboard opens, but only while AppConfig.footerup is true. assistActivity
 * attaches a global-layout listener to the first child of android.R.id.content, and that listener
 * keeps the object alive, so it must be called after setContentView.
 */
package com.obsalin.core;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**根据窗口可见区域调整内容视图的高度*/
public class ReLayoutView {

    private View mChildOfContent;
    /**
     * Starts at 0, so the first callback with footerup set always applies a height.
     */
    private int prevheight;
    private FrameLayout.LayoutParams frameLayoutParams;

    public static void assistActivity (Activity activity) {
        new ReLayoutView(activity);
    }

    private ReLayoutView(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(AppConfig.footerup) {
                    Rect r = new Rect();
                    mChildOfContent.getWindowVisibleDisplayFrame(r);
                    // Visible bottom edge: a top of 60 and height of 1200 gives 1260.
                    int possibleheight = r.height() + r.top;
                    // requestLayout triggers another global layout, so resizing only on change
                    // stops the callback from looping.
                    if (possibleheight != prevheight) {
                        frameLayoutParams.height = possibleheight;
                        mChildOfContent.requestLayout();
                        prevheight = possibleheight;
                    }
                }
            }
        });
        // Runs before any layout callback fires, and needs the child's params to be FrameLayout
        // params or the cast throws.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }
}
