package com.velsatro.vmobile.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that, after each layout pass, tells its delegate how tall the soft keyboard is
 * (0 when it is hidden). The window must resize for the keyboard (adjustResize).
 */
public class SizeNotifierRelativeLayout extends RelativeLayout {

	public interface SizeNotifierRelativeLayoutDelegate {
		void onSizeChanged(int keyboardHeight);
	}

	public SizeNotifierRelativeLayoutDelegate delegate;

	private final Rect visibleFrame = new Rect();

	public SizeNotifierRelativeLayout(Context context) {
		super(context);
	}

	public SizeNotifierRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (delegate != null) {
			// The part of the screen the window does not show, below the visible frame, is
			// what the keyboard covers.
			getWindowVisibleDisplayFrame(visibleFrame);
			int screenHeight = getResources().getDisplayMetrics().heightPixels;
			delegate.onSizeChanged(Math.max(0, screenHeight - visibleFrame.bottom));
		}
	}
}
