/*
 * Collects a PDF page's vector drawing as SVG and derives a table-like grid from its straight
 * lines. PDFBox calls moveTo, lineTo, curveTo, appendRectangle and closePath to build a pending
 * path in pathDataBuilder and currentPathSegments with y flipped to a top-left origin; fillPath,
 * strokePath or fillAndStrokePath then writes a path element into svgBuilder and commits the
 * pending segments, while endPath and shadingFill drop them. After the page is processed,
 * buildRects turns the committed axis-aligned segments into GridColumns and debug rectangles, and
 * buildSvg wraps both builders, so buildRects must run first for the overlay to appear.
 */
package unnamed;

import static java.util.stream.Collectors.toCollection;
import static java.util.stream.Collectors.toList;

import android.graphics.Path;
import android.graphics.PointF;

import com.tom_roush.pdfbox.contentstream.PDFGraphicsStreamEngine;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDColor;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * PDFBox stream engine that collects vector paths – including orthogonal rectangles –
 * as SVG and converts them into grid/rectangle overlays.
 */
public final class SvgPageRenderer extends PDFGraphicsStreamEngine {

    /**
     * Segments from painted paths only; buildRects reads them.
     */
    public final ArrayList<LineSegment> segments = new ArrayList<>();
    public final StringBuilder svgBuilder = new StringBuilder();
    /**
     * SVG path data of the pending path; emptied by every paint call, endPath and shadingFill.
     */
    public final StringBuilder pathDataBuilder = new StringBuilder();
    /**
     * Written only by buildRects, which appends to it on each call.
     */
    public final StringBuilder debugOverlayBuilder = new StringBuilder();

    // segments belonging to the *current* path (before fill / stroke)
    public final ArrayList<LineSegment> currentPathSegments = new ArrayList<>();
    /**
     * The point is in flipped coordinates. getCurrentPoint flips it back.
     */
    public final PointF currentPoint = new PointF(0f, 0f);
    // where the current subpath started, flipped; closePath draws back to it
    public final PointF subpathStart = new PointF(0f, 0f);

    public SvgPageRenderer(PDPage page) {
        super(page);
    }

    // ---------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------

    // Flip Y to top-left origin
    public final float flipY(float y) {
        // Mirrors y within the media box height: with height 792, y 100 becomes 692, and applying
        // it twice returns the original value.
        return getPage().getMediaBox().getHeight() - y;
    }

    public final String buildSvg() {
        PDRectangle mediaBox = getPage().getMediaBox();
        float width = mediaBox.getWidth();
        float height = mediaBox.getHeight();
        StringBuilder result = new StringBuilder();

        // svgBuilder and debugOverlayBuilder are inserted unescaped as raw markup, each in its own
        // group, with the overlay group later and so drawn over the paths.
        result.append(TextHelpers.trimIndent(
                "\n" +
                        "            <svg width=\"" + width + "\" height=\"" + height + "\" viewBox=\"0 0 " + width + " " + height + "\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" style='font-size: 50%;'>\n" +
                        "                <g>" + svgBuilder + "</g>\n" +
                        "                <g>" + debugOverlayBuilder + "</g>\n" +
                        "            </svg>\n" +
                        "        "
        ));

        return result.toString();
    }

    public static String toHexColor(PDColor color) {
        try {
            int rgbInt = color.toRGB();
            // Masking keeps the low 24 bits, so 0xFF3366 formats as #FF3366; any exception from
            // the colour conversion yields black.
            return String.format(Locale.US, "#%06X", rgbInt & 0xFFFFFF);
        } catch (Exception e) {
            return "#000000";
        }
    }

    public final PointF transformPoint(PointF point) {
        // Returns a new point and leaves the argument unchanged.
        return new PointF(point.x, flipY(point.y));
    }

    // ---------------------------------------------------------------------
    // Rectangle helpers
    // ---------------------------------------------------------------------

