// Stand-in for com.pixplicity.multiviewpager.MultiViewPager, which no registry here serves: a plain
// support ViewPager that layouts can inflate under that name.
package com.pixplicity.multiviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MultiViewPager extends ViewPager {

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
