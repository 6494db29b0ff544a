/*
 * Compound view that inflates a layout holding an image and a text label, tints the image with one
 * fixed color, and lets callers set the label, choose the image by drawable resource name, and
 * switch the background between a selected and a normal drawable.
 */
package com.velsatro.vmobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.ui.widget.CustomTextView;

public class Favorite_Icon_View extends LinearLayout {

	private ImageView iconImageView;
	private CustomTextView iconTextView;

	public Favorite_Icon_View(Context context) {
		super(context);
		init();
	}

	public Favorite_Icon_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		inflate(getContext(), R.layout.view_favorite_icon, this);
		findViewById(R.id.iconImage);
		iconTextView = (CustomTextView) findViewById(R.id.iconName);
		iconImageView = (ImageView) findViewById(R.id.iconImage);

		// The tint is set once here, so every image later set through setImgName shows in the same
		// color.
		iconImageView.setColorFilter(getContext().getResources().getColor(R.color.bg_home_cell_icon_color));
	}

	private static int getImageId(Context context, String imageName) {
		// Looks the drawable up by name at run time, and getIdentifier returns 0 when no drawable
		// of that name exists.
		return context.getResources().getIdentifier("drawable/" + imageName,
				null, context.getPackageName());
	}

	public void setName(String iconName) {
		iconTextView.setText(iconName);
	}

	public void setImgName(String imgName) {
		// The name is lower-cased first because Android resource names are lower case, so "Chat"
		// resolves to drawable/chat.
		iconImageView.setImageResource(getImageId(getContext(),imgName.toLowerCase()));
	}

	@Override
	public void setSelected(boolean selected) {
		if (selected) {
			this.setBackgroundResource(R.drawable.bg_favorite_icon_view_selected);
		}
		else {
			this.setBackgroundResource(R.drawable.bg_favorite_icon_view);
		}
	}

}