    /** Merges nearby coordinates within a threshold and returns an ordered list. */
    public static ArrayList<Float> mergeNearby(ArrayList<Float> coords) {
        // the threshold
        float threshold = 4f;

        // remove duplicates and sort
        List<Float> sortedCoords = CollectionHelpers.sorted(CollectionHelpers.toList(CollectionHelpers.toSet(coords)));

        // now, add offset
        ArrayList<Float> filtered = new ArrayList<>();

        // An empty input returns an empty list, and the loop below then does not run.
        if (!sortedCoords.isEmpty())
        {
            filtered.add(sortedCoords.get(0));
        }

        // half of the last merged gap
        float offset = 0;
        // Neighbours within 4 are merged into the previous kept value, which is shifted by half
        // the gap. For example, [10, 12, 20] becomes [11, 20]. Chains merge too: [0, 3, 6] becomes
        // [3].
        for (int i = 0; i < sortedCoords.size() - 1; i++)
        {
            float diff = sortedCoords.get(i + 1) - sortedCoords.get(i);

            // A gap of exactly 4 merges; the gap is measured between original neighbours, not from
            // the already-shifted kept value.
            if (diff <= threshold)
            {
                offset = diff / 2f;
                filtered.set(filtered.size() - 1, filtered.get(filtered.size() - 1) + offset);
                continue;
            }

            filtered.add(sortedCoords.get(i + 1));
            offset = 0f;
        }

        return filtered;
    }

    public final ArrayList<GridColumn> buildRects()
    {
        // Filter orthogonal segments
        ArrayList<LineSegment> verticals = segments.stream().filter(l -> l.x0 == l.x1).collect(toCollection(ArrayList::new));
        ArrayList<LineSegment> horizontals = segments.stream().filter(l -> l.y0 == l.y1).collect(toCollection(ArrayList::new));

        ArrayList<Float> xc = new ArrayList<>(IterableHelpers.sizeOrDefault(verticals));
        for (LineSegment l : verticals)
        {
            xc.add(l.x0);
        }

        // sort, smooth out
        ArrayList<Float> xcoords = mergeNearby(xc);

        for (LineSegment h : horizontals)
        {
            // Every horizontal gets a translucent blue 3-unit strip in the overlay, whether or not
            // it ends up in a column.
            debugOverlayBuilder.append("<rect fill='#0000ff55' " +
                    "x='" + Math.min(h.x0, h.x1) + "' " +
                    "y='" + Math.min(h.y0, h.y1) + "' " +
                    "width='" + (Math.max(h.x0, h.x1) - Math.min(h.x0, h.x1)) + "' " +
                    "height='3'" + "/>" + "\n");
        }

        ArrayList<GridColumn> cells = new ArrayList<>();
        int colorPick = 0;
        // loop the columns, make cells
        for (int i = 0; i < xcoords.size() - 1; i++)
        {
            float x1 = xcoords.get(i);
            float x2 = xcoords.get(i + 1);
            float width = x2 - x1;
            colorPick = i % 2;

            // make swatch
            debugOverlayBuilder.append("<rect fill='" + ((colorPick == 0) ? "#f00" : "#0f0") + "' " +
                    "x='" + x1 + "' " +
                    "y='" + 3 + "' " +
                    "width='" + (x2 - x1) + "' " +
                    "height='3" + "'" + "/>" + "\n");

            // ignore tiny columns (hairlines)
            if (width <= 2f)
            {
                continue;
            }

            // get horizontals within min x and max x +2
            List<LineSegment> columnH = horizontals.stream()
                    .filter(hS -> Math.min(hS.x0, hS.x1) - 2f <= x1)
                    .filter(hS -> Math.max(hS.x0, hS.x1) + 2f >= x2)
                    .collect(toList());

            ArrayList<Float> ycoords = new ArrayList<>(IterableHelpers.sizeOrDefault(columnH));
            for (LineSegment l : columnH)
            {
                // Only y0 is taken, since a horizontal has y0 equal to y1.
                ycoords.add(l.y0);
            }

            // sort, smooth out
            ycoords = mergeNearby(ycoords);

            ArrayList<GridCell> rows = new ArrayList<>();

            // loop the rows, make cells
            for (int j = 0; j < ycoords.size() - 1; j++)
            {
                float y1 = ycoords.get(j);
                float y2 = ycoords.get(j + 1);
                float height = y2 - y1;

                rows.add(new GridCell(x1, y1, width, height));

                // The fill joins two parts into a six-digit hex colour, for example #ffff9e for
                // even columns on even rows, alternating like a checkerboard.
                debugOverlayBuilder.append("<rect fill='" +
                        ((colorPick == 0) ? "#ff" : "#9e") +
                        ((( j % 2) == 0)? "ff9e" : "9e9e")+
                        "' x='" + x1 +
                        "' y='" + y1 +
                        "' width='" + width +
                        "' height='" + height +
                        "'/>" + "\n");
            }

            cells.add(new GridColumn(x1, width, rows));

        }

        return cells;

    }



