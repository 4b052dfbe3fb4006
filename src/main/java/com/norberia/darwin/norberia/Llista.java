/*
 * Builds a text shopping list from recipes fetched from Parse by id, then lets the user save or
 * share it. onCreate reads the parseIds extra, writes a heading into the TextView and runs
 * crearLlistaCompra, which starts one background query per id; each callback appends that recipe's
 * upper-cased name and ingredients. Saving writes the TextView's current text to a dated file on
 * external storage, and sharing sends the same text through a send intent. Back and cart buttons
 * restart TabHost_principal, the cart one with FirstTab 2.
 */
package com.norberia.darwin.norberia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Llista extends Activity {
	
	private Intent intent;
	private TextView llistaCompra;
	/**
	 * Shared by all query callbacks; each callback writes both before reading them within the same
	 * done call.
	 */
	private String nomParse = null;
	private String ingParse = null;
	private String ingredients = null;
	private ArrayList<String> parseIds = new ArrayList<String>(); 
	
	public void onBackPressed() {
		// The default back handling runs first, then the host activity is started and this one
		// finished.
		super.onBackPressed();
		Intent intent = new Intent(Llista.this, TabHost_principal.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
		finish();
	}
	
	protected  void  onCreate(Bundle  savedInstanceState)  {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.llista);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageButton back = (ImageButton) findViewById(R.id.botBack);
		back.setOnClickListener(lis);
		ImageButton save = (ImageButton) findViewById(R.id.botSave);
		save.setOnClickListener(lis);
		ImageButton share = (ImageButton) findViewById(R.id.botShare);
		share.setOnClickListener(lis);
		ImageButton carro = (ImageButton) findViewById(R.id.botCarro);
		carro.setOnClickListener(lis);
		llistaCompra = (TextView) findViewById(R.id.llistaCompra);
		// The starting intent must carry this extra; crearLlistaCompra calls size() on it, and
		// Carro only starts this screen when its list is non-empty.
		parseIds = getIntent().getStringArrayListExtra("parseIds");
		// Set before the queries start because every callback appends to the existing text.
		llistaCompra.setText("LLISTA DE LA COMPRA\n\n");
		crearLlistaCompra();
	}

    private void guardarLlista(){
    	String estado = Environment.getExternalStorageState();
        switch (estado){
	       
	        case Environment.MEDIA_MOUNTED: //Lectura y escritura disponibles
	            try {
	            	File ruta_sd = Environment.getExternalStorageDirectory();
	    	        // The dd_MM_yyyy pattern gives one name per day, so saving again the same day
	    	        // truncates and rewrites that file.
	    	        File f = new File(ruta_sd.getAbsolutePath(), "LlistaCompra"+getDate()+".txt");
	    	        OutputStreamWriter fout = new OutputStreamWriter(new FileOutputStream(f));
	    	        try {
	    	        	fout.write(llistaCompra.getText().toString());
	    	        } finally {
	    	        	fout.close();
	    	        }
	    	        notiToast("Arxiu guardat a "+ruta_sd+"/LlistaCompra"+getDate()+".txt");
	            } catch (Exception ex) {
	    			Log.e("GUARDAR LLISTA", ex.toString());
	    		}
	            break;
	        // A read-only card gets no write attempt, only a message.
	        case Environment.MEDIA_MOUNTED_READ_ONLY: //Solo lectura
	            notiToast("SD INTERNA SENSE ACCÈS A ESCRIPTURA");
	            break;
	         
	        default: //Ninguno de los anteriores
	        	notiToast("SD INTERNA NO DISPONIBLE");
	             break;
        }
    }
    
    private void compartir(){
    	Intent intent;
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
    	// The intent targets only this package; when it is absent startActivity throws
    	// ActivityNotFoundException, handled below.
    	intent.setPackage("com.whatsapp");
    	intent.putExtra(Intent.EXTRA_TEXT, llistaCompra.getText().toString());
    	try {
    	    startActivity(intent);
    	} catch (ActivityNotFoundException ex) {
    		notiToast("WHATS APP NO INSTALAT");
    	}
    }
    
    private void notiToast(String missatge){
		Toast toast = Toast.makeText(this, missatge, Toast.LENGTH_LONG);
		toast.show();
	}
    
    private static String getDate() {
        final DateFormat df = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault());
        final Date today = Calendar.getInstance().getTime();
        return df.format(today);
    }
    
    private void crearLlistaCompra(){
    	// Callbacks run as each query finishes, so recipes can be appended in a different order
    	// from parseIds.
    	for (int i = 0; parseIds.size() > i; i++) {
        	ParseQuery<ParseObject> query = ParseQuery.getQuery("Recepta");
            query.getInBackground(parseIds.get(i), new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                    	nomParse = object.getString("nom");
                    	ingParse = object.getString("ingredients");
                    	Log.e("PARSE EXCEPTION", String.valueOf(nomParse));
                    	Log.e("PARSE EXCEPTION", String.valueOf(ingParse));
                    	try {
	                    	// Reading the current text and setting it back with the new block
	                    	// appended keeps the heading and earlier recipes.
	                    	String aux = llistaCompra.getText().toString();
	                    	llistaCompra.setText(aux+nomParse.toUpperCase()+"\n"+ingParse+"\n\n");
                    	}catch(Exception ex){
                    		Log.e("PARSE EXCEPTION", ex.toString());
                    	}
                    }else{
                    	Log.e("PARSE EXCEPTION", e.toString());
                    }
                }
            });
        }
    }
    
    View.OnClickListener lis = new View.OnClickListener(){
        public void onClick(View v) {
        	int id = v.getId();
        	if (id == R.id.botBack){ 
        		intent = new Intent(getApplicationContext(), TabHost_principal.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				finish();
        	}else if (id == R.id.botCarro){ 
        		intent = new Intent(getApplicationContext(), TabHost_principal.class);
				// Unlike the back button, this adds FirstTab 2 for the host activity.
				intent.putExtra("FirstTab", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				finish();
        	}else if (id == R.id.botSave){ 
        		guardarLlista();
        	}else if (id == R.id.botShare){ 
        		compartir();
        	}
        }
    };
}
