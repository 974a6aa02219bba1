// Stand-in for a number picker widget (no build of it is served): a working picker for layouts,
// a row of a minus button, the current value and a plus button. The buttons step the value by one
// and stop at the ends of the range. Children in order: 0 the minus Button, 1 the value TextView,
// 2 the plus Button.
package com.michaelnovakjr.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberPicker extends LinearLayout {
	private static final int DEFAULT_START = 0;
	private static final int DEFAULT_END = 200;

	private final TextView mText;
	private int mStart = DEFAULT_START;
	private int mEnd = DEFAULT_END;
	private int mCurrent = DEFAULT_START;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		Button minus = new Button(context);
		minus.setText("-");
		minus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeCurrent(mCurrent - 1);
			}
		});

		mText = new TextView(context);
		mText.setGravity(Gravity.CENTER);
		float density = context.getResources().getDisplayMetrics().density;
		mText.setMinWidth(Math.round(56 * density));
		mText.setTextSize(20);

		Button plus = new Button(context);
		plus.setText("+");
		plus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeCurrent(mCurrent + 1);
			}
		});

		addView(minus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(plus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		updateView();
	}

	public void setRange(int start, int end) {
		mStart = start;
		mEnd = end;
		changeCurrent(mCurrent);
	}

	public void setCurrent(int current) {
		changeCurrent(current);
	}

	public int getCurrent() {
		return mCurrent;
	}

	private void changeCurrent(int current) {
		mCurrent = Math.max(mStart, Math.min(mEnd, current));
		updateView();
	}

	private void updateView() {
		mText.setText(String.valueOf(mCurrent));
	}
}
