/*
 * Builds rectangular GradientDrawable backgrounds in code: two variants draw a 4-pixel stroke in
 * the given color around a white fill, and two fill with a solid color or a linear gradient. Each
 * pair differs only in taking one radius for every corner or a per-corner radii array.
 */
package app.sdk;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class GradientDrawableHelper {

	public static Drawable createStrokedRoundRect(int strokeColor, float radius){
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		// The stroke width is in pixels, not dp, so it looks thinner on denser screens.
		gd.setStroke(4, strokeColor);
		gd.setColor(Color.WHITE);
		gd.setCornerRadius(radius);
		return gd;
	}

	public static Drawable createStrokedRoundRadii(int strokeColor, float[] radii){
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setStroke(4, strokeColor);
		gd.setColor(Color.WHITE);
		// setCornerRadii expects eight values, an x and a y radius for each corner, starting
		// top-left and going clockwise.
		gd.setCornerRadii(radii);
		return gd;
	}


	public static Drawable createGradientRoundRect(int[] gradientColors, float cornerRadius) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// A one-entry array becomes a solid fill; two or more entries form a gradient in the
		// default top-to-bottom orientation.
		if (gradientColors.length == 1) {
            gd.setColor(gradientColors[0]);
        } else {
            gd.setColors(gradientColors);
        }
		gd.setCornerRadius(cornerRadius);

		return gd;
	}
	
	public static Drawable createGradientRoundRadii(int[] gradientColors, float[] cornersRadius) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// Same color rule as createGradientRoundRect; only the corner handling differs.
		if (gradientColors.length == 1) {
            gd.setColor(gradientColors[0]);
        } else {
            gd.setColors(gradientColors);
        }
		gd.setCornerRadii(cornersRadius);
		return gd;
	}
}
