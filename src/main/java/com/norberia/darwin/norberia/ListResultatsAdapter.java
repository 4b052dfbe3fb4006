/*
 * Adapter for recipe rows: each row shows the name from noms and an icon chosen by matching the
 * same index in families, and one row given by position is highlighted. The owner passes the
 * selection in the constructor and builds a new adapter to change it.
 */
package com.norberia.darwin.norberia;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListResultatsAdapter extends BaseAdapter {

	private final Activity actividad;
	private final ArrayList<String> noms;
	/**
	 * Must be at least as long as noms and aligned by index; getView reads families.get(position)
	 * for every counted row.
	 */
	private final ArrayList<String> families;
	private Integer SelectedItem;

	public ListResultatsAdapter(Activity actividad, ArrayList noms, ArrayList families, Integer SelectedItem) {
		this.actividad = actividad;
		this.noms = noms;
		this.families = families;
		this.SelectedItem = SelectedItem;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = actividad.getLayoutInflater();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itemresultats, null, true);
		}
		TextView nom = (TextView) convertView.findViewById(R.id.variable1);
		ImageView imagen = (ImageView) convertView.findViewById(R.id.imagen);
		nom.setText(noms.get(position));
		// A String switch throws NullPointerException on a null family, and a family matching no
		// case leaves the ImageView as it was, so a recycled row can keep the previous row's icon.
		switch (families.get(position)){
			case "Sopes": 
				imagen.setImageResource(R.drawable.sopes);
				break;
			case "Amanides": 
				imagen.setImageResource(R.drawable.amanides);
				break;
			case "Verdures": 
				imagen.setImageResource(R.drawable.verdures);
				break;
			case "Llegums": 
				imagen.setImageResource(R.drawable.llegums);
				break;
			// Matching is exact and case-sensitive, accent included.
			case "Arròs": 
				imagen.setImageResource(R.drawable.arros);
				break;
			case "Pasta": 
				imagen.setImageResource(R.drawable.pasta);
				break;
			case "Carn": 
				imagen.setImageResource(R.drawable.carn);
				break;
			case "Peix": 
				imagen.setImageResource(R.drawable.peix);
				break;
			case "Postres": 
				imagen.setImageResource(R.drawable.postres);
				break;
		}
		// With null, the recycled row's earlier highlight is left untouched.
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
		// The row count comes from noms alone, which is why families must not be shorter.
		return noms.size();
	}

	@Override
	public Object getItem(int position) {
		return noms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
