/*
 * Underlines link text in the Markwon markdown editor. Only a plain UnderlineSpan is persisted, so
 * no LinkSpan behaviour reaches the editable text. handleMarkdownSpan places the underline for
 * each LinkSpan the parser reports, shifting past the opening bracket.
 */
package app.ui.ugc;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import androidx.annotation.NonNull;

import io.noties.markwon.core.spans.LinkSpan;
import io.noties.markwon.editor.AbstractEditHandler;
import io.noties.markwon.editor.PersistedSpans;

/**
 * Markdown editor highlight for links ("[text](url)"): the link text is underlined while the note
 * is typed. It is not clickable in the editor.
 */
public class LinkEditHandler extends AbstractEditHandler<LinkSpan> {

    @Override
    public void configurePersistedSpans(@NonNull PersistedSpans.Builder builder) {
        builder.persistSpan(UnderlineSpan.class, UnderlineSpan::new);
    }

    @Override
    public void handleMarkdownSpan(@NonNull PersistedSpans persistedSpans, @NonNull Editable editable,
            @NonNull String input, @NonNull LinkSpan span, int spanStart, int spanTextLength) {
        // spanStart is where the span begins in the input; the link text starts after the opening
        // '[' when the span begins there.
        int start = spanStart < input.length() && input.charAt(spanStart) == '[' ? spanStart + 1 : spanStart;
        // Example: input "[ab](u)" with spanStart 0 and spanTextLength 2 moves start to 1, so the
        // underline covers 1 to 3, "ab". The bounds check before charAt keeps a spanStart equal to
        // the input length from throwing.
        editable.setSpan(persistedSpans.get(UnderlineSpan.class), start, start + spanTextLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @NonNull
    @Override
    public Class<LinkSpan> markdownSpanType() {
        return LinkSpan.class;
    }
}
