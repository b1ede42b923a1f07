/*
 * Extracts each word of a PDF page together with its position, size and text direction.
 * PDFTextStripper calls writeString with runs of glyphs, and writeString splits each run into
 * words, which addWordBlock turns into TextBlock entries. Entries pile up in one list across every
 * call, and blocks exposes that list read-only.
 */
package torravo.vyatsu.data.remote.pdf

import com.tom_roush.pdfbox.text.PDFTextStripper
import com.tom_roush.pdfbox.text.TextPosition

/**
 * Парсер текста из PDF-документа с извлечением позиций каждого слова.
 */
class PdfTextParser : PDFTextStripper() {

    data class TextBlock(
        val text: String,
        val x: Float,
        val y: Float,
        val width: Float,
        val height: Float,
        val rotation: Float
    )

    private val mutableBlocks: MutableList<TextBlock> = mutableListOf()
    val blocks: List<TextBlock> get() = mutableBlocks

    init {
        // Sorting by position makes the stripper deliver text in visual reading order instead of
        // content-stream order.
        sortByPosition = true
    }

    override fun writeString(string: String?, textPositions: MutableList<TextPosition>?) {
        if (textPositions.isNullOrEmpty()) return

        val currentWordChars = mutableListOf<TextPosition>()

        for (position in textPositions) {
            val unicode = position.unicode

            // A separator ends the current word and is itself dropped, so two separators in a row
            // leave an empty group, which addWordBlock ignores.
            if (unicode != null && (unicode == "\t" || unicode == " " || unicode == "\u00A0")) {
                addWordBlock(currentWordChars)
                currentWordChars.clear()
            } else {
                currentWordChars.add(position)
            }
        }

        addWordBlock(currentWordChars)
    }

    private fun addWordBlock(wordChars: List<TextPosition>) {
        if (wordChars.isEmpty()) return

        val first = wordChars.first()
        val last = wordChars.last()
        val text = wordChars.joinToString("") { it.unicode }.trim()

        if (text.isEmpty()) return

        val matrix = first.textMatrix
        val dir = first.dir

        // The width runs from the left edge of the first glyph to the right edge of the last
        // glyph, in direction-adjusted coordinates.
        val width = last.xDirAdj + last.widthDirAdj - first.xDirAdj
        val x = matrix.translateX
        val y = matrix.translateY - first.heightDir
        val height = first.heightDir

        // The stored y works out to page height minus baseline, measured from the top of the page:
        // with a page height of 842, translateY 700 and height 10, y is 690 and the stored value
        // is 842 - 690 - 10 = 142.
        mutableBlocks.add(
            TextBlock(
                text = text,
                x = x,
                y = currentPage.mediaBox.height - y - height,
                width = width,
                height = height,
                rotation = dir
            )
        )
    }
}
