/*
 * Gives each button the app font while keeping the bold or italic set by its attributes or theme,
 * because AppFont.styled reads the style of the current typeface.
 */
package com.velsatro.vmobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button drawn with the app's font.
 */
public class CustomButton extends Button {

	public CustomButton(Context context) {
		super(context);
		setTypeface(AppFont.styled(context, getTypeface()));
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(AppFont.styled(context, getTypeface()));
	}
}
