/*
 * A tinted image view that can add one of two custom drawable states, so a state-list drawable can
 * style the star differently for each role. A setter picks the state attribute, and
 * refreshDrawableState makes Android call onCreateDrawableState again to apply it.
 */
package br.org.galnonix.ici.icilibrary.ui.custom.estrelas;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.ui.custom.TintImageView;

public class EstrelaView extends TintImageView {

    private final static int[] mStates = {R.attr.isContratante, R.attr.isPrestador};
    private int state = 0;

    public EstrelaView(Context context) {
        super(context);
    }

    public EstrelaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EstrelaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace)
    {
        // One extra slot is reserved only when a state is set; state 0 means no custom state, and
        // the parent's array is returned unchanged.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + (state > 0 ? 1 : 0));
        if (state > 0) {
            mergeDrawableStates(drawableState, new int[]{state});
        }
        return drawableState;
    }
    
    public void setIsContratante() {
    	state = mStates[0];
    	
    	refreshDrawableState();
    }
    
    public void setIsPrestador() {
    	state = mStates[1];
    	
    	refreshDrawableState();
    }
}
