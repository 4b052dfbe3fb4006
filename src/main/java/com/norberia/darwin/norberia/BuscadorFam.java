/*
 * Runs recipe searches against a local SQLite database and opens the Resultats activity with
 * whatever was found. Nine image buttons each run a query for one fixed familia value. The search
 * button runs a name search that the two spinners can narrow by family and by a temps range. The
 * spinner listeners write filter fields that cercar reads only when the button is clicked. Both
 * search paths fill three parallel lists from the rows, pass them as intent extras, start
 * Resultats with a slide animation and finish the host activity.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class BuscadorFam extends Fragment {
    private ImageButton sopes;
    private ImageButton amanides;
    private ImageButton llegums;
    private ImageButton verdures;
    private ImageButton pasta;
    private ImageButton arros;
    private ImageButton peix;
    private ImageButton carn;
    private ImageButton postres;

    private ImageButton botCerca;

    private EditText inCerca;

    /**
     * These fields are set only by the family spinner listener. When the flag is true, filFam
     * holds the selected entry's text, which is matched exactly against the familia column.
     */
    private Boolean filtreFamilia;
    private String filFam;

    /**
     * These fields are set only by the time spinner listener. The min and max values are inclusive
     * bounds for a SQL BETWEEN on temps, so position 2 gives 31..60 and a recipe with temps 60
     * matches but one with 61 does not.
     */
    private Boolean filtreTemps;
    private int filtreTempsMin;
    private int filtreTempsMax;

    /**
     * These three lists run in parallel: index i in each holds nom, idParse and familia from the
     * same row. Each search replaces them with new lists.
     */
    private ArrayList<String> noms;
    private ArrayList<String> parseIds;
    private ArrayList<String> families;

    /**
     * rutadb is computed once, when the class initializes, from these two values. Reassigning
     * DB_PATH or DB_NAME later does not change the path the searches open.
     */
    public static String DB_PATH = "/data/data/com.norberia.darwin.norberia/databases/";
    public static String DB_NAME = "Datos.db";
    //ruta de la base de datos: DB_PATH + DB_NAME
    public static String rutadb = DB_PATH + DB_NAME;

    /**
     * The database is opened read-only at rutadb inside each search and closed before the search
     * returns.
     */
    public SQLiteDatabase myDataBase;
    private DBHelper BD;

    private Intent intent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //infla el layout del fragment
        View view = inflater.inflate(R.layout.buscador_fam, container, false);

        //inicialitza les variables d'objectes de la vista que s'utiltizaran mes tard
        sopes = (ImageButton)view.findViewById(R.id.sopes);
        // All nine family buttons and the search button share the listener lis, which tells them
        // apart by view id.
        sopes.setOnClickListener(lis);

        amanides = (ImageButton)view.findViewById(R.id.amanides);
        amanides.setOnClickListener(lis);

        llegums = (ImageButton)view.findViewById(R.id.llegums);
        llegums.setOnClickListener(lis);

        verdures = (ImageButton)view.findViewById(R.id.verdures);
        verdures.setOnClickListener(lis);

        pasta = (ImageButton)view.findViewById(R.id.pasta);
        pasta.setOnClickListener(lis);

        arros = (ImageButton)view.findViewById(R.id.arros);
        arros.setOnClickListener(lis);

        peix = (ImageButton)view.findViewById(R.id.peix);
        peix.setOnClickListener(lis);

        carn = (ImageButton)view.findViewById(R.id.carn);
        carn.setOnClickListener(lis);

        postres = (ImageButton)view.findViewById(R.id.postres);
        postres.setOnClickListener(lis);

        botCerca = (ImageButton)view.findViewById(R.id.cerca);
        botCerca.setOnClickListener(lis);

        inCerca = (EditText)view.findViewById(R.id.inCerca);


        //Spinner de les families
        Spinner spFam = (Spinner)view.findViewById(R.id.spinnerFamilies);
           //relacionar les dades amb el spinner
           ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.arrayFamilies, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //asignar les dades al spinner
        spFam.setAdapter(adapter1);
           //asignar el filtre segons l'opció escollida
            spFam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is treated as "no family" and turns the filter off. Any other
                // position turns it on and keeps the entry's display text, so spinner entries must
                // equal the familia values stored in Recepta.
                switch (position) {
                    case 0://no has seleccionat res
                        filtreFamilia=false;
                        break;
                    default://ha selecionat alguna familia
                        filtreFamilia = true;
                        filFam= parent.getItemAtPosition(position).toString();
                        break;
                }
            }
            public void onNothingSelected(AdapterView<?> v) {
            }
        });

        //Spinner distints nivells de temps
        Spinner spTem = (Spinner)view.findViewById(R.id.spinnerTemps);
        //relacionar les dades amb el spinner
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.arrayTemps, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //asignar les dades al spinner
        spTem.setAdapter(adapter2);
        //asignar el filtre segons l'opció escollida
        spTem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions above 3 match no case and leave the previous filter values in place.
                switch (position) {
                    case 0://no has seleccionat res
                        filtreTemps=false;
                        break;
                    case 1://temps molt ràpid
                        filtreTemps = true;
                        // The three ranges are 0–30, 31–60 and 61–240, so a recipe with temps 45
                        // is found only through position 2, and one above 240 through none of
                        // them.
                        filtreTempsMin = 0;
                        filtreTempsMax = 30;
                        break;
                    case 2://temps ràpid
                        filtreTemps = true;
                        filtreTempsMin = 31;
                        filtreTempsMax = 60;
                        break;
                    case 3://temps elaborat
                        filtreTemps = true;
                        filtreTempsMin = 61;
                        filtreTempsMax = 240;
                        break;
                }
            }
            public void onNothingSelected(AdapterView<?> v) {
            }
        });

        return view;
    }

    // OnClickListener:
    View.OnClickListener lis = new View.OnClickListener(){

        @Override
        public void onClick(final View v) {
            // The family buttons call buscarFamilia, which ignores the search text and both
            // spinners. Only the search button uses them.
            switch(v.getId()){
                case R.id.sopes:
                    buscarFamilia("Sopes");
                    break;
                case R.id.amanides:
                    buscarFamilia("Amanides");
                    break;
                case R.id.verdures:
                    buscarFamilia("Verdures");
                    break;
                case R.id.llegums:
                    buscarFamilia("Llegums");
                    break;
                case R.id.pasta:
                    buscarFamilia("Pasta");
                    break;
                case R.id.arros:
                    buscarFamilia("Arr\u00f2s");
                    break;
                case R.id.carn:
                    buscarFamilia("Carn");
                    break;
                case R.id.peix:
                    buscarFamilia("Peix");
                    break;
                case R.id.postres:
                    buscarFamilia("Postres");
                    break;
                case R.id.cerca:
                    // Only a completely empty field is rejected. Text made only of spaces passes
                    // and is searched as it is.
                    String cerca = inCerca.getText().toString();
                    if(cerca.equals("")){
                        error("No s'ha introduit cap text de cerca");
                        break;
                    }else{
                        cercar(cerca);
                        break;
                    }
                default:
                    break;
            }

        }
    };


    /**
     * Picks one of four queries from the two filter flags, runs it, collects each matching row and
     * hands the results to Resultats.
     */
    private void cercar(String cerca) {
        String consulta;
        String[] arguments;
        //el text de cerca es passa com a parametre de la consulta
        String patro = "%" + cerca + "%";

        // Fresh lists keep rows from an earlier search from being mixed into this one.
        noms = new ArrayList<String>();
        parseIds = new ArrayList<String>();
        families = new ArrayList<String>();

        BD = new DBHelper(getActivity());
        BD.open();

        //busqueda nomes pel text
        if(!filtreFamilia && !filtreTemps){
            consulta = "SELECT nom, idParse, familia FROM Recepta WHERE nom like ?";
            arguments = new String[]{patro};
            //busqueda text + temps
        }else if(!filtreFamilia){
            // The time bounds are concatenated as integers from the spinner switch, not bound as
            // arguments. Only the LIKE pattern needs a placeholder here.
            consulta = "SELECT nom, idParse, familia FROM Recepta WHERE (nom like ? AND temps BETWEEN "+filtreTempsMin+" AND "+filtreTempsMax+")";
            arguments = new String[]{patro};
            //busqueda text + familia
        }else if(!filtreTemps){
            consulta = "SELECT nom, idParse, familia FROM Recepta WHERE (nom like ? AND familia = ?)";
            arguments = new String[]{patro, filFam};
            //busqueda text + fam + temps
        }else{
            consulta = "SELECT nom, idParse, familia FROM Recepta WHERE (nom like ? AND familia = ?  AND temps BETWEEN "+filtreTempsMin+" AND "+filtreTempsMax+")";
            arguments = new String[]{patro, filFam};
        }

        //try per obtenir els noms, ids i families de les receptes
        try{
            myDataBase = SQLiteDatabase.openDatabase(rutadb, null, SQLiteDatabase.OPEN_READONLY);
            Cursor c = myDataBase.rawQuery(consulta,arguments);

            // When no row matches, moveToFirst returns false, the lists stay empty, and Resultats
            // is still opened, now with empty lists.
            if(c!=null){
                if(c.moveToFirst()){
                    do{
                        noms.add(c.getString(c.getColumnIndex("nom")));
                        parseIds.add(c.getString(c.getColumnIndex("idParse")));
                        families.add(c.getString(c.getColumnIndex("familia")));
                        Log.e("RESULTATS", c.getString(c.getColumnIndex("nom"))+"    "+c.getString(c.getColumnIndex("idParse")));
                    }while(c.moveToNext());
                }
                c.close();
            }
            myDataBase.close();
        }catch(Exception e){
            Log.e("ERROR BUSCAR FAMILIA",e.toString());
        }
        BD.close();

        //inicialitza l'intencio per'passar a l'activity de resultats i l'obri

        intent = new Intent(getActivity(), Resultats.class);
        // Resultats must read the keys "noms", "parseIds" and "families". The ArrayLists travel as
        // Serializable extras, and their order keeps the three lists aligned.
        intent.putExtra("noms", noms);
        intent.putExtra("parseIds", parseIds);
        intent.putExtra("families", families);
        startActivity(intent);
        //fa una animacio per canviar d'activitat
        getActivity().overridePendingTransition(R.anim.left_in,R.anim.left_out);

        // Finishing the host activity removes it from the back stack, so pressing back from
        // Resultats does not return to this search screen.
        getActivity().finish();


    }

    /**
     * Follows the same collect-and-open flow as cercar, but filters only on familia equal to the
     * given name.
     */
    private void buscarFamilia(String familia) {
        String consulta;

        noms = new ArrayList<String>();
        parseIds = new ArrayList<String>();
        families = new ArrayList<String>();

        BD = new DBHelper(getActivity());
        BD.open();


        // The family name is placed inside quotes in the SQL text and rawQuery gets no arguments.
        // The value comes from the fixed strings that lis passes in.
        consulta = "SELECT nom, idParse, familia FROM Recepta WHERE familia = '"+ familia+"'";


        //try per obtenir els noms, ids i families de les receptes
        try{
            myDataBase = SQLiteDatabase.openDatabase(rutadb, null, SQLiteDatabase.OPEN_READONLY);
            Cursor c = myDataBase.rawQuery(consulta,null);

            if(c!=null){
                if(c.moveToFirst()){
                    do{
                        noms.add(c.getString(c.getColumnIndex("nom")));
                        parseIds.add(c.getString(c.getColumnIndex("idParse")));
                        families.add(c.getString(c.getColumnIndex("familia")));
                        Log.e("RESULTATS", c.getString(c.getColumnIndex("nom"))+"    "+c.getString(c.getColumnIndex("idParse")));
                    }while(c.moveToNext());
                }
                c.close();
            }
            myDataBase.close();
        }catch(Exception e){
            Log.e("ERROR BUSCAR FAMILIA",e.toString());
        }
        BD.close();

        //inicialitza l'intencio per'passar a l'activity de resultats i l'obri

        intent = new Intent(getActivity(), Resultats.class);
        intent.putExtra("noms", noms);
        intent.putExtra("parseIds", parseIds);
        intent.putExtra("families", families);
        startActivity(intent);
        //fa una animacio per canviar d'activitat
        getActivity().overridePendingTransition(R.anim.left_in,R.anim.left_out);

        getActivity().finish();

    }
    /**
     * Used when the search button is pressed with an empty text field. The message stays on screen
     * for the long toast duration.
     */
    private void error(String missatge) {//Mostra una errada amb un toast
        Toast toast=Toast.makeText(getActivity(), missatge, Toast.LENGTH_LONG);
        toast.show();
    }
}
