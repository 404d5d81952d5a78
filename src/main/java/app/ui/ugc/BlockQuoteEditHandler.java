/*
 * Highlights block quotes in the Markwon markdown editor by laying one quote span over each quote
 * range that the parser reports. init copies the theme, and configurePersistedSpans registers a
 * factory that builds BlockQuoteSpan from that theme. handleMarkdownSpan runs for every
 * BlockQuoteSpan selected by markdownSpanType and takes its span from persistedSpans rather than
 * constructing one itself.
 */
package app.ui.ugc;

import android.text.Editable;
import android.text.Spanned;

import androidx.annotation.NonNull;

import io.noties.markwon.Markwon;
import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.core.spans.BlockQuoteSpan;
import io.noties.markwon.editor.AbstractEditHandler;
import io.noties.markwon.editor.PersistedSpans;

/**
 * Markdown editor highlight for block quotes ("> text"): the quoted text gets the quote bar of
 * the Markwon theme while the note is typed.
 */
public class BlockQuoteEditHandler extends AbstractEditHandler<BlockQuoteSpan> {

    /**
     * Set by init and read by the span factory, so init has to run before any span is created, or
     * the spans get a null theme.
     */
    public MarkwonTheme theme;

    @Override
    public void init(@NonNull Markwon markwon) {
        theme = markwon.configuration().theme();
    }

    @Override
    public void configurePersistedSpans(@NonNull PersistedSpans.Builder builder) {
        // The lambda reads theme when a span is built, not when the factory is registered, so it
        // sees the value init stored.
        builder.persistSpan(BlockQuoteSpan.class, () -> new BlockQuoteSpan(theme));
    }

    @Override
    public void handleMarkdownSpan(@NonNull PersistedSpans persistedSpans, @NonNull Editable editable,
            @NonNull String input, @NonNull BlockQuoteSpan span, int spanStart, int spanTextLength) {
        // The quote bar is a paragraph span, so it is drawn for every line the range touches.
        editable.setSpan(persistedSpans.get(BlockQuoteSpan.class), spanStart, spanStart + spanTextLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @NonNull
    @Override
    public Class<BlockQuoteSpan> markdownSpanType() {
        return BlockQuoteSpan.class;
    }
}
