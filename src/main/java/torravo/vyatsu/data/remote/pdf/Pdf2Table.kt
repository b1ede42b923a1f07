/*
 * Replays a PDF page's drawing operations to build two things: an SVG picture of its vector paths,
 * and a grid of table cells inferred from its straight lines. Path callbacks build SVG path data
 * and a list of straight segments for the path in progress, with y flipped so the origin sits at
 * the top-left. A stroke or fill turns that path into an SVG element and moves its segments into a
 * page-wide list, while ending the path or a shading fill discards them. asTable then reads that
 * list, clusters vertical x positions into column edges and horizontal y positions into row edges
 * per column, and writes a coloured overlay into tableSvg. asSvg shows that overlay only if
 * asTable has already run.
 */
package torravo.vyatsu.data.remote.pdf

import android.graphics.Path
import android.graphics.PointF
import com.tom_roush.pdfbox.contentstream.PDFGraphicsStreamEngine
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDColor
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImage
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

class Pdf2Table(page: PDPage) : PDFGraphicsStreamEngine(page) {
    /**
     * Holds the segments of every stroked or filled path, in flipped coordinates, for the whole
     * page; asTable reads only this list.
     */
    private val _lines = mutableListOf<PdfLine>()

    private val svgBuilder = StringBuilder()
    /**
     * Holds the SVG path data for the path in progress; it is emptied whenever the path is
     * painted, ended or replaced by a shading fill.
     */
    private val currentPath = StringBuilder()
    val tableSvg = StringBuilder()
    /**
     * Holds the straight segments of the path in progress; curves add none, so only line and
     * rectangle edges can become table borders.
     */
    private val currentSubPathLines = mutableListOf<PdfLine>()
    /**
     * Kept in flipped coordinates; lineTo starts each new segment from here.
     */
    private var lastPoint = PointF(0.0f, 0.0f)
    private val subPathStart = PointF(0.0f, 0.0f)

    /**
     * Page size comes from the media box; tableSvg stays empty until asTable runs, and each
     * asTable call appends its overlay again.
     */
    fun asSvg(): String {
        val width = page.mediaBox.width
        val height = page.mediaBox.height
        
        return """
            <svg width="$width" height="$height" viewBox="0 0 $width $height" xmlns="http://www.w3.org/2000/svg" xmlns:xlink="http://www.w3.org/1999/xlink" style='font-size: 50%;'>
                <g>$svgBuilder</g>
                <g>$tableSvg</g>
            </svg>
        """.trimIndent()
    }

    private fun tx(x: Float): Float = x
    /**
     * Flips y against the media box height so that y grows downward, as SVG expects; on an
     * 842-high page, y = 800 becomes 42. Applying it twice returns the original value.
     */
    private fun ty(y: Float): Float = page.mediaBox.height - y
    private fun t(p: PointF): PointF = PointF(tx(p.x), ty(p.y))

    /**
     * Emits a closed four-corner subpath and records all four edges, so an axis-aligned rectangle
     * yields two vertical and two horizontal lines for asTable.
     */
    override fun appendRectangle(corner0: PointF?, corner1: PointF?, corner2: PointF?, corner3: PointF?) {
        if (corner0 == null || corner1 == null || corner2 == null || corner3 == null) return
        
        val corner0 = t(corner0)
        val corner1 = t(corner1)
        val corner2 = t(corner2)
        val corner3 = t(corner3)

        currentPath.append(
            "M %.2f %.2f L %.2f %.2f L %.2f %.2f L %.2f %.2f Z ".format(
                Locale.US,
                corner0.x,
                corner0.y,
                corner1.x,
                corner1.y,
                corner2.x,
                corner2.y,
                corner3.x,
                corner3.y
            )
        )

        currentSubPathLines.add(PdfLine(corner0.x, corner0.y, corner1.x, corner1.y))
        currentSubPathLines.add(PdfLine(corner1.x, corner1.y, corner2.x, corner2.y))
        currentSubPathLines.add(PdfLine(corner2.x, corner2.y, corner3.x, corner3.y))
        currentSubPathLines.add(PdfLine(corner3.x, corner3.y, corner0.x, corner0.y))

        lastPoint.set(corner3.x, corner3.y)
        subPathStart.set(corner0.x, corner0.y)
    }

    override fun clip(fillType: Path.FillType?) { /* Clipping is not handled for SVG export */ }

    override fun moveTo(rx: Float, ry: Float) {
        val x = tx(rx)
        val y = ty(ry)

        // Locale.US keeps a dot as the decimal separator in the path data.
        currentPath.append("M %.2f %.2f ".format(Locale.US, x, y))

        lastPoint.set(x, y)
        subPathStart.set(x, y)
    }

