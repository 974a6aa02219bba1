/*
 * A TextView whose three constructors all apply the typeface from asset fonts/kremlin.ttf, so text
 * built in code or inflated from XML shares that font.
 */
package com.veltatia.workout.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontText extends TextView {

	public FontText(Context context) {
		super(context);
		setLook(context);
	}

	public FontText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setLook(context);
	}

	public FontText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLook(context);
		
	}

	private void setLook(Context context) {
		// Each construction loads the Typeface from assets again, once per text view.
		Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/kremlin.ttf");
		setTypeface(myTypeface);
	}

}
