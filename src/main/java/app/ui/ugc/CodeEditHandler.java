/*
 * Highlights inline code in the Markwon markdown editor. init copies the theme, and
 * configurePersistedSpans registers a factory that builds CodeSpan from it. handleMarkdownSpan
 * runs for each CodeSpan the parser finds. It searches the raw input for the backtick pair
 * starting at the reported position and styles exactly that match.
 */
package app.ui.ugc;

import android.text.Editable;
import android.text.Spanned;

import androidx.annotation.NonNull;

import io.noties.markwon.Markwon;
import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.core.spans.CodeSpan;
import io.noties.markwon.editor.AbstractEditHandler;
import io.noties.markwon.editor.MarkwonEditorUtils;
import io.noties.markwon.editor.PersistedSpans;

/**
 * Markdown editor highlight for inline code: the text between a pair of backticks, backticks
 * included, gets the code style of the Markwon theme while the note is typed.
 */
public class CodeEditHandler extends AbstractEditHandler<CodeSpan> {

    /**
     * Read by the span factory, so it holds the theme from init before the first span is built.
     */
    public MarkwonTheme theme;

    @Override
    public void init(@NonNull Markwon markwon) {
        theme = markwon.configuration().theme();
    }

    @Override
    public void configurePersistedSpans(@NonNull PersistedSpans.Builder builder) {
        builder.persistSpan(CodeSpan.class, () -> new CodeSpan(theme));
    }

    @Override
    public void handleMarkdownSpan(@NonNull PersistedSpans persistedSpans, @NonNull Editable editable,
            @NonNull String input, @NonNull CodeSpan span, int spanStart, int spanTextLength) {
        // spanStart is where the span begins in the input, at its opening backtick. No closing
        // backtick leaves the text plain.
        MarkwonEditorUtils.Match match = MarkwonEditorUtils.findDelimited(input, spanStart, "`");
        // Example: input "a `b` c" with spanStart 2 finds the closing backtick at 4, so the match
        // runs from 2 to 5 and covers "`b`".
        if (match != null) {
            // spanTextLength is ignored here; the styled range comes only from the delimiter match
            // in the raw input.
            editable.setSpan(persistedSpans.get(CodeSpan.class), match.start(), match.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @NonNull
    @Override
    public Class<CodeSpan> markdownSpanType() {
        return CodeSpan.class;
    }
}