    override fun lineTo(rx: Float, ry: Float) {
        val x = tx(rx)
        val y = ty(ry)

        currentPath.append("L %.2f %.2f ".format(Locale.US, x, y))

        // The segment starts at the previous point; after a moveTo that point is the new start, so
        // no line is recorded across the jump.
        currentSubPathLines.add(PdfLine(lastPoint.x, lastPoint.y, x, y))

        lastPoint.set(x, y)
    }

    override fun curveTo(rcx1: Float, rcy1: Float, rcx2: Float, rcy2: Float, ex: Float, ey: Float) {
        val cx1 = tx(rcx1)
        val cy1 = ty(rcy1)
        val cx2 = tx(rcx2)
        val cy2 = ty(rcy2)
        val x = tx(ex)
        val y = ty(ey)

        currentPath.append(
            "C %.2f %.2f, %.2f %.2f, %.2f %.2f ".format(
                Locale.US,
                cx1,
                cy1,
                cx2,
                cy2,
                x,
                y
            )
        )

        // A curve moves the current point but adds no segment.
        lastPoint.set(x, y)
    }

    /**
     * lastPoint is mirrored, so it is mirrored back to user space, where path operators such as
     * curveTo expect it.
     */
    override fun getCurrentPoint(): PointF = t(lastPoint)

    override fun closePath() {
        // The closing edge runs back to the subpath's start and is recorded like any other segment,
        // unless the path is already there.
        currentPath.append("Z ")
        if (lastPoint.x != subPathStart.x || lastPoint.y != subPathStart.y) {
            currentSubPathLines.add(PdfLine(lastPoint.x, lastPoint.y, subPathStart.x, subPathStart.y))
        }
        // No change to lastPoint
    }

    override fun endPath() {
        // A path that is ended without painting leaves neither an SVG element nor any segments.
        currentPath.clear()
        currentSubPathLines.clear()
    }

    override fun strokePath() {
        val strokeColor = graphicsState.strokingColor
        val colorHex = toRGBHex(strokeColor)
        val width = graphicsState.lineWidth
        // Only a non-empty path produces an element and contributes its segments; both buffers are
        // cleared either way.
        if (currentPath.isNotEmpty()) {
            svgBuilder.append(
                "<path d=\"$currentPath\" stroke=\"$colorHex\" stroke-width=\"$width\" fill=\"none\" />\n"
            )
            _lines.addAll(currentSubPathLines)
        }
        currentPath.clear()
        currentSubPathLines.clear()
    }

    override fun fillPath(fillType: Path.FillType?) {
        val fillColor = graphicsState.nonStrokingColor
        val colorHex = toRGBHex(fillColor)
        // Any fill type other than even-odd, including null, maps to nonzero.
        val rule = if (fillType == Path.FillType.EVEN_ODD) "evenodd" else "nonzero"
        if (currentPath.isNotEmpty()) {
            svgBuilder.append(
                "<path d=\"$currentPath\" fill=\"$colorHex\" fill-rule=\"$rule\" />\n"
            )
            // Filled shapes count too, so a thin filled bar used as a rule adds its four edges as
            // table lines.
            _lines.addAll(currentSubPathLines)
        }
        currentPath.clear()
        currentSubPathLines.clear()
    }

    override fun fillAndStrokePath(fillType: Path.FillType?) {
        val strokeColor = graphicsState.strokingColor
        val strokeHex = toRGBHex(strokeColor)
        val fillColor = graphicsState.nonStrokingColor
        val fillHex = toRGBHex(fillColor)
        val width = graphicsState.lineWidth
        val rule = if (fillType == Path.FillType.EVEN_ODD) "evenodd" else "nonzero"

        if (currentPath.isNotEmpty()) {
            svgBuilder.append(
                "<path d=\"$currentPath\" fill=\"$fillHex\" fill-rule=\"$rule\" stroke=\"$strokeHex\" stroke-width=\"$width\" />\n"
            )

            _lines.addAll(currentSubPathLines)
        }
        
        currentPath.clear()
        currentSubPathLines.clear()
    }

    override fun drawImage(image: PDImage?) { /* Image drawing is not supported */ }
    override fun shadingFill(cosName: COSName?) {
        // Not supported
        currentPath.clear()
        currentSubPathLines.clear()
    }

    /**
     * toRGB packs the colour into an int, and masking keeps the low 24 bits, so a packed value of
     * 0xFF00FF00 prints as #00FF00. Any exception in the conversion yields black.
     */
    private fun toRGBHex(color: PDColor): String {
        return try {
            "#%06X".format(Locale.US, color.toRGB() and 0xFFFFFF)
        } catch (e: Exception) {
            "#000000" // Default to black
        }
    }

