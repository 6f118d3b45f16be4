package unnamed;

import android.animation.TypeEvaluator;

/**
 * This evaluator can be used to perform type interpolation between integer
 * values that represent ARGB colors.
 */
public class ColorEvaluator implements TypeEvaluator {
  public static final ColorEvaluator INSTANCE = new ColorEvaluator();

  /**
   * This function returns the calculated in-between value for a color
   * interpolating between two other colors for a given fraction.
   *
   * @param fraction    A value between 0 and 1 that indicates the
   *                    fraction along the line between the endpoints provided by
   *                    this evaluator. A value of 0 will cause the startColor to
   *                    be returned, a value of 1 will cause endColor to be
   *                    returned, and a value between 0 and 1 will return a color
   *                    that is interpolated between the two endpoint colors.
   * @param startColor  The start color. A value of 0 for the {@code fraction}
   *                    parameter will cause this value to be returned.
   * @param endColor    The end color. A value of 1 for the {@code fraction}
   *                    parameter will cause this value to be returned.
   * @return A nicely interpolated color from one color value to another.
   */
  @Override
  public Object evaluate(float fraction, Object startColor, Object endColor) {
    int startColorInt = (Integer) startColor;
    float startA = (startColorInt >> 24 & 255) / 255.0f;
    float startR;
    float startG;
    float startB;
    {
      float c = (startColorInt >> 16 & 255) / 255.0f;
      startR = (float) java.lang.Math.pow(c, 2.2);

      c = (startColorInt >> 8 & 255) / 255.0f;
      startG = (float) java.lang.Math.pow(c, 2.2);

      c = (startColorInt & 255) / 255.0f;
      startB = (float) java.lang.Math.pow(c, 2.2);
    }

    int endColorInt = (Integer) endColor;
    float endA = (endColorInt >> 24 & 255) / 255.0f;
    float endR;
    float endG;
    float endB;
    {
      float c = (endColorInt >> 16 & 255) / 255.0f;
      endR = (float) java.lang.Math.pow(c, 2.2);

      c = (endColorInt >> 8 & 255) / 255.0f;
      endG = (float) java.lang.Math.pow(c, 2.2);

      c = (endColorInt & 255) / 255.0f;
      endB = (float) java.lang.Math.pow(c, 2.2);
    }

    // interpolate in linear space
    endA = MathUtils.lerp(endA, startA, fraction, startA);
    endR = MathUtils.lerp(endR, startR, fraction, startR);
    endG = MathUtils.lerp(endG, startG, fraction, startG);
    endB = MathUtils.lerp(endB, startB, fraction, startB);

    // convert back to sRGB in the [0..255] range
    double powerIdx = 0.45454545454545453;
    endA *= 255.0f;
    endR = (float) java.lang.Math.pow(endR, powerIdx) * 255.0f;
    endG = (float) java.lang.Math.pow(endG, powerIdx) * 255.0f;
    endB = (float) java.lang.Math.pow(endB, powerIdx) * 255.0f;
    return java.lang.Math.round(endA) << 24 | (java.lang.Math.round(endR) << 16)
        | (java.lang.Math.round(endG) << 8) | java.lang.Math.round(endB);
  }
}
