/*
 * Draws its bounds as an anti-aliased rounded rectangle filled with a color picked from a base
 * ColorStateList for the current state, optionally recolored by a PorterDuff tint filter. Bounds
 * changes copy the rectangle into float and integer forms, shrinking both when insetting is
 * enabled, and the integer form also shapes the outline. State changes refresh the fill color and
 * the tint filter. Draw applies the tint only while no other color filter is set on the paint.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Drawable that draws a rounded rectangle and can tint itself.
 */
public class RoundedTintDrawable extends Drawable {

  public final Paint paint;
  public final RectF boundsF;
  public final Rect boundsRect;
  public ColorStateList baseTint;
  public ColorStateList tintList;
  public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
  public PorterDuffColorFilter tintFilter;
  public float insetAmount;
  public boolean insetEnabled = false;
  public float cornerRadius;
  public boolean keepAspect = true;

  public RoundedTintDrawable(ColorStateList tint, float radius) {
    cornerRadius = radius;
    paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    // Runs after paint is created because setBaseTint writes the paint color; a null tint becomes
    // transparent.
    setBaseTint(tint);
    boundsF = new RectF();
    boundsRect = new Rect();
  }

  public final PorterDuffColorFilter createTintFilter(ColorStateList tint, PorterDuff.Mode tintMode) {
    if (tint != null && tintMode != null) {
      // Resolves the tint for the current drawable state, falling back to transparent when the
      // list has no matching entry.
      int color = tint.getColorForState(getState(), Color.TRANSPARENT);
      return new PorterDuffColorFilter(color, tintMode);
    }
    return null;
  }

  @Override
  public void draw(Canvas canvas) {
    boolean rerunFilter = false;

    final Paint paint = this.paint;
    // A color filter set through setColorFilter takes precedence over the tint; otherwise the tint
    // is applied and then removed after drawing so it does not stay on the paint.
    if (tintFilter != null && paint.getColorFilter() == null) {
      paint.setColorFilter(tintFilter);
      rerunFilter = true;
    }

    canvas.drawRoundRect(boundsF, cornerRadius, cornerRadius, paint);

    if (rerunFilter) {
      paint.setColorFilter(null);
    }
  }

  @Override
  public void getOutline(Outline outline) {
    outline.setRoundRect(boundsRect, cornerRadius);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public boolean isStateful() {
    return
      tintList != null && tintList.isStateful()
        || baseTint != null && baseTint.isStateful()
        || super.isStateful();
  }

  @Override
  public void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    updateBounds(bounds);
  }

  @Override
  public boolean onStateChange(int[] stateSet) {
    final ColorStateList tColorStateList = baseTint;
    // baseTint is never null here because setBaseTint replaces null with a transparent list.
    int baseColor = tColorStateList.getColorForState(stateSet, tColorStateList.getDefaultColor());
    boolean changed = baseColor != paint.getColor();
    if (changed) {
      paint.setColor(baseColor);
    }

    // Rebuilds the filter for the new state and reports a change even when the tint color is the
    // same.
    if (tintList != null && tintMode != null) {
      tintFilter = createTintFilter(tintList, tintMode);
      return true;
    }

    return changed;
  }

  public final void setBaseTint(ColorStateList color) {
    if (color == null) {
      color = ColorStateList.valueOf(Color.TRANSPARENT);
    }

    baseTint = color;
    paint.setColor(baseTint.getColorForState(getState(), baseTint.getDefaultColor()));
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    paint.setColorFilter(cf);
  }

  @Override
  public void setTintList(ColorStateList tint) {
    tintList = tint;
    tintFilter = createTintFilter(tint, tintMode);
    invalidateSelf();
  }

  @Override
  public void setTintMode(PorterDuff.Mode tintMode) {
    this.tintMode = tintMode;
    tintFilter = createTintFilter(tintList, tintMode);
    invalidateSelf();
  }

  public final void updateBounds(Rect bounds) {
    if (bounds == null) {
      bounds = getBounds();
    }
    boundsF.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
    boundsRect.set(bounds);

    if (insetEnabled) {
      final float inset = ShapeDrawer.computeInsetY(insetAmount, cornerRadius, keepAspect);
      final float hInset = ShapeDrawer.computeInsetX(insetAmount, cornerRadius, keepAspect);
      // Insets are rounded up to whole pixels; for example, a computed horizontal inset of 2.3
      // shrinks each side by 3.
      boundsRect.inset((int) Math.ceil(hInset), (int) Math.ceil(inset));
      boundsF.set(boundsRect);
    }
  }
}
