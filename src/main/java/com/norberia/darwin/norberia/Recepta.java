/*
 * Shows one recipe fetched from Parse by the idParse extra and can copy it into the local cart.
 * onCreate wires the buttons, reads the id and starts carregarRecepta, whose callback fills the
 * text views and decodes the image. afegirCarro reads the matching local Recepta row and inserts a
 * Carro row built from it. The share button opens a send intent aimed at one app package.
 */
package com.norberia.darwin.norberia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class Recepta extends Activity{
	
	public static String DB_PATH = "/data/data/com.norberia.darwin.norberia/databases/";
	public static String DB_NAME = "Datos.db";
	public static String rutadb = DB_PATH+DB_NAME;
	private DBHelper BD;
	public SQLiteDatabase myDataBase;
	private Intent intent;
	private ImageView fotoRecepta;
	private ParseFile fotParse;
	private TextView nom,ingredients,preparacio,adicional;
	/**
	 * idParse is set once in onCreate and used by both the Parse query and the cart insert.
	 */
	String prepParse,nomParse,ingParse,adiParse,idParse;
	
	public void onBackPressed() {
        super.onBackPressed();
		// The transition is applied after the default back handling has already begun finishing
		// the activity.
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
		finish();
	}
	
	protected  void  onCreate(Bundle  savedInstanceState)  {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recepta);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(lis);
		ImageButton addCarro = (ImageButton) findViewById(R.id.botAddCarro);
		addCarro.setOnClickListener(lis);
		ImageButton share = (ImageButton) findViewById(R.id.botShare);
		share.setOnClickListener(lis);

		fotoRecepta = (ImageView) findViewById(R.id.fotoRecepta);
		nom = (TextView) findViewById(R.id.nom);
		ingredients = (TextView) findViewById(R.id.ingredients);
		preparacio = (TextView) findViewById(R.id.preparacio);
		adicional = (TextView) findViewById(R.id.adicional);
		idParse = getIntent().getStringExtra("idParse");
		carregarRecepta(idParse);
	}
	
	private void carregarRecepta(String parseId){
    	ParseQuery<ParseObject> query = ParseQuery.getQuery("Recepta");
        query.getInBackground(parseId, new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                	prepParse = object.getString("preparacio");
                	nomParse = object.getString("nom");
					ingParse = object.getString("ingredients");
					// The Parse "info" field fills the adicional view.
					adiParse = object.getString("info");
	                fotParse = object.getParseFile("imatge");
					preparacio.setText(prepParse);
					nom.setText(nomParse);
					ingredients.setText(ingParse);
					adicional.setText(adiParse);
	                // The text fields are set before the image, so a failed image fetch leaves
	                // only the image empty.
	                try {
	                	// A recipe with no image file gets no bytes.
	                	byte[] imgData = fotParse == null ? new byte[0] : fotParse.getData();
		                // decodeByteArray returns null for empty or undecodable bytes, and a null
		                // bitmap leaves the view without an image.
		                Bitmap bmp = BitmapFactory.decodeByteArray(imgData , 0, imgData.length);
		            	fotoRecepta.setImageBitmap(bmp);
	                }
	                catch (ParseException pe) {
	                	Log.e("PARSE EXCEPTION", pe.toString());
	                }
                }else{
                	Log.e("PARSE EXCEPTION", e.toString());
                	// A failed fetch leaves all fields empty and only shows this toast.
                	error();
                }
            }
        });
    }

	private void error(){
		Toast toast = Toast.makeText(this, "NO SE ENCUENTRA LA RECETA", Toast.LENGTH_LONG);
		toast.show();
	}
	
    private void compartir(){
    	Intent intent;
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
    	intent.setPackage("com.whatsapp");
    	intent.putExtra(Intent.EXTRA_TEXT, "");
    	try {
    	    startActivity(intent);
    	} catch (ActivityNotFoundException ex) {
    		notiToast("NO ES POT COMPARTIR , WHATS APP NO INSTALAT");
    	}
    }
	
	private void afegirCarro(){
		// Defaults used when no local Recepta row has this idParse: the insert then stores id 0
		// and the text "null" for nom and familia.
		int id = 0;
		String nom = null, consulta, familia = null;
    	BD = new DBHelper(this);
		BD.open();
		consulta = "SELECT  id, idParse, nom, familia FROM Recepta WHERE idParse = ?";
		try {
	        //OPEN DATABASE
			myDataBase = SQLiteDatabase.openDatabase(rutadb, null, SQLiteDatabase.OPEN_READWRITE);
			//QUERY
			Cursor c = myDataBase.rawQuery(consulta, new String[]{String.valueOf(idParse)});
			if (c != null) {
	          	if  (c.moveToFirst()) {
			        nom = c.getString(c.getColumnIndex("nom"));  
			        id = c.getInt(c.getColumnIndex("id"));
			        familia = c.getString(c.getColumnIndex("familia"));
	          	}
	          	c.close();
			}
		} catch (Exception ex) {
			Log.e("ERROR ADDCARRO REC", ex.toString());		
		}
		// A separate try lets the insert run even when the lookup failed; each tap adds one more
		// Carro row, so repeated taps give duplicates that Carro later deletes together by name.
		try {
			consulta = "INSERT INTO Carro (idRecepta, idParse, nom, familia) VALUES (?,?,?,?)";
			myDataBase.execSQL(consulta, new Object[]{id, String.valueOf(idParse), String.valueOf(nom), String.valueOf(familia)});
			myDataBase.close();
			notiToast("RECEPTA AFEGIDA AL CARRO");
		} catch (Exception ex) {
			Log.e("ERROR ADDCARRO INS", ex.toString());		
		}
		BD.close();
	}
    
	private void notiToast(String missatge){
		Toast toast = Toast.makeText(this, missatge, Toast.LENGTH_LONG);
		toast.show();
	}
    View.OnClickListener lis = new View.OnClickListener(){
        public void onClick(View v) {
        	int id = v.getId();
        	if (id == R.id.back){ 
        		// Unlike the system back key, this finishes without calling super.onBackPressed.
        		overridePendingTransition(R.anim.right_in, R.anim.right_out);
    			finish();
        	}else if (id == R.id.botAddCarro){ 
        		afegirCarro();
        	}else if (id == R.id.botShare){ 
        		compartir();
        	}
        }
    };
	
}
