// Stand-in for the GestureImageView library's com.polites.android.GestureImageView, which no
// registry serves: a plain ImageView with the constructors that code and layout inflation use.
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Unlike the library's view, which pans and pinch-zooms its picture on touch, this one handles no
 * gestures.
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
