/*
 * A ViewPager with only the two standard constructors and no added behavior; inflation from a
 * layout uses the (Context, AttributeSet) one.
 */
package com.weltario.play.coutomer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the pay tabs, built from the layout "nuts_activity_pay".
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
