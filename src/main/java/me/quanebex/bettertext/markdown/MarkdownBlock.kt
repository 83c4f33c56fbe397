/*
 * Models the block-level tree of markdown content as a sealed set of node types, so a `when` over
 * them can be exhaustive. `Quote`, `Container`, `ListBlock` and `Details` nest further blocks,
 * while the other node types hold inline runs or raw code text.
 */
package me.quanebex.bettertext.markdown

import androidx.compose.ui.text.TextStyle

internal sealed interface MarkdownBlock {
    data class Paragraph(val content: List<MarkdownInline>, val style: TextStyle? = null) : MarkdownBlock
    data class Heading(val level: Int, val content: List<MarkdownInline>, val style: TextStyle? = null) : MarkdownBlock
    data class CodeBlock(val code: String, val language: String?, val closed: Boolean) : MarkdownBlock
    data class Quote(val children: List<MarkdownBlock>) : MarkdownBlock
    data class Container(val children: List<MarkdownBlock>, val style: TextStyle) : MarkdownBlock
    /**
     * Each entry of `items` is one list item, kept as its own block list so an item can hold
     * several paragraphs or nested lists.
     */
    data class ListBlock(val ordered: Boolean, val items: List<List<MarkdownBlock>>, val start: Int, val tight: Boolean) : MarkdownBlock
    data class Details(val summary: List<MarkdownInline>, val children: List<MarkdownBlock>, val open: Boolean) : MarkdownBlock
    /**
     * Each cell is a list of inlines, so `header` holds one level of cells and `rows` adds a level
     * for rows.
     */
    data class Table(
        val header: List<List<MarkdownInline>>,
        val rows: List<List<List<MarkdownInline>>>,
        val alignments: List<Alignment>,
        val source: String?
    ) : MarkdownBlock
}
