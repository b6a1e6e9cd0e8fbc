/*
 * Custom layout that shows a fixed number of photo slots one at a time, with previous/next arrows
 * and an optional delete button. Slot count, insert or view mode, and whether delete is allowed
 * come from XML attributes read in getParams. The constructors run getParams before init so the
 * layout sees them. Two ImageViews alternate by the parity of selected, so setFoto can slide the
 * old one out while the new one slides in. Each redraw ends in setSelected, which updates the
 * arrows, and state is kept across recreation in a Bundle.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class ImagemSlider extends RelativeLayout implements View.OnClickListener {

    private static final int MODE_INSERT = 0;
    private static final int MODE_VIEW = 1;
    private static final int TRANSITION_DURATION = 500;
    /**
     * One entry per slot, where null means empty. The length is fixed by the attribute at index 2
     * (default 1), and putFoto never grows it.
     */
    public Uri[] imagens;
    /**
     * Index of the shown slot. setSelected hides the arrow at each end, which keeps clicks from
     * moving it out of range.
     */
    public int selected = 0;
    private int mode;
    /**
     * When true, the delete button appears only while the current slot shows a loaded bitmap.
     */
    private boolean excluir;
    private View previous;
    private View next;
    private ImageView imagem1;
    private ImageView imagem2;
    private View rootView;
    private RelativeLayout slider;

    /**
     * Every constructor reads attributes before init, because init branches on mode and
     * setSelected reads imagens.length.
     */
    public ImagemSlider(Context context) {
        super(context);
        this.getParams(null, 0, 0);
        init(context);
    }

    public ImagemSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.getParams(attrs, 0, 0);
        init(context);
    }

    public ImagemSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.getParams(attrs, defStyle, 0);
        init(context);
    }

    public ImagemSlider(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.getParams(attrs, defStyle, defStyleRes);
        init(context);
    }

    /**
     * Slides the image into place from one full width to the right when right is true, or from the
     * left otherwise. It is set VISIBLE only when the animation ends.
     */
    private void fadeInAndShowImage(boolean right, final ImageView imagemToShow) {

        Animation translate;
        if (right) {
            translate = new TranslateAnimation(imagemToShow.getWidth(), 0, 0, 0);
        } else {
            translate = new TranslateAnimation(-imagemToShow.getWidth(), 0, 0, 0);
        }

        translate.setInterpolator(new AccelerateInterpolator());
        translate.setDuration(TRANSITION_DURATION);

        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imagemToShow.setVisibility(View.VISIBLE);
            }
        });

        imagemToShow.startAnimation(translate);

    }

    /**
     * Slides the image one full width right or left from its place and sets it INVISIBLE at the
     * end. No alpha changes take place.
     */
    private void fadeOutAndHideImage(boolean right, final ImageView imagemToHide) {

        Animation translate;
        if (right) {
            translate = new TranslateAnimation(0, imagemToHide.getWidth(), 0, 0);
        } else {
            translate = new TranslateAnimation(0, -imagemToHide.getWidth(), 0, 0);
        }

        translate.setInterpolator(new AccelerateInterpolator());
        translate.setDuration(TRANSITION_DURATION);

        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imagemToHide.setVisibility(View.INVISIBLE);
            }
        });

        imagemToHide.startAnimation(translate);

    }

    private void getParams(AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ImagemSlider, defStyleAttr, defStyleRes);

        try {
            // indices dos atributos em R.styleable.ImagemSlider
            mode = a.getInt(1, 0);
            imagens = new Uri[a.getInt(2, 1)];
            excluir = a.getBoolean(0, false);
        } finally {
            // Recycled in finally, so the TypedArray is released even if a read throws.
            a.recycle();
        }

    }

    private void init(Context context) {

        rootView = View.inflate(context, R.layout.template_imagem_slider, this);

        rootView.findViewById(R.id.nextFoto).setOnClickListener(this);
        rootView.findViewById(R.id.previousFoto).setOnClickListener(this);

        // The delete button starts hidden. setFoto shows it and attaches the listener only when
        // allowed.
        rootView.findViewById(R.id.excluir).setVisibility(GONE);

        slider = rootView.findViewById(R.id.painelFoto);

        imagem1 = slider.findViewById(R.id.foto1);
        imagem2 = slider.findViewById(R.id.foto2);

        previous = rootView.findViewById(R.id.previousFoto);
        next = rootView.findViewById(R.id.nextFoto);

        // View mode starts both images on the no-photo icon. Insert mode leaves them as the layout
        // defines.
        if (mode == MODE_VIEW) {
            imagem1.setImageResource(R.drawable.icn_sem_foto);
            imagem2.setImageResource(R.drawable.icn_sem_foto);
        }

        setSelected();

    }

    /**
     * Shows only arrows that lead somewhere. With 3 slots, selected 0 shows only next, 1 shows
     * both, and 2 shows only previous; with 1 slot both are hidden. An empty array hides both and
     * marks them activated.
     */
    private void setSelected() {

        if (imagens.length > 0) {

            previous.setActivated(false);

            next.setActivated(false);

            if (selected > 0 && selected < imagens.length - 1) {
                previous.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
            } else if (selected == 0 && selected == imagens.length - 1) {
                previous.setVisibility(View.GONE);
                next.setVisibility(View.GONE);
            } else if (selected == 0) {
                previous.setVisibility(View.GONE);
                next.setVisibility(View.VISIBLE);
            } else if (selected == imagens.length - 1) {
                previous.setVisibility(View.VISIBLE);
                next.setVisibility(View.GONE);
            }

        } else {

            previous.setActivated(true);
            next.setActivated(true);

            previous.setVisibility(View.GONE);
            next.setVisibility(View.GONE);

        }

    }

    @Override
    public void onClick(View v) {
        // Delete empties the current slot and redraws without animation.
        if (v.getId() == R.id.excluir) {
            imagens[selected] = null;
            setFoto();
        } else if (v.getId() == R.id.previousFoto) {
            // Going back slides the old image out to the right and brings the new one in from the
            // left.
            selected--;
            setFoto(true, true);
        } else if (v.getId() == R.id.nextFoto) {
            if (mode == MODE_VIEW) {
                selected++;
                setFoto(false, true);
            } else if (mode == MODE_INSERT && imagens[selected] != null) {
                selected++;
                setFoto(false, true);
            } else {
                Toast.makeText(getContext(), "Adicione uma foto.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // Expects the Bundle built by onSaveInstanceState. The framework's own state is nested
        // under "state" and must be passed to super.
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("state");

        imagens = Util.stringToUriArray(bundle.getStringArray("imagens"));
        mode = bundle.getInt("mode");
        selected = bundle.getInt("selected");
        excluir = bundle.getBoolean("excluir");

        super.onRestoreInstanceState(superState);

        // The redraw comes after every field is restored, since setFoto reads mode, selected and
        // imagens.
        setSelected();
        setFoto();

    }

    @Override
    protected Parcelable onSaveInstanceState() {

        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("state", superState);
        bundle.putStringArray("imagens", Util.uriToStringArray(imagens));
        bundle.putInt("mode", mode);
        bundle.putInt("selected", selected);
        bundle.putBoolean("excluir", excluir);
        return bundle;

    }

    /**
     * Stores the photo in the current slot and redraws it at once.
     */
    public void putFoto(Uri path) {

        imagens[selected] = path;
        setFoto();

    }

    /**
     * Only clears the slots. The display changes on the next setFoto call.
     */
    public void resetFoto() {

        for (int i = 0; i < imagens.length; i++) {
            imagens[i] = null;
        }

    }

    public void setFoto() {

        setFoto(false, false);

    }

    /**
     * Draws slot selected. Even indices use imagem1 and odd ones imagem2, so moving from slot 0 to
     * 1 slides imagem1 out while imagem2 comes in. The right flag gives the side the old image
     * leaves toward.
     */
    private void setFoto(boolean right, boolean animacao) {

        ImageView imagemShow;

        ImageView imagemHide;

        if (selected % 2 == 0) {

            imagemShow = imagem1;

            imagemHide = imagem2;

        } else {

            imagemShow = imagem2;

            imagemHide = imagem1;

        }

        if (imagens.length > 0) {

            // View mode hides the whole widget when it has no slots, so it is shown again here.
            if (mode == MODE_VIEW && getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }

            boolean existe = false;

            if (imagens[selected] != null) {

                // A Uri whose bitmap can't be loaded gets the same placeholder as an empty slot
                // and does not count toward showing the delete button.
                Bitmap bitmap = Util.getBitmapFromUri(imagens[selected]);

                if (bitmap != null) {

                    imagemShow.setImageBitmap(bitmap);

                    existe = true;

                } else {

                    imagemShow.setImageResource(mode == MODE_INSERT ? R.drawable.fundo_adicionar_imagem : R.drawable.icn_sem_foto);

                }

            } else {

                imagemShow.setImageResource(mode == MODE_INSERT ? R.drawable.fundo_adicionar_imagem : R.drawable.icn_sem_foto);

            }

            if (excluir && existe) {

                rootView.findViewById(R.id.excluir).setVisibility(VISIBLE);

                // The listener is attached only while the button is visible and cleared otherwise.
                rootView.findViewById(R.id.excluir).setOnClickListener(this);

            } else {

                rootView.findViewById(R.id.excluir).setVisibility(GONE);

                rootView.findViewById(R.id.excluir).setOnClickListener(null);

            }

            // Both animations start together. The new image enters from the side opposite the one
            // the old image leaves toward.
            if (animacao) {

                fadeOutAndHideImage(right, imagemHide);
                fadeInAndShowImage(!right, imagemShow);

            } else {

                imagemShow.setVisibility(View.VISIBLE);
                imagemHide.setVisibility(View.INVISIBLE);

            }

        } else {

            // With zero slots, view mode hides the widget and insert mode shows the add-photo
            // placeholder.
            if (mode == MODE_VIEW) {

                setVisibility(View.GONE);

            } else {

                imagemHide.setVisibility(View.INVISIBLE);

                imagemShow.setImageResource(mode == MODE_INSERT ? R.drawable.fundo_adicionar_imagem : R.drawable.icn_sem_foto);
                imagemShow.setVisibility(View.VISIBLE);

            }

        }

        setSelected();

    }

    /**
     * Fills slot i and redraws, but only slot selected is displayed, so a different i changes
     * nothing on screen until that slot is selected.
     */
    public void putFoto(int i, Uri path) {

        imagens[i] = path;
        setFoto();

    }

}
