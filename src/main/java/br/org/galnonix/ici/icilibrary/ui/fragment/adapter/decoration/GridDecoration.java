/*
 * Spaces grid items: a child's column is its layout position modulo the span count, and every item
 * gets a top gap, with side gaps only on inner edges so the outer columns stay flush.
 */
package br.org.galnonix.ici.icilibrary.ui.fragment.adapter.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class GridDecoration extends RecyclerView.ItemDecoration {
    private int mSpanCount;

    public GridDecoration(int mSpanCount) {
        this.mSpanCount = mSpanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int column = parent.getChildLayoutPosition(view) % mSpanCount;
        int margembase = Util.dpToPx(5);

        int left = 0, right = 0;

        // With 3 spans, position 4 is column 1 and gets both margins, while position 3 is column 0
        // and gets only a right margin.
        if (column == 0) right = margembase;
        else if (column == (mSpanCount - 1)) left = margembase;
        else left = right = margembase;

        outRect.right = right;
        outRect.left = left;
        outRect.top = Util.dpToPx(10);
    }
}
