/*
 * Stand-in for the support library's android.support.v4.view.PagerTabStrip, which support-v4 r7
 * (the served jar) does not have yet. Written from its caller, CardAndServerActivity; only the
 * setters it calls. Built on r7's PagerTitleStrip, which already shows the ViewPager's page
 * titles (PagerAdapter.getPageTitle) as a decor child of the pager.
 */
package android.support.v4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A title strip for a ViewPager that underlines the current page's title with an indicator and,
 * if asked, draws a thin line under the whole strip.
 */
public class PagerTabStrip extends PagerTitleStrip {

	private static final int INDICATOR_HEIGHT_DIP = 3;
	private static final int FULL_UNDERLINE_HEIGHT_DIP = 1;
	// PagerTitleStrip shows the side titles at this alpha (0x99 of 0xFF).
	private static final int SIDE_ALPHA = 0x99;

	private final Paint paint = new Paint();
	private int indicatorColor = Color.BLACK;
	private boolean drawFullUnderline = false;

	public PagerTabStrip(Context context) {
		this(context, null);
	}

	public PagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setTabIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setDrawFullUnderline(boolean drawFull) {
		drawFullUnderline = drawFull;
		invalidate();
	}

	/**
	 * Colours the current title, and the side titles at the strip's side alpha.
	 */
	public void setTextColor(int color) {
		int sideColor = (SIDE_ALPHA << 24) | (color & 0xFFFFFF);
		// PagerTitleStrip adds its previous, current and next title views in that order.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(i == 1 ? color : sideColor);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		int bottom = getHeight();
		if (drawFullUnderline) {
			paint.setColor(0xFF000000 | (indicatorColor & 0xFFFFFF));
			canvas.drawRect(0, bottom - FULL_UNDERLINE_HEIGHT_DIP * density, getWidth(), bottom, paint);
		}
		if (getChildCount() > 1) {
			View current = getChildAt(1);
			paint.setColor(indicatorColor);
			canvas.drawRect(current.getLeft(), bottom - INDICATOR_HEIGHT_DIP * density, current.getRight(), bottom, paint);
		}
	}
}
