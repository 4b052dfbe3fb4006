/*
 * Lists the rows of the local Carro table as a single-choice list, deletes the tapped entry, and
 * passes the stored Parse ids to the shopping-list screen. onCreateView wires both buttons to the
 * shared listener, fills three parallel lists from the table in carregarCarro, then binds them in
 * crearLlista. A row tap stores its position and name and rebuilds the adapter so the highlight
 * follows it. The delete button removes the rows matching the stored name and restarts
 * TabHost_principal with a FirstTab extra of 2.
 */
package com.norberia.darwin.norberia;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class Carro extends Fragment {
	
	public static String DB_PATH = "/data/data/com.norberia.darwin.norberia/databases/";
	public static String DB_NAME = "Datos.db";
	public static String rutadb = DB_PATH+DB_NAME;
	private DBHelper BD;
	public SQLiteDatabase myDataBase;
	private String consulta, receptaSeleccionada;
	/**
	 * Parallel lists: index i in each holds a column of the same Carro row, and carregarCarro
	 * replaces all three together so their lengths match.
	 */
	ArrayList<String> noms = new ArrayList<String>();
	ArrayList<String> parseIds = new ArrayList<String>();
	ArrayList<String> families = new ArrayList<String>();
	ListView llistaCarro;
	/**
	 * Stays null until a row is tapped; the adapter treats null as "touch no row's highlight".
	 */
	private Integer SelectedItem = null;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.carro, container, false);
		ImageButton esborrarRec = (ImageButton) v.findViewById(R.id.esborrarRec);
		esborrarRec.setOnClickListener(lis);
		ImageButton llista = (ImageButton) v.findViewById(R.id.llista);
		llista.setOnClickListener(lis);
		llistaCarro = (ListView) v.findViewById(R.id.listCarro);
		llistaCarro.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Loading must come first, because the adapter is handed the list objects carregarCarro
		// creates; swapping the calls would bind the empty initial lists.
		carregarCarro();
		crearLlista();
		return v;
	}
	
	private void crearLlista(){
		ListResultatsAdapter listAdapter = new ListResultatsAdapter(getActivity(), noms, families, SelectedItem);
		llistaCarro.setAdapter(listAdapter);
		Log.e("SELECTED ITEM", String.valueOf(SelectedItem));
		llistaCarro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The adapter keeps the index it was built with, so a fresh adapter is the only
				// way the highlighted row changes.
				SelectedItem = position;
				
				// getItemAtPosition returns the adapter's getItem, the row's name, which later
				// becomes the DELETE key.
				receptaSeleccionada = parent.getItemAtPosition(position).toString();
				crearLlista();
			}
		});
	}
	
	private void carregarCarro(){
		// New lists on each call so a reload never appends to earlier results.
		noms = new ArrayList<String>();
		parseIds = new ArrayList<String>();
		families = new ArrayList<String>();
		BD = new DBHelper(getActivity());
		BD.open();
		consulta = "SELECT * FROM Carro";
		try {
	        //ABRIR LA BD
			myDataBase = SQLiteDatabase.openDatabase(rutadb, null, SQLiteDatabase.OPEN_READONLY);
			//CONSULTA
			Cursor c = myDataBase.rawQuery(consulta, null);
			if (c != null) {
		          // An empty table leaves all lists empty, which makes the llista button show the
		          // empty-cart toast.
		          if  (c.moveToFirst()) {
			          do{
			        	  noms.add(c.getString(c.getColumnIndex("nom")));
			        	  parseIds.add(c.getString(c.getColumnIndex("idParse")));
			        	  families.add(c.getString(c.getColumnIndex("familia")));
		              }while(c.moveToNext());
		          }
		          c.close();
            }
			myDataBase.close();
		} catch (Exception ex) {
			// Errors are only logged; rows read before the failure stay in the lists.
			Log.e("ERROR CARREGAR CARRO", ex.toString());
		}
		BD.close();
	}
	
	private void esborrarRecepta(){
		BD = new DBHelper(getActivity());
		BD.open();
		try {
	        //ABRIR LA BD
			myDataBase = SQLiteDatabase.openDatabase(rutadb, null, SQLiteDatabase.OPEN_READWRITE);
			//CONSULTA
			consulta = "DELETE FROM Carro WHERE nom = ?";
			// Every row with that name goes, so duplicates added from the recipe screen vanish
			// together. With no row tapped, String.valueOf(null) makes the key the text "null".
			myDataBase.execSQL(consulta, new Object[]{String.valueOf(receptaSeleccionada)});
			myDataBase.close();
			notiToast("ESBORRADA LA RECEPETA: "+receptaSeleccionada);
		} catch(Exception ex){
			Log.e("ERROR ESBORRAR RECEPTA", ex.toString());
		}
		BD.close();
	}
	
	private void notiToast(String missatge){
		Toast toast = Toast.makeText(getActivity(), missatge, Toast.LENGTH_LONG);
		toast.show();
	}
	
	View.OnClickListener lis = new View.OnClickListener(){
        public void onClick(View v) {
        	Intent intent;
        	switch (v.getId()){
	        case R.id.llista:
	        	if (parseIds.size() < 1) notiToast("ERROR, EL CARRO ES BUIT");
	        	else{
	        		intent = new Intent(getActivity(), Llista.class);
	        		// Llista reads this back with getStringArrayListExtra under the same key.
	        		intent.putExtra("parseIds",parseIds);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
					getActivity().finish();
	        	}
	        	break;
	        case R.id.esborrarRec:
	        	esborrarRecepta();
	    		// The list is not rebuilt in place; the host activity is started again with
	    		// FirstTab 2 and the current one finished.
	    		intent = new Intent(getActivity(), TabHost_principal.class);
				intent.putExtra("FirstTab", 2);
				startActivity(intent);
				getActivity().finish();
				break;
        	}
        }
    };
    
}
