/*
 * Robolectric tests that drive the searches backed by the shipped database. Each test opens
 * TabHost_principal on one tab, clicks and selects views by id, then reads the Intent the search
 * started and checks its list extras against known rows. Every helper that touches a view idles
 * the main looper afterwards. Robolectric only records the activities a test starts and never
 * launches them, so each later screen is built by hand from its recorded Intent.
 */
package com.norberia.darwin.norberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Els treballs de la base de dades local, des de TabHost_principal com hi va l'usuari. */
@RunWith(RobolectricTestRunner.class)
public class BuscadorsTest {

    private TabHost_principal activitat;

    @Before
    public void baseDeDadesNova() {
        // Removing the copied file makes DBHelper.open copy assets/Datos.db again, so each test
        // starts from the shipped rows whatever an earlier test wrote.
        new File(DBHelper.DB_PATH + DBHelper.DB_NAME).delete();
    }

    private void obrir(int pestanya) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("FirstTab", pestanya);
        // setup() runs create, start and resume, so the tab's fragment is attached before its
        // views are looked up.
        activitat = Robolectric.buildActivity(TabHost_principal.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper; without it, work posted by a click or
        // a selection would still be pending when the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clica(int id) {
        activitat.findViewById(id).performClick();
        idle();
    }

    private void tria(int spinner, String valor) {
        Spinner s = (Spinner) activitat.findViewById(spinner);
        // Matches entries by their toString text. If nothing matches, the selection stays as it
        // was; if several match, the last one wins.
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).toString().equals(valor)) s.setSelection(i);
        }
        idle();
    }

    /** El botó avisa amb el missatge i no obre cap pantalla. */
    private void avisa(int boto, String missatge) {
        clica(boto);
        assertEquals(missatge, ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes the next recorded Intent, so null means the click
        // started nothing.
        assertNull(shadowOf(activitat).getNextStartedActivity());
    }

    /**
     * Passes the label rather than the position, because tria matches spinner entries by text.
     */
    private String tempsOpcio(int posicio) {
        return activitat.getResources().getStringArray(R.array.arrayTemps)[posicio];
    }

    /** Els noms que rep Resultats; comprova que la cerca tanca TabHost_principal. */
    private List<String> resultats() {
        Intent intent = shadowOf(activitat).getNextStartedActivity();
        assertEquals(Resultats.class.getName(), intent.getComponent().getClassName());
        assertTrue(activitat.isFinishing());
        // noms and parseIds must have the same size, because Resultats looks up a tapped row's
        // position directly in parseIds.
        assertEquals(intent.getStringArrayListExtra("noms").size(), intent.getStringArrayListExtra("parseIds").size());
        return intent.getStringArrayListExtra("noms");
    }

    @Test
    public void obreLaPestanyaDeFirstTab() {
        activitat = Robolectric.buildActivity(TabHost_principal.class).setup().get();
        assertEquals(0, ((TabHost) activitat.findViewById(android.R.id.tabhost)).getCurrentTab());
        obrir(2);
        assertEquals(2, ((TabHost) activitat.findViewById(android.R.id.tabhost)).getCurrentTab());
        // The fragment is found under the tab spec tag "carro" that TabHost_principal gives its
        // third tab.
        assertTrue(activitat.getSupportFragmentManager().findFragmentByTag("carro") instanceof Carro);
    }

    @Test
    public void botoDeFamiliaLlistaLesSevesReceptes() {
        obrir(0);
        clica(R.id.sopes);
        Intent intent = shadowOf(activitat).getNextStartedActivity();
        assertEquals(Arrays.asList("Sopa de galets", "Crema de carbassa"), intent.getStringArrayListExtra("noms"));
        assertEquals(Arrays.asList("Sopes", "Sopes"), intent.getStringArrayListExtra("families"));
        // The parseIds are paired with noms by position; they are the values Resultats later
        // passes to Recepta as idParse.
        assertEquals(Arrays.asList("2jNYf8ieom", "Kp3xQ7aLm1"), intent.getStringArrayListExtra("parseIds"));
        assertTrue(activitat.isFinishing());
    }

    private List<String> cercaText(String text, String familia, int temps) {
        obrir(0);
        ((EditText) activitat.findViewById(R.id.inCerca)).setText(text);
        if (familia != null) tria(R.id.spinnerFamilies, familia);
        tria(R.id.spinnerTemps, tempsOpcio(temps));
        clica(R.id.cerca);
        return resultats();
    }

    @Test
    public void cercaDeTextAmbElsFiltres() {
        // Worked example: with no family and option 0, both recipes containing Crema match. Adding
        // the Postres family keeps only Crema catalana, and option 1 keeps only Crema de carbassa.
        assertEquals(Arrays.asList("Crema de carbassa", "Crema catalana"), cercaText("Crema", null, 0));
        assertEquals(Arrays.asList("Crema catalana"), cercaText("Crema", "Postres", 0));
        // els limits entren: 30 minuts és "molt ràpid"
        assertEquals(Arrays.asList("Crema de carbassa"), cercaText("Crema", null, 1));
        assertEquals(Arrays.asList("Arròs negre"), cercaText("negre", "Arròs", 2));
        // més de 240 minuts només es troba sense filtre de temps
        assertEquals(Arrays.asList(), cercaText("Fricand", null, 3));
    }

    @Test
    public void cercaDeTextBuidaAvisa() {
        obrir(0);
        avisa(R.id.cerca, "No s'ha introduit cap text de cerca");
    }

    private void afegeix(String ingredient) {
        tria(R.id.spinnerIngredients, ingredient);
        clica(R.id.afegirIng);
    }

    @Test
    public void cercaPerIngredients() {
        obrir(1);
        afegeix("ceba");
        afegeix("oli");
        afegeix("tomàquet");
        ListView llista = (ListView) activitat.findViewById(R.id.listIngredients);
        // Tapping row 1 selects oli, the second item added, for the delete button; the list then
        // closes the gap, so tomàquet moves up to row 1.
        shadowOf(llista).performItemClick(1);
        clica(R.id.esborrarIng);
        assertEquals(2, llista.getCount());
        assertEquals("tomàquet", llista.getItemAtPosition(1));
        clica(R.id.botCerca);
        assertEquals(Arrays.asList("Amanida catalana", "Macarrons gratinats", "Fricandó"), resultats());

        // obrir builds a new activity, so the ingredient list starts empty again.
        obrir(1);
        afegeix("ceba");
        afegeix("tomàquet");
        tria(R.id.spinnerTemps, tempsOpcio(1));
        clica(R.id.botCerca);
        assertEquals(Arrays.asList("Amanida catalana"), resultats());
    }

    @Test
    public void cercaPerIngredientsEnCompta() {
        obrir(1);
        avisa(R.id.botCerca, "NO HA SELECCIONAT CAP INGREDIENT PER LA CERCA");
        // Six adds against a limit of five: the sixth is refused with a toast and the list keeps
        // five entries.
        for (String ingredient : new String[]{"all", "api", "ceba", "oli", "ou", "rap"}) afegeix(ingredient);
        assertEquals("ERROR, M\u00c0XIM 5 INGREDIENTS", ShadowToast.getTextOfLatestToast());
        assertEquals(5, ((ListView) activitat.findViewById(R.id.listIngredients)).getCount());
    }

    @Test
    public void llistaDelCarroBuitAvisa() {
        // The freshly copied database has an empty cart, so the list button only warns.
        obrir(2);
        avisa(R.id.llista, "ERROR, EL CARRO ES BUIT");
    }

    @Test
    public void filaDeResultatsObreLaRecepta() {
        obrir(0);
        clica(R.id.peix);
        // Resultats is built from the Intent the peix button recorded, just as the platform would
        // have delivered it.
        Resultats resultats = Robolectric.buildActivity(Resultats.class, shadowOf(activitat).getNextStartedActivity()).setup().get();
        ListView llista = (ListView) resultats.findViewById(R.id.listResultats);
        // A null convertView makes the adapter inflate a new row.
        View fila = llista.getAdapter().getView(0, null, llista);
        assertEquals("Suquet de peix", ((TextView) fila.findViewById(R.id.variable1)).getText().toString());
        assertEquals(R.drawable.peix, shadowOf(((ImageView) fila.findViewById(R.id.imagen)).getDrawable()).getCreatedFromResId());
        shadowOf(llista).performItemClick(0);
        Intent intent = shadowOf(resultats).getNextStartedActivity();
        assertEquals(Recepta.class.getName(), intent.getComponent().getClassName());
        assertEquals("Px5wQa1ZsD", intent.getStringExtra("idParse"));
        // Back from Resultats starts TabHost_principal again, since the search had finished it.
        resultats.onBackPressed();
        assertEquals(TabHost_principal.class.getName(), shadowOf(resultats).getNextStartedActivity().getComponent().getClassName());
    }
}
