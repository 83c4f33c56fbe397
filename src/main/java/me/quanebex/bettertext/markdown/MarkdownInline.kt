/*
 * Models the inline runs that markdown blocks hold. Only plain text is needed so far.
 */
package me.quanebex.bettertext.markdown

internal sealed interface MarkdownInline {
    data class Text(val text: String) : MarkdownInline
}
