/*
 * Maps a descendant view's bounds into an ancestor's coordinates. getDescendantRect fills the rect
 * with the view's size, builds the combined transform through concatParentMatrix, maps the rect
 * and rounds it back to ints. Each thread reuses one Matrix and one RectF across calls.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewMatrixUtils {
    public static final ThreadLocal<Matrix> matrixLocal = new ThreadLocal<Matrix>();
    public static final ThreadLocal<RectF> rectFLocal = new ThreadLocal<RectF>();

    // Builds the transform from the view's coordinates into the ancestor's, walking up the parent chain.
    public static void concatParentMatrix(ViewParent ancestor, View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        // Recursion stops at the ancestor or any non-View parent, applying outer transforms first
        // so each later pre-step nests inside them.
        if (parent instanceof View && parent != ancestor) {
            View parentView = (View) parent;
            ViewMatrixUtils.concatParentMatrix(ancestor, parentView, matrix);
            // Scrolled content moves opposite to the scroll, e.g. parent scrollY 100 shifts the
            // child up 100 pixels.
            matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        if (view.getMatrix().isIdentity()) return;
        matrix.preConcat(view.getMatrix());
    }

    public static void getDescendantRect(ViewGroup viewGroup, View view, Rect rect) {
        rect.set(0, 0, view.getWidth(), view.getHeight());
        Matrix matrix = matrixLocal.get();
        if (matrix == null) {
            matrix = new Matrix();
            matrixLocal.set(matrix);
        } else {
            matrix.reset();
        }
        ViewMatrixUtils.concatParentMatrix(viewGroup, view, matrix);
        RectF rectF = rectFLocal.get();
        if (rectF == null) {
            rectF = new RectF();
            rectFLocal.set(rectF);
        }
        rectF.set(rect);
        matrix.mapRect(rectF);
        // Adding 0.5 before truncating rounds non-negative edges to the nearest int, e.g. 10.6
        // gives 11.
        rect.set((int)(0.5f + rectF.left), (int)(0.5f + rectF.top), (int)(0.5f + rectF.right), (int)(0.5f + rectF.bottom));
    }
}
