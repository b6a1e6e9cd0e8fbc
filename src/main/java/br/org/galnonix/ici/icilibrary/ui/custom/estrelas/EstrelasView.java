/*
 * A five-star rating widget: it inflates a template holding five full stars and five half stars,
 * which setNota later finds by the tags "1".."5" and "1.5".."5.5". XML attributes set the colour
 * role, star width, spacing, whether stars are clickable and whether a text label is shown.
 * setNota redraws the stars and label from a value in (0, 5]; clicks feed whole numbers into it
 * and notify the listener. Saved state keeps the rating and the optional total count across
 * recreation.
 */
package br.org.galnonix.ici.icilibrary.ui.custom.estrelas;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class EstrelasView extends LinearLayoutCompat implements View.OnClickListener {

    /**
     * Labels indexed by the integer part of the rating, so 3.7 gives index 3; index 0 is the empty
     * entry for a rating of zero.
     */
    private static final String[] DESCRICAO = new String[]{"", "P\u00e9ssimo", "Ruim", "Regular", "Bom", "Excelente"};

    /**
     * Current rating, either 0 or within (0, 5]; it is still 0 while init runs.
     */
    private float nota = 0;
    /**
     * Count shown next to the stars; null hides its text view.
     */
    private Integer total = null;
    private boolean isContratante = false;
    private boolean isPrestador = false;
    private boolean hasClick = false;
    private boolean showText = false;

    private float margin = 0;
    private float width = 0;
    private EstrelasViewListener listener;

    public EstrelasView(Context context) {
        super(context);
        init(context, null);
    }

    public EstrelasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EstrelasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Attributes are read before inflating because these flags decide label visibility, click
     * listeners and the sizes of the inflated stars.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EstrelasView);

            try {
                isContratante = a.getBoolean(R.styleable.EstrelasView_isContratante, false);
                isPrestador = a.getBoolean(R.styleable.EstrelasView_isPrestador, false);
                showText = a.getBoolean(R.styleable.EstrelasView_showText, false);
                hasClick = a.getBoolean(R.styleable.EstrelasView_hasClick, false);
                width = a.getDimension(R.styleable.EstrelasView_width, 0);
                margin = a.getDimension(R.styleable.EstrelasView_margin, 0);

            } finally {

            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View viewInflate = inflater.inflate(R.layout.template_estrelas, this, true);
        TextView tviDescricaoNota = viewInflate.findViewById(R.id.descricao_nota);

        // nota is still 0 during construction, so the label starts hidden; setNota shows it later.
        if (showText && nota > 0) {
            tviDescricaoNota.setVisibility(VISIBLE);
            tviDescricaoNota.setText(DESCRICAO[0]);
        } else {
            tviDescricaoNota.setVisibility(GONE);
        }

        EstrelaView estrela1 = viewInflate.findViewById(R.id.estrela1);
        EstrelaView estrela2 = viewInflate.findViewById(R.id.estrela2);
        EstrelaView estrela3 = viewInflate.findViewById(R.id.estrela3);
        EstrelaView estrela4 = viewInflate.findViewById(R.id.estrela4);
        EstrelaView estrela5 = viewInflate.findViewById(R.id.estrela5);

        if (hasClick) {
            estrela1.setOnClickListener(this);
            estrela2.setOnClickListener(this);
            estrela3.setOnClickListener(this);
            estrela4.setOnClickListener(this);
            estrela5.setOnClickListener(this);
        }

        RelativeLayout.LayoutParams params;
        // The margin is split in half per side, so two neighbours together give the full gap; the
        // first star gets only a right margin and the last only a left one. Example: margin 10px
        // gives 5px on each inner side and 10px between stars.
        if (margin > 0 || width > 0) {
            int width = (int) this.width;
            int margin = 0;
            if (this.margin > 0) {
                margin = (int) this.margin;
                margin /= 2;
            }

            View estrela1_meia = viewInflate.findViewById(R.id.estrela1_meia);
            // The same LayoutParams instance goes to the full star and its half star, so both get
            // identical size, margins and layout rules and overlap exactly.
            params = (RelativeLayout.LayoutParams) estrela1.getLayoutParams();
            if (margin > 0) {
                params.rightMargin = margin;
            }
            if (width > 0) {
                params.width = width;
            }
            estrela1.setLayoutParams(params);
            estrela1_meia.setLayoutParams(params);


            View estrela2_meia = viewInflate.findViewById(R.id.estrela2_meia);
            params = (RelativeLayout.LayoutParams) estrela2.getLayoutParams();
            if (margin > 0) {
                params.leftMargin = margin;
                params.rightMargin = margin;
            }
            if (width > 0) {
                params.width = width;
            }
            estrela2.setLayoutParams(params);
            estrela2_meia.setLayoutParams(params);


            View estrela3_meia = viewInflate.findViewById(R.id.estrela3_meia);
            params = (RelativeLayout.LayoutParams) estrela3.getLayoutParams();
            if (margin > 0) {
                params.leftMargin = margin;
                params.rightMargin = margin;
            }
            if (width > 0) {
                params.width = width;
            }
            estrela3.setLayoutParams(params);
            estrela3_meia.setLayoutParams(params);


            View estrela4_meia = viewInflate.findViewById(R.id.estrela4_meia);
            params = (RelativeLayout.LayoutParams) estrela4.getLayoutParams();
            if (margin > 0) {
                params.leftMargin = margin;
                params.rightMargin = margin;
            }
            if (width > 0) {
                params.width = width;
            }
            estrela4.setLayoutParams(params);
            estrela4_meia.setLayoutParams(params);


            View estrela5_meia = viewInflate.findViewById(R.id.estrela5_meia);
            params = (RelativeLayout.LayoutParams) estrela5.getLayoutParams();
            if (margin > 0) {
                params.leftMargin = margin;
            }
            if (width > 0) {
                params.width = width;
            }
            estrela5.setLayoutParams(params);
            estrela5_meia.setLayoutParams(params);
        }

        estrela1.setActivated(false);
        estrela2.setActivated(false);
        estrela3.setActivated(false);
        estrela4.setActivated(false);
        estrela5.setActivated(false);

        // Contratante wins when both flags are set; with neither flag, the stars get no role
        // state.
        if (isContratante) {
            estrela1.setIsContratante();
            estrela2.setIsContratante();
            estrela3.setIsContratante();
            estrela4.setIsContratante();
            estrela5.setIsContratante();
        } else if (isPrestador) {
            estrela1.setIsPrestador();
            estrela2.setIsPrestador();
            estrela3.setIsPrestador();
            estrela4.setIsPrestador();
            estrela5.setIsPrestador();
        }

        if (nota > 0) {
            setNota(nota, true);
        }

        // With total still null this hides the count until setTotal is called with a value.
        setTotal(total);
    }

    public float getNota() {
        return this.nota;
    }

    /**
     * Full-star tags are whole numbers as text, so a click yields 1 to 5. Clicking the star equal
     * to the current rating clears the rating to 0, and the listener then receives 0.
     */
    @Override
    public void onClick(View v) {
        setNota(Integer.parseInt(v.getTag().toString()), false);

        if (listener != null) {
            listener.notaChanged(this.nota);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the Bundle built by onSaveInstanceState, with the parent view state nested under
        // "state".
        Bundle bundle = (Bundle) state;
        nota = bundle.getFloat("nota");

        // total is read only when present, so a null total stays null after restoring.
        Object oTot = bundle.get("total");
        if (oTot != null) {
            total = bundle.getInt("total");
        }

        state = bundle.getParcelable("state");
        // The restored nota and total are redrawn after the parent state is restored.
        super.onRestoreInstanceState(state);

        // init true makes setNota redraw even though the field already holds the restored value; a
        // restored 0 is outside (0, 5] and leaves the stars as inflated.
        setNota(nota, true);
        setTotal(total);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        bundle.putFloat("nota", nota);
        if (total != null)
            bundle.putInt("total", total);
        bundle.putParcelable("state", superState);

        return bundle;
    }

    public void setListener(EstrelasViewListener listener) {
        this.listener = listener;
    }

    /**
     * Values outside (0, 5] are ignored, leaving the stars, the label and the field unchanged.
     * With init false, passing the current rating again clears all stars and sets the rating to 0.
     * Otherwise, taking meia as the integer part, star meia shows full when the fraction is below
     * .5, and star meia+1 shows as a half star when the fraction is .5 or more.
     */
    public void setNota(float nota, boolean init) {
        if (nota > 0 && nota <= 5) {

            View estrela;
            View estrelaMeia;
            int meia;
            if (init)
                this.nota = 0;

            if (this.nota != nota && nota != 0) {
                meia = (int) nota;

                // Trace for 3.7: meia is 3; stars 1 to 3 take the last branch and light because i
                // <= 3.7; at i 4 the second branch shows half star 4 and dims full star 4; star 5
                // stays off. For 3.2, star 3 lights in the first branch and star 4 stays off.
                for (int i = 1; i <= 5; i++) {
                    estrela = (EstrelaView) findViewWithTag(i + "");
                    // i + 0.5 is a double, so the tag text is "1.5", "2.5" and so on.
                    estrelaMeia = (EstrelaView) findViewWithTag((i + 0.5) + "");

                    if (meia == i && nota < (meia + 0.5)) {
                        estrelaMeia.setVisibility(GONE);
                        estrelaMeia.setActivated(false);
                        estrela.setActivated(true);
                    } else if ((meia + 1) == i && nota >= (meia + 0.5)) {
                        estrelaMeia.setVisibility(View.VISIBLE);
                        estrelaMeia.setActivated(true);
                        estrela.setActivated(false);
                    } else {
                        estrelaMeia.setVisibility(GONE);
                        estrelaMeia.setActivated(false);
                        estrela.setActivated(i <= nota);
                    }
                }

                // Stored only after drawing, so the equality check above compares against the
                // previous rating.
                this.nota = nota;
            } else {
                for (int i = 1; i <= 5; i++) {
                    estrela = (EstrelaView) findViewWithTag(i + "");
                    estrelaMeia = (EstrelaView) findViewWithTag((i + 0.5) + "");

                    estrelaMeia.setVisibility(GONE);
                    estrelaMeia.setActivated(false);
                    estrela.setActivated(false);
                }

                this.nota = 0;
            }

            // The label uses the integer part, so 4.9 picks index 4; if Util.temValor rejects the
            // label, the text is cleared and hidden.
            if (showText) {
                TextView tviDescricaoNota = findViewById(R.id.descricao_nota);
                String descricao = DESCRICAO[(int)this.nota];
                if (Util.temValor(descricao)){
                    tviDescricaoNota.setText(descricao);
                    tviDescricaoNota.setVisibility(VISIBLE);
                } else {
                    tviDescricaoNota.setText("");
                    tviDescricaoNota.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * A count of zero is still shown; only null hides the text view.
     */
    public void setTotal(Integer total) {
        this.total = total;

        TextView tviTotal = findViewById(R.id.total);
        if (total != null) {
            tviTotal.setVisibility(VISIBLE);
            tviTotal.setText(total + "");
        } else {
            tviTotal.setVisibility(GONE);
        }
    }

    /**
     * Called only from onClick, after the rating is applied, with the new value, which is 0 when
     * the click cleared it.
     */
    public interface EstrelasViewListener {
        public void notaChanged(float nota);
    }
}
