/*
 * Applies the app font to the value field that NumberPicker builds and adds to itself. Every
 * addView overload ends in the overridden method, so that field is caught as it is added.
 */
package com.velsatro.vmobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * NumberPicker whose value field is drawn with the app's font.
 */
public class CustomNumberPicker extends NumberPicker {

	public CustomNumberPicker(Context context) {
		super(context);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The child is added first and then restyled, with its own bold or italic kept.
		super.addView(child, index, params);
		if (child instanceof EditText) {
			EditText text = (EditText) child;
			text.setTypeface(AppFont.styled(getContext(), text.getTypeface()));
		}
	}
}
