/*
 * At static setup, installs a global ShapeDrawer.drawer that draws rounded rectangles directly on
 * the Canvas.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class PaintStaticInitializer extends Initializer {

    @Override
    public void initStatic() {
        ShapeDrawer.drawer = new ShapeDrawer.Drawer() {
            @Override
            public void drawRoundRect(Canvas canvas, RectF rect, float radius, Paint paint) {
                // The one radius is passed as both x and y, so corners are circular arcs.
                canvas.drawRoundRect(rect, radius, radius, paint);
            }
        };
    }
}
