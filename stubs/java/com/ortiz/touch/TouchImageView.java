// Stand-in for Mike Ortiz's TouchImageView (not served by any registry here): a plain ImageView
// without pinch-zoom, enough for layouts and casts that use it.
package com.ortiz.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
