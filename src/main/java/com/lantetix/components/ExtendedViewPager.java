/*
 * A ViewPager that, when the view under a horizontal drag is a TouchImageView, asks that view
 * whether it can still pan by the negated offset, so the image pans before the pager changes page;
 * any other view gets the default check.
 */
package com.lantetix.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        if (view instanceof TouchImageView) {
            return ((TouchImageView) view).canPanHorizontally(-dx);
        } else {
            return super.canScroll(view, checkV, dx, x, y);
        }
    }
}
