/*
 * Builds Android colour filters that rotate the hue of drawn pixels by an angle in degrees. The
 * one-argument adjustHue starts from an identity ColorMatrix, lets the two-argument overload
 * post-concatenate a hue rotation onto it, and wraps the result in a ColorMatrixColorFilter.
 */
package com.dorlavia.android.util.graphics;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Class permettant d'appliquer une teinte de couleurs.
 * 
 *
 */
public class ColorFilterHue { 

	/**
	 * Applique une teinte à l'image.
	 */
	public static ColorFilter adjustHue(float value) {
		ColorMatrix cm = new ColorMatrix();  
		adjustHue(cm, value);
		return new ColorMatrixColorFilter(cm);
	}

	/**
	 * Applique une teinte sur une matrice.
	 */
	public static void adjustHue(ColorMatrix cm, float value) {
		// The angle is clamped first, so 200 acts as 180, and then converted from degrees to
		// radians.
		value = cleanValue(value);
		value = value / 180 * (float)Math.PI;
		// A zero angle leaves the matrix untouched rather than concatenating a rotation that
		// changes nothing.
		if (value != 0) {
			float cosVal = (float) Math.cos(value);
			float sinVal = (float) Math.sin(value);
			float lumR = 0.213f;
			float lumG = 0.715f;
			float lumB = 0.072f;

			// Weights 0.213, 0.715 and 0.072 keep each pixel's luminance while the hue turns; at
			// 90 degrees (cos 0, sin 1) the red-to-red entry becomes 0.213 - 0.213 = 0.
			float[] mat = new float[] {             
					lumR + cosVal * (1 - lumR) + sinVal * (-lumR),            
					lumG + cosVal * (-lumG) + sinVal * (-lumG),            
					lumB + cosVal * (-lumB) + sinVal * (1 - lumB),            
					0f, 0f,
					lumR + cosVal * (-lumR) + sinVal * (0.143f),            
					lumG + cosVal * (1 - lumG) + sinVal * (0.140f),            
					lumB + cosVal * (-lumB) + sinVal * (-0.283f),            
					0f, 0f, 
					lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)),            
					lumG + cosVal * (-lumG) + sinVal * (lumG),            
					lumB + cosVal * (1 - lumB) + sinVal * (lumB), 
					0f, 0f,             
					0f, 0f, 0f, 1f, 0f, 
					0f, 0f, 0f, 0f, 1f
			};
			ColorMatrix tmp = new ColorMatrix(mat);
			// postConcat applies the rotation after whatever transform the caller's matrix already
			// holds.
			cm.postConcat(tmp);		
		}
	}

	/**
	 * Borne la valeur dans l'intervalle [-180, 180].
	 */
	public static float cleanValue(float val) {
		return Math.min(180, Math.max(-180, val));
	}
}
