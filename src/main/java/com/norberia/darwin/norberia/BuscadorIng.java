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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that builds a list of up to five ingredients and finds recipes whose ingredients text
 * contains every one of them. A time filter is optional, and three buttons open fixed recipes.
 */
public class BuscadorIng extends Fragment {

    private List<String> arrayIng;
    private ArrayList<String> arraySeleccionats;
    private ListView listIngredients;
    private int selectedItem;

    private ImageButton recom1;
    private ImageButton recom2;
    private ImageButton recom3;

    private boolean filtreTemps;
    private int filtreTempsMin;
    private int filtreTempsMax;

    private String ingredient;

    public static String DB_PATH = "/data/data/com.norberia.darwin.norberia/databases/";
    public static String DB_NAME = "Datos.db";
    //ruta de la base de datos: DB_PATH + DB_NAME
    public static String rutadb = DB_PATH + DB_NAME;

    public SQLiteDatabase myDataBase;
    private DBHelper BD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //infla el layout del fragment
        View view = inflater.inflate(R.layout.buscador_ing, container, false);
        //inicialitza les variables d'objectes de la vista que s'utiltizaran mes tard
        ImageButton afegirIng = (ImageButton)view.findViewById(R.id.afegirIng);
        afegirIng.setOnClickListener(lis);

        ImageButton esborrarIng = (ImageButton)view.findViewById(R.id.esborrarIng);
        esborrarIng.setOnClickListener(lis);

        Button botCerca = (Button)view.findViewById(R.id.botCerca);
        botCerca.setOnClickListener(lis);

        recom1 = (ImageButton)view.findViewById(R.id.recom1);
        recom1.setOnClickListener(lis);
        recom2 = (ImageButton)view.findViewById(R.id.recom2);
        recom2.setOnClickListener(lis);
        recom3 = (ImageButton)view.findViewById(R.id.recom3);
        recom3.setOnClickListener(lis);

        // Single-choice mode lets one chosen row mark the ingredient that esborrarIng removes.
        listIngredients = (ListView)view.findViewById(R.id.listIngredients);
        listIngredients.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        //inicialitzem l'array buid
        arraySeleccionats = new ArrayList<String>();

        //creem la llista
        crearLista();

        //crea un array de tots els possibles ingredients
        crearArrayIngredients();

