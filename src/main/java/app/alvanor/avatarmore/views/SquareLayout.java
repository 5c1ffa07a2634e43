/*
 * A RelativeLayout that is as tall as it is wide.
 */
package app.alvanor.avatarmore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {
    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Measures children with the measured width used for both dimensions, making the layout square.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY but 0 for UNSPECIFIED, so
        // an unbounded width gives a 0 by 0 layout.
        int measuredWidth = getDefaultSize(0, widthMeasureSpec);
        int measuredHeigh = getDefaultSize(0, heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeigh);
        int width = getMeasuredWidth();

        int squareSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // Both specs are EXACTLY the width, so a slot 300 wide and 500 high ends up 300 by 300.
        super.onMeasure(squareSpec, squareSpec);
    }
}
