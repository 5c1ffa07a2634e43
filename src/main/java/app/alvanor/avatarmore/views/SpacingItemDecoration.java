/*
 * Sets item gaps for a RecyclerView grid by layout position modulo 3 and logs each result.
 */
package app.alvanor.avatarmore.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

// Spacing for a three-column grid: outer columns get no edge inset, the middle column is split evenly.
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int viewPostion = parent.getChildLayoutPosition(view);
        // Every item gets twice the spacing below it.
        outRect.bottom = spacing * 2;
        // With spacing 10, column 0 gets left 0 and right 10, column 1 gets 5 and 5, and column 2
        // gets 10 and 0, so both inner gaps are 15. A position of -1 matches no branch, and left
        // and right stay unset.
        if (parent.getChildLayoutPosition(view) % 3 == 0) {
            outRect.left = 0;
            outRect.right = spacing;
        } else if (parent.getChildLayoutPosition(view) % 3 == 1) {
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
        } else if (parent.getChildLayoutPosition(view) % 3 == 2) {
            outRect.left = spacing;
            outRect.right = 0;
        }

        Log.d("TAG",
                String.format("p=%s,left=%s,right=%s,bottom=%s",
                        viewPostion, outRect.left, outRect.right, outRect.bottom));
    }
}
