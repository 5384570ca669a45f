/*
 * Draws a row of page dots, one per page, with the current page filled in the selected color and
 * the others in the border color, outlined or filled as setUnSelectedDotFill chooses. Dot size,
 * spacing and colors are read from resources in both constructors. setTotalPage and setCurrentPage
 * change the state that onMeasure sizes from and onDraw paints from.
 */
package com.dorvolio.views.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dorvolio.R;

public class PageIndicatorView extends View {
	/**
	 * -1 means no page is selected, so every dot is drawn as unselected until setCurrentPage is
	 * called.
	 */
	private int mCurrentPage = -1;
	private int mTotalPage = 1;
	private int dotsize = 10;
	private int space = 8;
	private int dot_selected;
	private int dot_unselected;
	private int dot_border;
	private boolean isUnselectedFill = false;

	public PageIndicatorView(Context context) {
		super(context);
		dotsize = context.getResources().getDimensionPixelSize(R.dimen.navigate_dot_size);
		space = context.getResources().getDimensionPixelSize(R.dimen.navigate_dot_space);
		dot_selected = context.getResources().getColor(R.color.navigate_dot_selected);
		dot_unselected = context.getResources().getColor(R.color.navigate_dot_unselected);
		dot_border = context.getResources().getColor(R.color.navigate_dot_border);
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotsize = context.getResources().getDimensionPixelSize(R.dimen.navigate_dot_size);
		space = context.getResources().getDimensionPixelSize(R.dimen.navigate_dot_space);
		dot_selected = context.getResources().getColor(R.color.navigate_dot_selected);
		dot_unselected = context.getResources().getColor(R.color.navigate_dot_unselected);
		dot_border = context.getResources().getColor(R.color.navigate_dot_border);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs; with dotsize 10 and space 8, three pages measure 3 * 18 = 54
		// wide and 20 high.
		setMeasuredDimension(mTotalPage * (dotsize + space), dotsize * 2);
	}

	public void setTotalPage(int nPageNum) {
		mTotalPage = nPageNum;
		// Keeps the current page inside the new range, e.g. page 4 becomes 2 when the total drops
		// to 3.
		if (mCurrentPage >= mTotalPage) {
			mCurrentPage = mTotalPage - 1;
		}
		requestLayout();
		postInvalidate();
	}

	public void setUnSelectedDotFill(boolean isFill) {
		isUnselectedFill = isFill;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setCurrentPage(int nPageIndex) {
		// Wraps the index round the page count, so index 4 with 3 pages selects page 1.
		int i = nPageIndex % mTotalPage;
		if (mCurrentPage != i) {
			mCurrentPage = i;
			invalidate();
		}
	}

	@Override
	@SuppressLint("DrawAllocation") protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(dot_unselected);

		Rect r = new Rect();
		getDrawingRect(r);
		// Centers the row horizontally: laid out at 54 by 20 with three 10-pixel dots, x = (54 -
		// (30 + 16)) / 2 = 4, so the dots start at 4, 22 and 40.
		int x = (r.width() - (dotsize * mTotalPage + space * (mTotalPage - 1))) / 2;
		// Centers vertically: (20 - 10) / 2 = 5.
		int y = (r.height() - dotsize) / 2;

		for (int i = 0; i < mTotalPage; ++i) {
			Rect r1 = new Rect();
			if (i == mCurrentPage) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(dot_selected);
				r1.left = x;
				r1.top = y;
				r1.right = dotsize + x;
				r1.bottom = dotsize + y;
				canvas.drawCircle((r1.left + r1.right) / 2, (r1.top + r1.bottom) / 2, dotsize / 2, paint);
			} else {
				paint.setStyle(isUnselectedFill ? Paint.Style.FILL : Paint.Style.STROKE);
				paint.setColor(dot_border);
				r1.left = x;
				r1.top = y;
				r1.right = dotsize + x;
				r1.bottom = dotsize + y;
				canvas.drawCircle((r1.left + r1.right) / 2, (r1.top + r1.bottom) / 2, dotsize / 2, paint);
			}
			x += dotsize + space;
		}
	}
}
