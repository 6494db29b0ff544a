/*
 * Gives each text view the app font while keeping the bold or italic from its XML or theme;
 * LibraryItemDetailAdapter's row label is one of these views.
 */
package com.velsatro.vmobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn with the app's font.
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
		setTypeface(AppFont.styled(context, getTypeface()));
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(AppFont.styled(context, getTypeface()));
	}
}
