/*
 * Image view that is always laid out as a square, with its height taken from whatever width the
 * normal ImageView measurement produces.
 */
package com.quatetia.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView{
    public SquareImageView(Context context){
        this(context,null);
    }
    public SquareImageView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }
    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Forces the height to match the measured width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent pass must run first so getMeasuredWidth returns this pass's width; for
        // example, a cell measured 120px wide ends up 120x120.
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        int measuredWidth=getMeasuredWidth();
        setMeasuredDimension(measuredWidth,measuredWidth);
    }


}
