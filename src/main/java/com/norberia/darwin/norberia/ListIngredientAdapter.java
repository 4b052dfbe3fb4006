/*
 * Adapter that shows each string of a list in its own itemingredient row and highlights the row
 * whose position it was given.
 */
package com.norberia.darwin.norberia;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListIngredientAdapter extends BaseAdapter {

	private final Activity actividad;
	private final ArrayList<String> noms;
	/**
	 * Fixed at construction; the owner must build a new adapter to move the highlight.
	 */
	private Integer SelectedItem;

	public ListIngredientAdapter(Activity actividad, ArrayList noms, Integer SelectedItem) {
		this.actividad = actividad;
		this.noms = noms;
		this.SelectedItem = SelectedItem;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = actividad.getLayoutInflater();
		// Recycled rows are reused, so every state set below must be reset on the next bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itemingredient, null, true);
		}
		TextView nom = (TextView) convertView.findViewById(R.id.variable1);
		nom.setText(noms.get(position));
		// With null the recycled row keeps whatever selection and background it last had.
		if (SelectedItem != null){
			// Integer against int unboxes, so this compares by value.
			if (SelectedItem == position){
				nom.setSelected(true);
				nom.setBackgroundColor(Color.rgb(212, 213, 213)); //#D4D5D5
			} 
			else {
				nom.setSelected(false);
				nom.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return noms.size();
	}

	@Override
	public Object getItem(int position) {
		return noms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no own id, so the position serves as one.
		return position;
	}
}
