/*
 * The alignment of a markdown table column, as its delimiter row gives it.
 */
package me.quanebex.bettertext.markdown

internal enum class Alignment {
    NONE,
    LEFT,
    CENTER,
    RIGHT,
}
