/*
 * Lets the caller fix the view's size: setViewSize stores a width and height and asks for a new
 * layout, and onMeasure reports them within the parent's limits.
 */
package com.prinovik.iris.mvdlibrary;

import android.content.Context;
import android.view.SurfaceView;

/** A surface of the display chip's layers; layout gives it the size set by setViewSize. */
public class MVDSurfaceView extends SurfaceView {
    private int mViewWidth;
    private int mViewHeight;

    public MVDSurfaceView(Context context) {
        super(context);
    }

    public void setViewSize(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the wanted size under UNSPECIFIED, caps it under AT_MOST and takes the
        // spec under EXACTLY; for example, 1920 wanted with AT_MOST 1080 gives 1080. Before
        // setViewSize both sizes are 0.
        setMeasuredDimension(resolveSize(mViewWidth, widthMeasureSpec), resolveSize(mViewHeight, heightMeasureSpec));
    }
}