    // ---------------------------------------------------------------------
    // Overridden PDFGraphicsStreamEngine methods to capture geometry
    // ---------------------------------------------------------------------

    @Override
    public void appendRectangle(PointF p0, PointF p1, PointF p2, PointF p3) {
        // A null corner drops the whole rectangle, leaving the path state untouched.
        if (p0 == null || p1 == null || p2 == null || p3 == null) {
            return;
        }

        PointF tp0 = transformPoint(p0);
        PointF tp1 = transformPoint(p1);
        PointF tp2 = transformPoint(p2);
        PointF tp3 = transformPoint(p3);

        // Path data for SVG
        String rectPath = String.format(Locale.US,
                "M %.2f %.2f L %.2f %.2f L %.2f %.2f L %.2f %.2f Z ",
                tp0.x, tp0.y,
                tp1.x, tp1.y,
                tp2.x, tp2.y,
                tp3.x, tp3.y);
        // The rectangle is written as its own closed subpath ending in Z.
        pathDataBuilder.append(rectPath);

        // Collect segments for the rectangle
        LineSegment s1 = new LineSegment(tp0.x, tp0.y, tp1.x, tp1.y);
        LineSegment s2 = new LineSegment(tp1.x, tp1.y, tp2.x, tp2.y);
        LineSegment s3 = new LineSegment(tp2.x, tp2.y, tp3.x, tp3.y);
        LineSegment s4 = new LineSegment(tp3.x, tp3.y, tp0.x, tp0.y);

        currentPathSegments.add(s1);
        currentPathSegments.add(s2);
        currentPathSegments.add(s3);
        currentPathSegments.add(s4);

        // Afterwards the current point is the fourth corner and the subpath start the first, which
        // closePath compares.
        currentPoint.set(tp3.x, tp3.y);
        subpathStart.set(tp0.x, tp0.y);
    }

    @Override
    public void clip(Path.FillType windingRule) {
        // clipping is ignored
    }

    @Override
    public void closePath() {
        // The closing edge back to the subpath's start is recorded like a lineTo segment.
        pathDataBuilder.append("Z ");
        // A closing edge is added only when the current point differs from the start, so no
        // zero-length segment is recorded; such a segment would pass both orthogonal filters in
        // buildRects.
        if (currentPoint.x != subpathStart.x || currentPoint.y != subpathStart.y) {
            currentPathSegments.add(new LineSegment(currentPoint.x, currentPoint.y, subpathStart.x, subpathStart.y));
        }
    }

    @Override
    public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        // All three y values are flipped so control points share the top-left space of the path's
        // other points.
        y1 = flipY(y1);
        y2 = flipY(y2);
        y3 = flipY(y3);

