package com.example.administrator.mybikes.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Works around Android issue 54971 (adjustResize ignored with full-screen or translucent bars):
 * the given root view is resized to the window's visible frame whenever that frame changes,
 * e.g. when the soft keyboard opens or closes.
 */
public class AndroidBug54971Workaround {
    private final View mChildOfContent;
    private int usableHeightPrevious;

    public static void assistActivity(View content) {
        if (content != null) {
            new AndroidBug54971Workaround(content);
        }
    }

    private AndroidBug54971Workaround(View content) {
        mChildOfContent = content;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        ViewGroup.LayoutParams lp = mChildOfContent.getLayoutParams();
        if (usableHeightNow <= 0 || usableHeightNow == usableHeightPrevious || lp == null) {
            return;
        }
        View parent = (View) mChildOfContent.getParent();
        int fullHeight = parent == null ? 0 : parent.getHeight();
        // A frame as tall as the parent means nothing covers the window: fill it as laid out.
        lp.height = fullHeight > 0 && usableHeightNow >= fullHeight ? ViewGroup.LayoutParams.MATCH_PARENT : usableHeightNow;
        mChildOfContent.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}
