/*
 * Shows HTML text with clickable links: every text set on the view is parsed as HTML, and
 * plain-text addresses, emails and phone numbers found by Linkify.ALL become links while the
 * anchors written in the HTML keep their own targets.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.custom.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class HtmlTextView extends TextView {
    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Linkify.addLinks drops any URL spans already on the text, so the HTML anchors are collected
     * first and put back at their original start and end afterwards; the links Linkify adds stay
     * beside them.
     */
    private static Spannable linkifyHtml(String html, int linkifyMask) {
        Spanned text = Html.fromHtml(html);
        URLSpan[] currentSpans = text.getSpans(0, text.length(), URLSpan.class);

        SpannableString buffer = new SpannableString(text);
        Linkify.addLinks(buffer, linkifyMask);

        for (URLSpan span : currentSpans) {
            int end = text.getSpanEnd(span);
            int start = text.getSpanStart(span);
            buffer.setSpan(span, start, end, 0);
        }

        return buffer;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        text = linkifyHtml(String.valueOf(text), Linkify.ALL);
        super.setText(text, type);
    }
}
