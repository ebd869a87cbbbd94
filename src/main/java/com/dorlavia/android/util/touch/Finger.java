/*
 * Holds one pointer's current and previous position, plus an optional object a caller can carry
 * along while dragging. Both managers in this package call setLastLocation with the old position
 * before setlocation with the new one, so the last position trails the current one by one event.
 * The has flags tell whether either position was ever set.
 */
package com.dorlavia.android.util.touch;

public class Finger<ATTACHED_OBJECT> {
	private ATTACHED_OBJECT dragObject;
	private boolean hasLastLocation = false;
	private boolean hasLocation = false;
	private int x;
	private int y;
	private int lastX;
	private int lastY;

	public void attach(ATTACHED_OBJECT dragObject) {
		this.dragObject = dragObject;
	}

	public ATTACHED_OBJECT detach() {
		ATTACHED_OBJECT tmp = dragObject;
		dragObject = null;
		return tmp;
	}

	public boolean isAttached() {
		return (dragObject != null);
	}

	public ATTACHED_OBJECT getAttached() {
		return dragObject;
	}

	public int getLastX() {
		return lastX;
	}

	public int getLastY() {
		return lastY;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	void setlocation(int x, int y) {
		this.x = x;
		this.y = y;
		hasLocation = true;
	}

	void setLastLocation(int lastX, int lastY) {
		this.lastX = lastX;
		this.lastY = lastY;
		hasLastLocation = true;
	}
	

	boolean hasLocation() {
		return hasLocation;
	}

	public boolean hasLastLocation() {
		return hasLastLocation;
	}
	
	/**
	 * Copies every field; the copy refers to the same attached object, not a copy of it.
	 */
	@Override
	public Object clone() {	
		Finger f = new Finger();
		f.dragObject = dragObject;
		f.hasLastLocation = hasLastLocation;
		f.hasLocation = hasLocation;
		f.lastX = lastX;
		f.lastY = lastY;
		f.x = x;
		f.y = y;
		return f;
	}

}
