package com.ixsavio.chronocomp.view;

import android.content.Context;

import com.dorlavia.android.util.graphics.GraphicsUtil;

/**
 * Classe contenant des constantes liées à l'affichage de l'application.
 * 
 */
public class UIConstants {
	/** La marge par défaut en pixel */
	public static int DEFAULT_PADDING;
	/** La couleur par défaut */
	public static int DEFAULT_COLOR;

	/**
	 * Initialise les constantes de la classe.
	 * @param context Le contexte d'instantiation.
	 */
	public static void init(Context context) {
		// Both fields stay 0 until init is called. 10 dp are converted to pixels for this screen.
		DEFAULT_PADDING = GraphicsUtil.convertDipToPixel(context, 10);
		DEFAULT_COLOR = context.getResources().getColor(android.R.color.holo_blue_dark);
	}
}
