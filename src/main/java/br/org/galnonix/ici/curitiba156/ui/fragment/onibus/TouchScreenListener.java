/*
 * Lets the user resize a panel by dragging a handle view: moving the finger up makes the panel
 * taller and moving it down makes it shorter. setView must be called to attach the listener to the
 * handle. The available height is measured on the first touch and cached; setHeight clamps every
 * new height to it, or to 250 dp when no positive size is known. A touch that moves less than 6
 * pixels acts as a tap that toggles the panel between collapsed and fully open.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.onibus;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class TouchScreenListener implements View.OnTouchListener {
    /**
     * Fallback height cap in dp, used when no positive screenSize was measured.
     */
    private static final int TAM_PAINEL_PONTOS = 250;
    private View touch;
    private View changeView;
    private View top;

    private int screenSize = 0;
    private int height = 0;
    private float position = 0;
    private float start = 0;

    public TouchScreenListener(View changeView, View touch, View top) {
        this.touch = touch;
        this.changeView = changeView;
        this.top = top;
    }

    /**
     * Runs on every touch but measures only while screenSize is 0; a negative result stays cached.
     */
    private void getSize() {
        if (screenSize == 0) {
            int wSize = Resources.getSystem().getDisplayMetrics().heightPixels;
            int vSize = (int) (top.getY() + top.getHeight());
            // Reduces to changeView's bottom minus the bottom of top: with a bottom at 1800 and
            // top ending at 300 this gives 1500.
            screenSize = wSize - (wSize - changeView.getBottom()) - vSize;

        }
    }

    protected void setView() {
        touch.setOnTouchListener(this);
    }

    /**
     * A height of 0 or below collapses the panel fully.
     */
    private void setHeight() {
        if (height <= 0) {
            changeView.getLayoutParams().height = 0;
            changeView.requestLayout();
        } else {
            if (screenSize > 0) {
                // With screenSize 1500 and a 100 px handle, a height of 1450 is cut to 1400 minus
                // 10 dp.
                if (height + touch.getHeight() >= screenSize) {
                    height = screenSize - touch.getHeight() - Util.dpToPx(10);
                }
            }
            else {
                if (height >= Util.dpToPx(TAM_PAINEL_PONTOS)) height = Util.dpToPx(TAM_PAINEL_PONTOS);
            }
            changeView.getLayoutParams().height = height;
            changeView.requestLayout();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
            getSize();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Starts the drag from the panel's current height and the finger's screen Y.
                    height = changeView.getHeight();
                    position = (int) event.getRawY();
                    start = position;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float step = event.getRawY();
                    // Screen Y shrinks upward, so moving from 900 to 850 adds 50 px to the height.
                    if (position > step)
                        height += (int) (position - step);
                    else
                        height -= (int) (step - position);
                    position = step;
                    setHeight();
                    return true;

                case MotionEvent.ACTION_UP:
                    // Net movement must be strictly between -6 and 6 pixels to count as a tap.
                    if (position - start > -6 && position - start < 6) {
                        // Anything taller than 10 px counts as open and collapses; otherwise the
                        // panel opens to the same cap setHeight uses.
                        if (changeView.getHeight() > 10) {
                            changeView.getLayoutParams().height = 0;
                            changeView.requestLayout();
                        } else {
                            changeView.getLayoutParams().height = screenSize > 0
                                    ? screenSize - touch.getHeight() - Util.dpToPx(10)
                                    : Util.dpToPx(TAM_PAINEL_PONTOS);
                            changeView.requestLayout();
                        }
                    }
                    return true;
            }
        // Actions other than down, move and up are not consumed.
        return false;
    }

}
