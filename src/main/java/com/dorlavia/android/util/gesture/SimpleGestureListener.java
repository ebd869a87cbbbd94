package com.dorlavia.android.util.gesture;

/**
 * Class permettant de gérer les déplacements de doigt sur l'écran.
 * 
 */
public interface SimpleGestureListener {

	/**
	 * Double tap results
	 */
	void onDoubleTap();

	/**
	 * Swipe results
	 * @param direction : direction du swipe
	 */
	void onSwipe(int direction);

}
