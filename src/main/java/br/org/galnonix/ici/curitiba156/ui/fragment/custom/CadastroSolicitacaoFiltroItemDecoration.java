/*
 * Spaces items in a grid RecyclerView with mSpanCount columns. Each item gets 10dp above it, and
 * neighbouring columns get 5dp on each facing side, so gaps between columns total 10dp. The outer
 * edges get no inset.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.custom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class CadastroSolicitacaoFiltroItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpanCount;

    public CadastroSolicitacaoFiltroItemDecoration(int spanCount){
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        // This is the column index. With 3 columns, layout position 4 gives 1, a middle column,
        // which gets 5dp on both sides. A span count of 1 always gives 0, the first-column case.
        int position = parent.getChildLayoutPosition(view) % mSpanCount;
        int right = 0;
        int left = 0;

        int padding = Util.dpToPx(10);

        if (position == 0) {
            right = Util.dpToPx(5);
            left = 0;
        } else if (position == mSpanCount - 1) {
            right = 0;
            left = Util.dpToPx(5);
        } else {
            left = right = Util.dpToPx(5);
        }

        outRect.right = right;
        outRect.left = left;
        outRect.top = padding;

    }

}
