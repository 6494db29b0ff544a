package com.velsatro.vmobile.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * One icon tinted by the state of its view: the selected color while pressed or selected, the
 * normal color otherwise. MenuButton mirrors its selection as the icon's pressed state.
 */
public class ColorFilteredStateDrawable extends StateListDrawable {

    private final int selectedColor;
    private final int normalColor;

    public ColorFilteredStateDrawable(Drawable drawable, int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        // The tint must not reach other uses of the same icon resource, which share its state.
        drawable = drawable.mutate();
        addState(new int[]{android.R.attr.state_pressed}, drawable);
        addState(new int[]{android.R.attr.state_selected}, drawable);
        addState(new int[]{}, drawable);
        setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean selected = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected) {
                selected = true;
            }
        }
        setColorFilter(selected ? selectedColor : normalColor, PorterDuff.Mode.SRC_IN);
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
