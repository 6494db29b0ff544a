/*
 * Builds its children in init, which both constructors call: a grid that fills the spare height,
 * with a fixed-size backspace key at the end below it. Taps on either go to the listener given to
 * setListener, and with no listener set they do nothing. The inner adapter gives one centered text
 * cell per entry of Emoji.EMOJI, so the grid position of a tap is also the index of the emoji that
 * is sent.
 */
package com.velsatro.vmobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.util.AndroidUtilities;

/**
 * Emoji picker: a scrolling grid of the emoji in Emoji.EMOJI above a backspace key. It only
 * reports to its listener; the screen inserts the emoji into its own text field.
 */
public class EmojiView extends LinearLayout {

	public interface Listener {
		void onBackspace();

		void onEmojiSelected(String symbol);
	}

	private Listener listener;
	private GridView grid;

	public EmojiView(Context context) {
		super(context);
		init(context);
	}

	public EmojiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.background_color));

		grid = new GridView(context);
		// Cells are 45dp wide. AUTO_FIT fits as many columns as the width allows, and
		// STRETCH_COLUMN_WIDTH spreads the leftover width over them so no gap is left at the edge.
		grid.setColumnWidth(AndroidUtilities.dp(45));
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(new EmojiAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null)
					listener.onEmojiSelected(Emoji.EMOJI[position]);
			}
		});
		// Height 0 with weight 1 gives the grid all the height the backspace key leaves.
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		TextView backspace = new TextView(context);
		backspace.setText("\u232B");
		backspace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		backspace.setTextColor(getResources().getColor(R.color.cell_text_color));
		backspace.setGravity(Gravity.CENTER);
		backspace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onBackspace();
			}
		});
		LayoutParams backspaceParams = new LayoutParams(AndroidUtilities.dp(64), AndroidUtilities.dp(44));
		backspaceParams.gravity = Gravity.END;
		addView(backspace, backspaceParams);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Redraws the emoji cells.
	 */
	public void invalidateViews() {
		grid.invalidateViews();
	}

	private class EmojiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Emoji.EMOJI.length;
		}

		@Override
		public Object getItem(int position) {
			return Emoji.EMOJI[position];
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, the same index the click listener uses.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = (TextView) convertView;
			// A new cell is made only when no recycled one is offered. The text is set after this
			// branch, so a recycled cell shows the emoji for its new position.
			if (cell == null) {
				cell = new TextView(parent.getContext());
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
				cell.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(45)));
			}
			cell.setText(Emoji.EMOJI[position]);
			return cell;
		}
	}
}
