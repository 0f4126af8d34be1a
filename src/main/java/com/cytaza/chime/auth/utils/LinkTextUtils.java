/*
 * Helpers for text and views on the auth screens. One builds the terms and privacy text from
 * resources as clickable, non-underlined links. Another swaps each URL span in a TextView for one
 * with the same URL that draws without an underline. A third hides every visible direct child of a
 * view and returns the hidden views. setLegalLinks sets the HTML, makes the links clickable and
 * then calls makeLinksNonUnderlined.
 */
package com.cytaza.chime.auth.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytaza.chime.auth.R;

import java.util.ArrayList;
import java.util.List;

public class LinkTextUtils {

    public static void makeLinksNonUnderlined(final TextView textView) {
        // The cast needs Spannable text and throws ClassCastException otherwise.
        Spannable spannable = (Spannable) textView.getText();
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        // getSpans returns an array, so removing and re-adding spans inside the loop does not
        // disturb the iteration. Each replacement keeps the original URL and its start and end
        // offsets, and is set with flag 0.
        for (URLSpan urlSpan : spans) {
            int start = spannable.getSpanStart(urlSpan);
            int end = spannable.getSpanEnd(urlSpan);
            spannable.removeSpan(urlSpan);
            URLSpan newSpan = new URLSpan(urlSpan.getURL()) {
                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setUnderlineText(false);
                }
            };
            spannable.setSpan(newSpan, start, end, 0);
        }
        // Reassigns the text so the view redraws with the replaced spans.
        textView.setText(spannable);
    }

    /**
     * Only direct children are visited, not deeper descendants; a plain View is checked itself.
     * Each visible view is set to GONE and collected, and views already hidden are left out.
     * Making the returned views VISIBLE again therefore restores exactly what was changed.
     */
    public static List<View> getAllChildViews(final View view) {
        List<View> allChildren = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                hideVisibleView(allChildren, vg.getChildAt(i));
            }
        } else {
            hideVisibleView(allChildren, view);
        }
        return allChildren;
    }

    private static void hideVisibleView(final List<View> allChildren, final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            allChildren.add(view);
        }
    }

    public static void setLegalLinks(final Context context, final TextView ToSLinks) {
        String tosText = context.getResources().getString(R.string.email_entry_fragment_terms_of_service);
        String pppText = context.getResources().getString(R.string.email_entry_fragment_privacy_policy);
        String tosUrl = context.getResources().getString(R.string.chime_terms_of_service_url);
        String pppUrl = context.getResources().getString(R.string.chime_privacy_policy_url);
        // The format string receives the two URLs and the two link texts in that order, and the
        // result is parsed by Html.fromHtml.
        String htmlString = context.getResources().getString(R.string.email_entry_fragment_tos_links_format,
                tosUrl, tosText, pppUrl, pppText);
        ToSLinks.setText(Html.fromHtml(htmlString));
        ToSLinks.setLinksClickable(true);
        // This must come before makeLinksNonUnderlined: setting a movement method makes TextView
        // keep its text as Spannable, which that method's cast requires.
        ToSLinks.setMovementMethod(LinkMovementMethod.getInstance());
        makeLinksNonUnderlined(ToSLinks);
    }
}
