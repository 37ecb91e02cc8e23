/*
 * A RelativeLayout that always measures as a square by reusing its width constraint for the
 * height.
 */
package com.allatra.azercustomgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

  public SquareRelativeLayout(Context context) {
    super(context);
  }

  public SquareRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Passing the width spec twice measures the layout and its children as if the height limit
    // equaled the width, so exactly 300px wide gives 300x300.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