    data class TableCell(
        val x: Float,
        val y: Float,
        val width: Float,
        val height: Float,
    ) {
        val centerY: Float get() = y + height / 2
    }

    data class TableColumn(
        val x: Float,
        val width: Float,
        val cells: List<TableCell>
    ) {
        val right: Float get() = x + width
    }

    data class PdfLine(
        val x1: Float,
        val y1: Float,
        val x2: Float,
        val y2: Float
    ) {
        val left get(): Float = min(x1, x2)
        val right get(): Float = max(x1, x2)
        /**
         * top is the smaller y, which after the flip is the edge higher on the page.
         */
        val top get(): Float = min(y1, y2)
        val bottom get(): Float = max(y1, y2)
    }

    fun asTable(): List<TableColumn> {
        // Uses exact float equality: a line slanted by any amount is neither vertical nor
        // horizontal, and is ignored.
        val vLines = _lines.filter { it.x1 == it.x2 }

        val hLines = _lines.filter { it.y1 == it.y2 }

        // Sorts and de-duplicates coordinates, then collapses neighbours no more than 4 units
        // apart into one value; [10, 12, 30] gives [11, 30].
        fun merge(fs: List<Float>): List<Float> {
            val uniqueFs = fs.distinct().sorted()
            val merged = mutableListOf<Float>()
            
            if (uniqueFs.isNotEmpty()) {
                merged.add(uniqueFs[0])
                var offset = 0f

                // Each gap is measured between raw neighbours, not from the merged value, so a run
                // 10, 12, 14 becomes 10, then 11, then 12; every close gap shifts the last edge by
                // half that gap.
                for (i in 0 until uniqueFs.size - 1) {
                    val diff = uniqueFs[i+1] - uniqueFs[i]
                    if (diff <= 4) {
                        offset = diff / 2
                        merged[merged.size - 1] += offset
                    } else {
                        merged.add(uniqueFs[i+1])
                        offset = 0f
                    }
                }
            }
            return merged
        }

        // Column edges come only from vertical lines; with fewer than two distinct edges, the loop
        // below makes no columns and an empty list is returned.
        val xs = merge(vLines.map { it.x1 })

        // Debug overlay: draws every horizontal line as a translucent blue bar three units high.
        hLines.forEach {
            tableSvg.append(
                "<rect fill='%s' x='%s' y='%s' width='%s' height='3'/>\n".format(
                    "#0000ff55",
                    it.left, it.top, it.right - it.left
                )
            )
        }

        val columns = mutableListOf<TableColumn>()

        // Columns run left to right between neighbouring edges.
        for (i in 0 until xs.size-1) {
            val x = xs[i]
            val x1 = xs[i + 1]
            val width = x1 - x
            val hColor = when (i % 2 == 0) {
                true -> "#f00"
                false -> "#0f0"
            }
            // Every gap gets a strip at the top, alternating red and green, before the width check
            // runs.
            tableSvg.append("<rect fill='$hColor' x='$x' y='3' width='$width' height='3'/>\n")
            // Gaps of 2 units or less are dropped, so the result can hold fewer columns than there
            // are gaps between edges.
            if (width <= 2) continue // overlapping columns

            // A horizontal line counts for this column only if it spans the column's full width,
            // give or take 2 units at each end; for a column from 100 to 200, a line from 99 to
            // 201 counts, but one from 105 to 200 does not.
            val cellLines = hLines.filter { it.left - 2 <= x && x1 <= it.right + 2 }

            // Row edges are found per column, so different columns can split into different
            // numbers of cells; cells follow increasing y, which is top to bottom on the page.
            val ys = merge(cellLines.map { it.y1 })

            val cells = mutableListOf<TableCell>()
            for (j in 0 until ys.size-1) {
                val y = ys[j]
                val y1 = ys[j + 1]
                val height = y1 - y

                cells.add(
                    TableCell(
                        x,
                        y,
                        width,
                        height,
                    )
                )

                // The two parts join into a six-digit hex colour, such as "#ff" plus "ff9e", that
                // alternates with column and row parity so that neighbouring cells differ.
                val hColor = when (i % 2 == 0) {
                    true -> "#ff"
                    false -> "#9e"
                }
                
                val vColor = when (j % 2 == 0) {
                    true -> "ff9e"
                    false -> "9e9e"
                }

                tableSvg.append(
                    "<rect fill='%s' x='%s' y='%s' width='%s' height='%s'/>\n".format(
                        hColor + vColor,
                        x, y, width, height
                    )
                )
            }

            columns.add(TableColumn(
                x,
                width,
                cells
            ))
        }

        return columns
    }
}
