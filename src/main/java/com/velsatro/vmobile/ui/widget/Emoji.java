package com.velsatro.vmobile.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ReplacementSpan;

/**
 * The emoji the picker offers and the span that draws emoji inside text at a fixed size, so they
 * line up with the text around them.
 */
public class Emoji {

	private static final int[] CODE_POINTS = {
			0x1F600, 0x1F601, 0x1F602, 0x1F923, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A,
			0x1F60B, 0x1F60E, 0x1F60D, 0x1F618, 0x1F617, 0x1F619, 0x1F61A, 0x1F642, 0x1F917, 0x1F914,
			0x1F610, 0x1F611, 0x1F636, 0x1F644, 0x1F60F, 0x1F623, 0x1F625, 0x1F62E, 0x1F910, 0x1F62F,
			0x1F62A, 0x1F62B, 0x1F634, 0x1F60C, 0x1F61B, 0x1F61C, 0x1F61D, 0x1F612, 0x1F613, 0x1F614,
			0x1F615, 0x1F643, 0x1F632, 0x1F641, 0x1F616, 0x1F61E, 0x1F61F, 0x1F624, 0x1F622, 0x1F62D,
			0x1F626, 0x1F627, 0x1F628, 0x1F629, 0x1F62C, 0x1F630, 0x1F631, 0x1F633, 0x1F635, 0x1F621,
			0x1F620, 0x1F637, 0x1F912, 0x1F915, 0x1F607, 0x1F913, 0x1F608, 0x1F47B, 0x1F47D, 0x1F916,
			0x1F4A9, 0x1F44D, 0x1F44E, 0x1F44C, 0x270C, 0x1F44F, 0x1F64C, 0x1F64F, 0x1F44B, 0x1F4AA,
			0x2764, 0x1F494, 0x1F495, 0x1F496, 0x1F499, 0x1F49A, 0x1F49B, 0x1F49C, 0x2B50, 0x1F31F,
			0x1F525, 0x1F4A5, 0x1F389, 0x1F388, 0x1F381, 0x1F382, 0x1F393, 0x1F4DA, 0x1F4D6, 0x270F,
			0x1F4DD, 0x1F4C5, 0x23F0, 0x1F4BB, 0x1F4F1, 0x2615, 0x1F355, 0x1F354, 0x26BD, 0x1F3C6,
			0x2705, 0x274C, 0x2753, 0x2757, 0x1F4AF, 0x1F44A, 0x1F440, 0x1F4A1, 0x1F680, 0x1F30E
	};

	/**
	 * Each entry is one emoji as text, in picker order.
	 */
	public static final String[] EMOJI = new String[CODE_POINTS.length];

	static {
		for (int i = 0; i < CODE_POINTS.length; i++)
			EMOJI[i] = new String(Character.toChars(CODE_POINTS[i]));
	}

	private static final int VARIATION_SELECTOR = 0xFE0F;
	private static final int ZERO_WIDTH_JOINER = 0x200D;

	/**
	 * Returns the text with every emoji in it covered by a span that draws it size pixels wide and
	 * takes the line metrics from fontMetrics (those of the field that will show it).
	 */
	public static CharSequence replaceEmoji(CharSequence text, Paint.FontMetricsInt fontMetrics, int size) {
		Spannable spannable = new SpannableString(text);
		int i = 0;
		while (i < text.length()) {
			int codePoint = Character.codePointAt(text, i);
			if (!isEmoji(codePoint)) {
				i += Character.charCount(codePoint);
				continue;
			}
			int end = i + Character.charCount(codePoint);
			// The selector, skin tones and joined emoji belong to the same picture.
			while (end < text.length()) {
				int next = Character.codePointAt(text, end);
				if (next == VARIATION_SELECTOR || (next >= 0x1F3FB && next <= 0x1F3FF)) {
					end += Character.charCount(next);
				} else if (next == ZERO_WIDTH_JOINER && end + 1 < text.length()) {
					end += 1;
					end += Character.charCount(Character.codePointAt(text, end));
				} else {
					break;
				}
			}
			spannable.setSpan(new EmojiSpan(fontMetrics, size), i, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			i = end;
		}
		return spannable;
	}

	private static boolean isEmoji(int codePoint) {
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
				|| (codePoint >= 0x2300 && codePoint <= 0x27BF && Character.getType(codePoint) == Character.OTHER_SYMBOL)
				|| codePoint == 0x2B50;
	}

	/**
	 * Draws its text scaled to fit a square of size pixels on the baseline.
	 */
	public static class EmojiSpan extends ReplacementSpan {

		private final Paint.FontMetricsInt fontMetrics;
		private final int size;

		public EmojiSpan(Paint.FontMetricsInt fontMetrics, int size) {
			this.fontMetrics = fontMetrics;
			this.size = size;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			if (fm != null && fontMetrics != null) {
				fm.ascent = fontMetrics.ascent;
				fm.descent = fontMetrics.descent;
				fm.top = fontMetrics.top;
				fm.bottom = fontMetrics.bottom;
			}
			return size;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
			float textSize = paint.getTextSize();
			paint.setTextSize(size);
			float width = paint.measureText(text, start, end);
			if (width > size)
				paint.setTextSize(size * size / width);
			canvas.drawText(text, start, end, x, y, paint);
			paint.setTextSize(textSize);
		}
	}
}
