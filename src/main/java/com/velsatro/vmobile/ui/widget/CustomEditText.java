/*
 * Applies the app font and keeps the field's own bold or italic. When Back is released before the
 * input method handles it, an optional listener gets the field and its current text.
 */
package com.velsatro.vmobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText drawn with the app's font that tells its listener when Back closes the keyboard
 * while it has focus.
 */
public class CustomEditText extends EditText {

	public interface CustomEditTextListener {
		void onImeBack(CustomEditText ctrl, String text);
	}

	private CustomEditTextListener customEditTextListener;

	public CustomEditText(Context context) {
		super(context);
		setTypeface(AppFont.styled(context, getTypeface()));
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(AppFont.styled(context, getTypeface()));
	}

	public void setCustomEditTextListener(CustomEditTextListener listener) {
		this.customEditTextListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the key release is reported, so one press makes one call. The event still goes on
		// to super, so the keyboard closes as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& customEditTextListener != null) {
			customEditTextListener.onImeBack(this, getText().toString());
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
