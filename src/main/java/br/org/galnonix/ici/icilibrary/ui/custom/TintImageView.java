package br.org.galnonix.ici.icilibrary.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view cujo drawable é tingido pela ColorStateList de app:tint conforme o estado atual
 * (activated e os estados extras das subclasses).
 */
public class TintImageView extends AppCompatImageView {

    public TintImageView(Context context) {
        super(context);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyle) {
        // Constructors only pass through; AppCompatImageView reads app:tint from attrs.
        super(context, attrs, defStyle);
    }
}
