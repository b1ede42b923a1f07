/*
 * Implements DrawingCanvas by forwarding each drawing, clipping and transform call to the
 * android.graphics.Canvas in the public canvas field, which starts as CanvasDefaults.placeholder
 * and must hold the real target before drawing. Positions passed as a long carry the x float's
 * bits in the high 32 bits and the y float's bits in the low 32, while drawImageRect packs plain
 * ints the same way. save and saveLayer push canvas state that restore pops, so calls must stay
 * balanced. The two Rect fields are allocated on the first drawImageRect and reused by every later
 * one.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;

public final class CanvasPainter implements DrawingCanvas {

    /**
     * Source rectangle for drawImageRect, reused across calls; null until the first such call,
     * which creates it together with dstBounds.
     */
    public Rect bounds;
    public Rect dstBounds;
    public Canvas canvas = CanvasDefaults.placeholder;

    @Override
    public final void drawImage(ImageHandle image, PaintHandle paint) {
        // Float.intBitsToFloat(0) is 0f, so the bitmap's top-left lands on the origin of the
        // current transform; placement comes from translate, scale and concat.
        this.canvas.drawBitmap(ImageConversions.toBitmap(image), Float.intBitsToFloat(0), Float.intBitsToFloat(0), paint.paint);
    }

    @Override
    public final void scale(float sx, float sy) {
        this.canvas.scale(sx, sy);
    }

    @Override
    public final void rotate(float degrees) {
        this.canvas.rotate(degrees);
    }

    @Override
    public final void drawCircle(float radius, long center, PaintHandle paint) {
        // Unpacks the center with x float bits in the high word and y float bits in the low word;
        // for example x=5f and y=7f packed this way draw the circle at (5, 7).
        this.canvas.drawCircle(Float.intBitsToFloat((int)(center >> 32)), Float.intBitsToFloat((int)(center & 0xFFFFFFFFL)), radius, paint.paint);
    }

    @Override
    public final void drawImageRect(ImageHandle image, long srcOffset, long srcSize, long dstSize, PaintHandle paint) {
        // Both rects are created together, so testing bounds alone is enough to know dstBounds
        // exists.
        if (this.bounds == null) {
            this.bounds = new Rect();
            this.dstBounds = new Rect();
        }
        Canvas canvas = this.canvas;
        Bitmap bitmap = ImageConversions.toBitmap(image);
        // Offsets and sizes are packed as two ints: high word x/width, low word y/height
        Rect bounds = this.bounds;
        int left = bounds.left = (int)(srcOffset >> 32);
        int top = bounds.top = (int)(srcOffset & 0xFFFFFFFFL);
        // Right and bottom are offset plus size: srcOffset packing (10, 20) and srcSize packing
        // (30, 40) give a source rect from 10,20 to 40,60.
        bounds.right = left + (int)(srcSize >> 32);
        bounds.bottom = top + (int)(srcSize & 0xFFFFFFFFL);
        Rect dstBounds = this.dstBounds;
        // The destination always starts at 0,0 and spans dstSize, so the image is positioned only
        // by the canvas transform.
        dstBounds.left = 0;
        dstBounds.top = 0;
        dstBounds.right = (int)(dstSize >> 32);
        dstBounds.bottom = (int)(dstSize & 0xFFFFFFFFL);
        canvas.drawBitmap(bitmap, bounds, dstBounds, paint.paint);
    }

    @Override
    public final void clipRect(float left, float top, float right, float bottom, int clipOp) {
        // clipOp == 0 selects DIFFERENCE; any other value selects INTERSECT.
        this.canvas.clipRect(left, top, right, bottom, ((clipOp == 0) ? Region.Op.DIFFERENCE : Region.Op.INTERSECT));
    }

    @Override
    public final void translate(float dx, float dy) {
        this.canvas.translate(dx, dy);
    }

    @Override
    public final void drawPath(PathHandle pathHandle, PaintHandle paint) {
        Canvas canvas = this.canvas;
        // A null handle fails the instanceof test, so it reaches the logging branch instead of
        // drawing.
        if (!(pathHandle instanceof PathHandle)) {
            pathHandle = null;
        }
        PathHandle androidPath = pathHandle;
        if (androidPath != null) {
            canvas.drawPath(androidPath.path, paint.paint);
        } else {
            ErrorLogger.report("Unable to obtain android.graphics.Path");
        }
    }

    @Override
    public final void restore() {
        this.canvas.restore();
    }

    @Override
    public final void drawRoundRect(float left, float top, float right, float bottom, float radiusX, float radiusY, PaintHandle paint) {
        this.canvas.drawRoundRect(left, top, right, bottom, radiusX, radiusY, paint.paint);
    }

    @Override
    public final void save() {
        this.canvas.save();
    }

    @Override
    public final void drawLine(long l, long l2, PaintHandle paint) {
        this.canvas.drawLine(Float.intBitsToFloat((int)(l >> 32)), Float.intBitsToFloat((int)(l & 0xFFFFFFFFL)), Float.intBitsToFloat((int)(l2 >> 32)), Float.intBitsToFloat((int)(l2 & 0xFFFFFFFFL)), paint.paint);
    }

    @Override
    public final void disableZ() {
        Objects2.setZEnabled(this.canvas, false);
    }

    @Override
    public final void saveLayer(final CachedValue cachedValue, final PaintHandle paint) {
        // Opens an offscreen layer bounded by the cached rectangle; drawing goes there until the
        // matching restore composites it using the paint.
        this.canvas.saveLayer(cachedValue.left, cachedValue.top, cachedValue.right, cachedValue.bottom, paint.paint, 31);
    }

    @Override
    public final void drawRect(float left, float top, float right, float bottom, PaintHandle paint) {
        this.canvas.drawRect(left, top, right, bottom, paint.paint);
    }

    @Override
    public final void concat(float[] matrixValues) {
        // Identity matrices are skipped, avoiding a Matrix allocation and a concat that would
        // change nothing.
        if (!MatrixChecks.isIdentity(matrixValues)) {
            final Matrix matrix = new Matrix();
            Flags.setFrom(matrix, matrixValues);
            this.canvas.concat(matrix);
        }
    }

    @Override
    public final void enableZ() {
        Objects2.setZEnabled(this.canvas, true);
    }

    @Override
    public final void clipPath(PathHandle pathHandle) {
        Canvas canvas = this.canvas;
        if (!(pathHandle instanceof PathHandle)) {
            pathHandle = null;
        }
        PathHandle androidPath = pathHandle;
        if (androidPath != null) {
            canvas.clipPath(androidPath.path, Region.Op.INTERSECT);
        } else {
            ErrorLogger.report("Unable to obtain android.graphics.Path");
        }
    }

    @Override
    public final void drawArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle, PaintHandle paint) {
        // useCenter is false, so only the arc's curve is drawn, without edges to the oval's
        // center.
        this.canvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, false, paint.paint);
    }
}
