/*
 * A TextureView whose size can be pinned to exact pixel values through setWH, which stores them
 * and requests a new layout pass.
 */
package com.dorvolio.views.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

@TargetApi(14) public class NoLimitSizeTextureView extends TextureView {

	int w;
	int h;

	public NoLimitSizeTextureView(Context context) {
		super(context);
	}

	public NoLimitSizeTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoLimitSizeTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setWH(int w, int h) {
		this.w = w;
		this.h = h;
		requestLayout();
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A width of zero means no size was pinned, so normal measuring applies; otherwise the
		// parent's specs are ignored, e.g. setWH(1920, 1080) measures 1920 by 1080 even inside a
		// smaller parent.
		if (w == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(w, h);
		}
	}
}