        //spinner d'ingredients
        Spinner spIng = (Spinner)view.findViewById(R.id.spinnerIngredients);
            //relacionar les dades amb el spinner
            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayIng);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //asignar les dades al spinner
            spIng.setAdapter(adapter1);
            //guardar l'ingredient segons l'opció escollida
            spIng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // This and a list row click both write ingredient, so add and remove
                            // act on whichever was chosen last.
                            ingredient= parent.getItemAtPosition(position).toString();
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
                switch (position) {
                    case 0://no has seleccionat res
                        filtreTemps=false;
                        break;
                    case 1://temps molt ràpid
                        filtreTemps = true;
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
    //crea un array amb ingredients de la BD
    private void crearArrayIngredients() {
        String consulta;

        arrayIng = new ArrayList<String>();

        BD = new DBHelper(getActivity());
        BD.open();

        consulta = "SELECT nom FROM Ingredient ORDER BY nom ASC";

        //try per obtenir els noms dels ingredients
        try{
            myDataBase = SQLiteDatabase.openDatabase(rutadb, null, SQLiteDatabase.OPEN_READONLY);
            Cursor c = myDataBase.rawQuery(consulta,null);

            if(c!=null){
                if(c.moveToFirst()){
                    do{
                        arrayIng.add(c.getString(c.getColumnIndex("nom")));
                    }while(c.moveToNext());
                }
                c.close();
            }
            myDataBase.close();

        }catch(Exception e){
            Log.e("ERROR BUSCAR INGREDIENT",e.toString());
        }
        BD.close();

    }

    //la crea l'objecte Listadapter i posa el llistener
    private void crearLista() {

        // A new adapter is built on every change, carrying selectedItem so the chosen row can be
        // shown. The click listener is set again each time.
        ListIngredientAdapter listAdapter = new ListIngredientAdapter(getActivity(), arraySeleccionats,selectedItem);
        listIngredients.setAdapter(listAdapter);
        Log.e("SELECTED ITEM", String.valueOf(selectedItem));


        listIngredients.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking a row makes that ingredient the target for removal and redraws the
                // list.
                selectedItem = position;
                ingredient = parent.getItemAtPosition(position).toString();
                crearLista();
            }
        });

        Log.e("ARRAY SIZE", String.valueOf(arraySeleccionats.size()));

    }


    // OnClickListener:
    View.OnClickListener lis = new View.OnClickListener(){

        @Override
        public void onClick(final View v) {
            switch(v.getId()){
                case R.id.esborrarIng:
              //eliminem  l'ingredient de l'array i posem el ListView
                    arraySeleccionats.remove(ingredient);
                    crearLista();
                    break;
                case R.id.afegirIng:
                    //comprobem que no ha afegit mes de 5 ingredients
                    if(arraySeleccionats.size()>4){
                        //error
                        error("ERROR, M\u00c0XIM 5 INGREDIENTS");
                    }else if(!arraySeleccionats.contains(ingredient)){
                        arraySeleccionats.add(ingredient);
                    }
                    crearLista();
                    break;
                case R.id.botCerca:
                    cercar();
                    break;
                case R.id.recom1:
                    veureRecomenacio("2jNYf8ieom");
                    break;
                case R.id.recom2:
                    veureRecomenacio("BzGRSOeCAi");
                    break;
                case R.id.recom3:
                    veureRecomenacio("Ul9Vrkhbid");
                    break;
            }

        }
    };

    /**
     * Builds one LIKE clause per chosen ingredient, joined with AND. For two ingredients the query
     * becomes "... WHERE (ingredients LIKE ? AND ingredients LIKE ?)" with arguments "%a%" and
     * "%b%". With option 1 of the time filter, " AND temps BETWEEN 0 AND 30)" closes it.
     */
    private void cercar() {



        Boolean error=false;
        String consulta;
        //els ingredients es passen com a parametres de la consulta
        ArrayList<String> arguments = new ArrayList<String>();

        ArrayList<String> noms = new ArrayList<String>();
        ArrayList<String> parseIds = new ArrayList<String>();
        ArrayList<String> families = new ArrayList<String>();

        BD = new DBHelper(getActivity());

        //connstruim l'string de la consulta segons els paramentres
        consulta = "SELECT nom, idParse, familia FROM Recepta WHERE (";

        // With no ingredients the query is still assembled, but the error flag stops it from
        // running.
        switch(arraySeleccionats.size()){

            case 0:
                error("NO HA SELECCIONAT CAP INGREDIENT PER LA CERCA");
                error=true;

                break;

            case 1:
                //forma la part amb un solo ingredient
                consulta = consulta + "ingredients LIKE ?";
                // The match is on a substring, so an ingredient name that is part of a longer one
                // also matches recipes that contain only the longer one.
                arguments.add("%"+arraySeleccionats.get(0)+"%");
                break;
            default:
                //forma la part amb mes de un ingredient
                int i=0;
                while (arraySeleccionats.size()>i){
                    // Only the last clause lacks the trailing " AND ", which keeps the SQL valid
                    // before the closing parenthesis.
                    if( arraySeleccionats.size()-1==i){
                        consulta = consulta + "ingredients LIKE ?";
                    }else{
                        consulta = consulta + "ingredients LIKE ? AND ";
                    }
                    arguments.add("%"+arraySeleccionats.get(i)+"%");
                    Log.e("ITERACIONS", arraySeleccionats.get(i));
                    i++;
                }
                break;
        }

        // The parenthesis opened after WHERE is closed here in both branches. The time condition
        // stays inside it.
        if(!filtreTemps){
            //acaba la part dels ingredients
            consulta = consulta + ")";
        }
        else{
            consulta = consulta + " AND temps BETWEEN "+filtreTempsMin+" AND "+filtreTempsMax+")";
        }

        if(!error) {
            BD.open();


            //try per obtenir els noms, ids i families de les receptes
            try {
                myDataBase = SQLiteDatabase.openDatabase(rutadb, null, SQLiteDatabase.OPEN_READONLY);
                // There is one bound argument per "?" and they are in the same order as
                // arraySeleccionats.
                Cursor c = myDataBase.rawQuery(consulta, arguments.toArray(new String[arguments.size()]));

                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            noms.add(c.getString(c.getColumnIndex("nom")));
                            parseIds.add(c.getString(c.getColumnIndex("idParse")));
                            families.add(c.getString(c.getColumnIndex("familia")));
                            Log.e("RESULTATS", c.getString(c.getColumnIndex("nom")) + "    " + c.getString(c.getColumnIndex("idParse")));
                        } while (c.moveToNext());
                    }
                    c.close();
                }
                myDataBase.close();
            } catch (Exception e) {
                Log.e("ERROR INGREDIENTS", e.toString());
            }
            BD.close();

            //obri l'activity resultats despres d'haver bucat l'array dels resultats
            //inicialitza l'intencio per'passar a l'activity de resultats i l'obri

            Intent intent = new Intent(getActivity(), Resultats.class);
            intent.putExtra("noms", noms);
            intent.putExtra("parseIds", parseIds);
            intent.putExtra("families", families);

            //obrir l'activity amb un fragment de resultats amb els resultats de la cerca
            startActivity(intent);
            //fa una animacio per canviar d'activitat
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);

            getActivity().finish();
        }
    }



    private void error(String missatge) {//Mostra una errada amb un toast
        Toast toast=Toast.makeText(getActivity(), missatge, Toast.LENGTH_LONG);
        toast.show();
    }
    /**
     * Opens a single recipe by its idParse. Unlike a search, this does not finish the activity, so
     * Back returns here.
     */
    private void veureRecomenacio(String parseId) {
        //inicialitza l'intencio per'passar a la recepta i l'obri
        Intent intent = new Intent(getActivity(),Recepta.class);
        intent.putExtra("idParse",parseId);
        startActivity(intent);
        //fa een animacio per canviar d'activitat
        getActivity().overridePendingTransition(R.anim.left_in,R.anim.left_out);

    }
}
