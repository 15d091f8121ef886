package com.xw.repo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Stand-in for the BounceScrollView library, which no registry serves: a plain ScrollView, without the
 * bounce at its ends, that the layout inflater can build.
 */
public class BounceScrollView extends ScrollView {
	
	/**
	 * Has only the constructor that XML inflation calls.
	 */
	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