        String curvePath = String.format(Locale.US,
                "C %.2f %.2f, %.2f %.2f, %.2f %.2f ",
                x1, y1, x2, y2, x3, y3);
        pathDataBuilder.append(curvePath);
        // Moving the current point to the curve's end makes a following lineTo start from there.
        currentPoint.set(x3, y3);
        // For curves we don't add straight segments
    }

    @Override
    public void drawImage(PDImage image) {
        // Images are not rendered
    }

    @Override
    public void endPath() {
        // Called when path is closed without fill/stroke
        pathDataBuilder.setLength(0);
        currentPathSegments.clear();
    }

    @Override
    public void fillAndStrokePath(Path.FillType windingRule) {
        PDColor strokeColor = getGraphicsState().getStrokingColor();
        PDColor fillColor = getGraphicsState().getNonStrokingColor();
        float lineWidth = getGraphicsState().getLineWidth();

        String fillStr = toHexColor(fillColor);
        String strokeStr = toHexColor(strokeColor);
        // EVEN_ODD maps to evenodd; every other rule maps to nonzero.
        String windingRuleXml = (windingRule == Path.FillType.EVEN_ODD) ? "evenodd" : "nonzero";

        // Segments are committed only alongside a written path element; with empty path data
        // nothing is emitted.
        if (pathDataBuilder.length() > 0) {
            String pathElement = "<path d=\"" + pathDataBuilder + "\" fill=\"" + fillStr + "\" fill-rule=\"" + windingRuleXml
                    + "\" stroke=\"" + strokeStr + "\" stroke-width=\"" + lineWidth + "\" />\n";
            svgBuilder.append(pathElement);
            // add segments
            segments.addAll(currentPathSegments);
        }

        // The reset runs in both branches so the next path starts empty.
        pathDataBuilder.setLength(0);
        currentPathSegments.clear();
    }

    @Override
    public void fillPath(Path.FillType windingRule) {
        PDColor fillColor = getGraphicsState().getNonStrokingColor();
        String fillStr = toHexColor(fillColor);
        String windingRuleXml = (windingRule == Path.FillType.EVEN_ODD) ? "evenodd" : "nonzero";

        if (pathDataBuilder.length() > 0) {
            String pathElement = "<path d=\"" + pathDataBuilder
                    + "\" fill=\"" + fillStr + "\" fill-rule=\"" + windingRuleXml + "\" />\n";
            svgBuilder.append(pathElement);
            segments.addAll(currentPathSegments);
        }

        pathDataBuilder.setLength(0);
        currentPathSegments.clear();
    }

    @Override
    public PointF getCurrentPoint() {
        return transformPoint(currentPoint);
    }

    @Override
    public void lineTo(float x, float y) {
        y = flipY(y);
        String lineTo = String.format(Locale.US, "L %.2f %.2f ", x, y);
        pathDataBuilder.append(lineTo);
        // Track segment
        LineSegment seg = new LineSegment(currentPoint.x, currentPoint.y, x, y);
        currentPathSegments.add(seg);

        this.currentPoint.set(x, y);
    }

    @Override
    public void moveTo(float x, float y) {
        y = flipY(y);
        String moveTo = String.format(Locale.US, "M %.2f %.2f ", x, y);
        pathDataBuilder.append(moveTo);
        this.currentPoint.set(x, y);
        // Starts a new subpath and records where closePath returns to, without adding a segment.
        this.subpathStart.set(x, y);
    }

    @Override
    public void shadingFill(COSName shadingName) {
        // Shadings are ignored; discard the current path
        pathDataBuilder.setLength(0);
        currentPathSegments.clear();
    }

    @Override
    public void strokePath() {
        PDColor strokeColor = getGraphicsState().getStrokingColor();
        float lineWidth = getGraphicsState().getLineWidth();
        String strokeStr = toHexColor(strokeColor);

        if (pathDataBuilder.length() > 0) {
            String pathElement = "<path d=\"" + pathDataBuilder + "\" stroke=\"" + strokeStr + "\" stroke-width=\"" + lineWidth
                    + "\" fill=\"none\" />\n";
            // Stroke only, with fill set to none; segments are committed as in the other paint
            // calls.
            svgBuilder.append(pathElement);
            segments.addAll(currentPathSegments);
        }

        pathDataBuilder.setLength(0);
        currentPathSegments.clear();
    }
}
