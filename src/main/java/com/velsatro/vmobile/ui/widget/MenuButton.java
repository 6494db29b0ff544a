/*
 * Compound button that inflates a layout with an icon, a title and a numeric badge. When it is
 * built with an AttributeSet, it reads its title text, title color list and starting badge count
 * from XML. The badge shows its count only while that count is above zero. Selection is copied
 * onto the icon and title as a pressed state, so their state-based drawables and colors follow it.
 */
package com.velsatro.vmobile.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsatro.vmobile.R;

public class MenuButton extends RelativeLayout {

	private ImageView icon;
	private TextView title;
	private TextView badge;

	private String titleText;

	private int badgeValue;

	private ColorStateList titleColorStateList;

	public void setIconDrawable(Drawable drawable) {
		icon.setImageDrawable(drawable);
	}

	public MenuButton(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.menu_button, this);
	}

	public MenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	/**
	 * Inicia os Views
	 * 
	 * @param context
	 * @param attrs
	 */
	private void initViews(Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.menu_button, this);

		// Attributes are read by index into MenuButtonStyleable: 0 holds the title, 3 the title
		// colors and 4 the badge count, which defaults to 0. The array is recycled in finally even
		// if a read throws.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuButtonStyleable, 0, 0);
		try {
			titleText = a.getString(0);
			titleColorStateList = a.getColorStateList(3);
			badgeValue = a.getInt(4, 0);
		}
		finally {
			a.recycle();
		}

		// Children can only be found after inflation, and updateBadgeValue uses badge, so these
		// lookups must stay ahead of that call.
		icon = (ImageView)findViewById(R.id.menu_button_icon);
		title = (TextView)findViewById(R.id.menu_button_title);
		badge = (TextView)findViewById(R.id.menu_button_badge);

		updateBadgeValue();

		title.setText(!TextUtils.isEmpty(titleText) ? titleText : "");
		if (titleColorStateList != null) {
			title.setTextColor(titleColorStateList);
		}
	}

	/**
	 * Atualiza o valor da Badge
	 */
	private void updateBadgeValue() {
		badge.setText(Integer.toString(badgeValue));
		// A count of 0 or less hides the badge with GONE so it takes no space; for example 3 shows
		// "3", while -1 hides it.
		badge.setVisibility(badgeValue > 0 ? VISIBLE : GONE);
	}

	public int getBadgeValue() {
		return badgeValue;
	}

	/**
	 * Atualisa o valor da Badge
	 * 
	 * @param badgeValue
	 */
	public void setBadgeValue(int badgeValue) {
		this.badgeValue = badgeValue;
		updateBadgeValue();
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Giving the children a pressed state lets their selector drawables and color lists show
		// the selected look.
		icon.setPressed(selected);
		title.setPressed(selected);
	}

	/**
	 * Seta o texto do titulo
	 * 
	 * @param titleText
	 */
	public void setTitleText(String titleText) {
		this.titleText = titleText;
		title.setText(TextUtils.isEmpty(titleText) ? "" : titleText);
	}

}
