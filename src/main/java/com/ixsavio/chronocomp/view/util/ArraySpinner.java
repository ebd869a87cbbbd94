/*
 * Wraps an ArrayAdapter over the platform's simple spinner layouts. Both the closed view and every
 * drop-down row pass through withGravity, so the single gravityContent applies to each row the
 * adapter builds. Items are only appended.
 */
package com.ixsavio.chronocomp.view.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * A spinner of the values it is given, each shown as its text.
 */
public class ArraySpinner<T> extends Spinner {

	private final ArrayAdapter<T> adapter;

	/**
	 * NO_GRAVITY until setGravityContent is called.
	 */
	private int gravityContent = Gravity.NO_GRAVITY;

	public ArraySpinner(Context context) {
		super(context);
		adapter = new ArrayAdapter<T>(context, android.R.layout.simple_spinner_item) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return withGravity(super.getView(position, convertView, parent));
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return withGravity(super.getDropDownView(position, convertView, parent));
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
	}

	/**
	 * The cast holds because both platform layouts used here are single TextViews.
	 */
	private View withGravity(View view) {
		((TextView) view).setGravity(gravityContent);
		return view;
	}

	/**
	 * Sets the gravity of the text, in the spinner and in its list.
	 */
	public void setGravityContent(int gravity) {
		gravityContent = gravity;
		// Makes the adapter rebuild its rows so the ones already shown take the new gravity.
		adapter.notifyDataSetChanged();
	}

	public void addAll(T[] items) {
		for (T item : items) {
			adapter.add(item);
		}
	}
}
