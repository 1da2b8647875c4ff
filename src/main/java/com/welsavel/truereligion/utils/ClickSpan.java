/*
 * Turns part of a TextView's text into a tappable link. clickify finds the text, wraps it in a
 * ClickSpan and makes sure the view has a LinkMovementMethod so taps reach the span. The span's
 * onClick then calls the listener's no-argument onClick.
 */
package com.welsavel.truereligion.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A clickable span that reports taps to a plain listener.
 */
public class ClickSpan extends ClickableSpan {

    private final OnClickListener listener;

    public ClickSpan(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // A null listener leaves the span tappable but silent.
        if (listener != null) {
            listener.onClick();
        }
    }

    /**
     * Makes the first occurrence of clickableText in the view's text clickable; does nothing when
     * the text does not contain it. Spans added by earlier calls are kept.
     */
    public static void clickify(TextView view, String clickableText, OnClickListener listener) {
        if (clickableText == null || clickableText.isEmpty()) {
            return;
        }
        CharSequence text = view.getText();
        // The match is exact and case-sensitive; e.g. "Terms" in "Read Terms" gives start 5 and
        // end 10.
        int start = text.toString().indexOf(clickableText);
        if (start < 0) {
            return;
        }
        int end = start + clickableText.length();

        // Text that is already spannable is reused, so earlier spans stay; other text is copied
        // into a SpannableString, which keeps any spans it had.
        Spannable spannable = (text instanceof Spannable) ? (Spannable) text : new SpannableString(text);
        spannable.setSpan(new ClickSpan(listener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);

        MovementMethod movementMethod = view.getMovementMethod();
        // Without a LinkMovementMethod the view ignores taps on spans; a view that already has one
        // keeps it.
        if (!(movementMethod instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public interface OnClickListener {
        void onClick();
    }
}
