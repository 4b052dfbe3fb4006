/*
 * Robolectric tests for the screens that fetch recipes from the Parse server at parse_server over
 * real network calls, and for the cart and shopping list built from those recipes. Steps that
 * depend on a server answer poll with espera; steps that only touch local views idle the looper
 * once. The @Before deletes the copied database so that DBHelper.open restores the shipped one and
 * carts never carry over between tests. Activities started along the way are only recorded, so
 * segueix rebuilds each next screen from its recorded Intent.
 */
package com.norberia.darwin.norberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Els treballs del servidor de receptes (server/inicia.sh), des de les pantalles on hi arriba l'usuari. */
@RunWith(RobolectricTestRunner.class)
public class ReceptaTest {

    @Before
    public void baseDeDadesNova() {
        new File(DBHelper.DB_PATH + DBHelper.DB_NAME).delete();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Espera les respostes del servidor, que arriben al fil principal. */
    private static void espera(BooleanSupplier condicio) throws InterruptedException {
        // The condition is checked before each sleep, so one that is already true costs no wait.
        // At most 200 rounds of 50 ms give the server about ten seconds before the final assert
        // fails.
        for (int i = 0; i < 200 && !condicio.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condicio.getAsBoolean());
    }

    private static String text(Activity activitat, int id) {
        return ((TextView) activitat.findViewById(id)).getText().toString();
    }

    private static TabHost_principal obrir(int pestanya) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("FirstTab", pestanya);
        TabHost_principal activitat = Robolectric.buildActivity(TabHost_principal.class, intent).setup().get();
        idle();
        return activitat;
    }

    /**
     * Consumes the next Intent des started, checks its target class, and builds that activity from
     * the same Intent so its extras arrive as they would in the app.
     */
    private static <T extends Activity> T segueix(Activity des, Class<T> classe) {
        Intent intent = shadowOf(des).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    private static Recepta mostra(Activity des) throws InterruptedException {
        Recepta recepta = segueix(des, Recepta.class);
        // The test treats a non-empty nom field as the sign that the server answer has been shown.
        espera(() -> !text(recepta, R.id.nom).isEmpty());
        return recepta;
    }

    private static Recepta recepta(String idParse) {
        // Opens Recepta straight from an idParse, skipping the search screens, and does not wait
        // for the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Recepta.class).putExtra("idParse", idParse);
        return Robolectric.buildActivity(Recepta.class, intent).setup().get();
    }

    @Test
    public void receptaDesDeResultatsIDesDUnaRecomanacio() throws InterruptedException {
        TabHost_principal inici = obrir(0);
        inici.findViewById(R.id.postres).performClick();
        Resultats resultats = segueix(inici, Resultats.class);
        // Row 0 of the postres results is Crema catalana; its server fields are then checked one
        // by one.
        shadowOf((ListView) resultats.findViewById(R.id.listResultats)).performItemClick(0);
        Recepta recepta = mostra(resultats);
        assertEquals("Crema catalana", text(recepta, R.id.nom));
        assertEquals("llet, ou, sucre, llimona", text(recepta, R.id.ingredients));
        assertTrue(text(recepta, R.id.preparacio).startsWith("Escalfeu la llet"));
        // adicional joins time and servings into one line, here 35 minuts and 4 persones.
        assertEquals("35 minuts. 4 persones.", text(recepta, R.id.adicional));
        BitmapDrawable foto = (BitmapDrawable) ((ImageView) recepta.findViewById(R.id.fotoRecepta)).getDrawable();
        // A non-null bitmap shows the image was downloaded and decoded, not just that some
        // drawable was set.
        assertNotNull(foto.getBitmap());

        inici = obrir(1);
        // recom3 on the ingredients tab opens a recipe directly, with no Resultats screen in
        // between.
        inici.findViewById(R.id.recom3).performClick();
        assertEquals("Arròs negre", text(mostra(inici), R.id.nom));
    }

    @Test
    public void receptaDesconegudaAvisa() throws InterruptedException {
        recepta("noExisteix");
        // An id the server does not have ends in a toast instead of a filled screen.
        espera(() -> "NO SE ENCUENTRA LA RECETA".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void receptaSenseImatgeMostraElText() throws Exception {
        // una recepta nova al servidor, sense fitxer d'imatge
        String servidor = RuntimeEnvironment.getApplication().getString(R.string.parse_server);
        // Creates the row through the Parse REST endpoint classes/Recepta, with the application id
        // header and a chosen objectId, and leaves out any image field.
        HttpURLConnection post = (HttpURLConnection) new URL(servidor + "classes/Recepta").openConnection();
        post.setRequestProperty("X-Parse-Application-Id", RuntimeEnvironment.getApplication().getString(R.string.parse_app_id));
        post.setRequestProperty("Content-Type", "application/json");
        post.setDoOutput(true);
        post.getOutputStream().write("{\"objectId\":\"SenseFoto1\",\"nom\":\"Pa amb tom\u00e0quet\"}".getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the body and blocks until the server answers, so the row exists
        // before Recepta queries it.
        post.getResponseCode();
        Recepta recepta = recepta("SenseFoto1");
        espera(() -> !text(recepta, R.id.nom).isEmpty());
        assertEquals("Pa amb tomàquet", text(recepta, R.id.nom));
    }

    @Test
    public void afegirAlCarroIEsborrar() {
        // The add toast is asserted right after the click, with no espera.
        recepta("Lg4tRe82Wq").findViewById(R.id.botAddCarro).performClick();
        assertEquals("RECEPTA AFEGIDA AL CARRO", ShadowToast.getTextOfLatestToast());
        TabHost_principal carro = obrir(2);
        ListView llista = (ListView) carro.findViewById(R.id.listCarro);
        assertEquals(1, llista.getCount());
        assertEquals("Cigrons amb espinacs", llista.getItemAtPosition(0));

        shadowOf(llista).performItemClick(0);
        carro.findViewById(R.id.esborrarRec).performClick();
        assertEquals("ESBORRADA LA RECEPETA: Cigrons amb espinacs", ShadowToast.getTextOfLatestToast());
        // Deleting a recipe starts TabHost_principal again; the rebuilt instance reads the cart
        // anew and finds it empty.
        carro = segueix(carro, TabHost_principal.class);
        idle();
        assertEquals(0, ((ListView) carro.findViewById(R.id.listCarro)).getCount());
    }

    private static Llista llistaDeLaCompra() throws InterruptedException {
        recepta("BzGRSOeCAi").findViewById(R.id.botAddCarro).performClick();
        recepta("Pt6yHg2XcV").findViewById(R.id.botAddCarro).performClick();
        TabHost_principal carro = obrir(2);
        carro.findViewById(R.id.llista).performClick();
        Llista llista = segueix(carro, Llista.class);
        // Worked count: the heading and two recipe blocks, each ending in a blank line, split on
        // blank lines into 3 parts, because split drops the trailing empty string. Fewer parts
        // means a recipe has not arrived yet.
        espera(() -> text(llista, R.id.llistaCompra).split("\n\n").length == 3);
        return llista;
    }

    @Test
    public void llistaDeLaCompraIDesar() throws Exception {
        Llista llista = llistaDeLaCompra();
        String compra = text(llista, R.id.llistaCompra);
        assertTrue(compra.startsWith("LLISTA DE LA COMPRA\n\n"));
        assertTrue(compra.contains("AMANIDA CATALANA\nenciam, tomàquet, ceba, ou, oli\n\n"));
        assertTrue(compra.contains("CREMA CATALANA\nllet, ou, sucre, llimona\n\n"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        llista.findViewById(R.id.botSave).performClick();
        // The saved file name carries the current date in dd_MM_yyyy form, so the test rebuilds
        // the same name to read the file back.
        String dia = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault()).format(new Date());
        File fitxer = new File(Environment.getExternalStorageDirectory(), "LlistaCompra" + dia + ".txt");
        assertEquals(compra, new String(Files.readAllBytes(fitxer.toPath()), StandardCharsets.UTF_8));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Arxiu guardat a "));

        // Read-only storage and removed storage each give their own toast instead of the saved
        // message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        llista.findViewById(R.id.botSave).performClick();
        assertEquals("SD INTERNA SENSE ACCÈS A ESCRIPTURA", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        llista.findViewById(R.id.botSave).performClick();
        assertEquals("SD INTERNA NO DISPONIBLE", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compartirAmbWhatsApp() throws Exception {
        // checkActivities(true) makes startActivity throw when nothing resolves the Intent; this
        // is how both share buttons reach their not-installed toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Llista llista = llistaDeLaCompra();
        llista.findViewById(R.id.botShare).performClick();
        assertEquals("WHATS APP NO INSTALAT", ShadowToast.getTextOfLatestToast());
        Recepta recepta = recepta("BzGRSOeCAi");
        recepta.findViewById(R.id.botShare).performClick();
        assertEquals("NO ES POT COMPARTIR , WHATS APP NO INSTALAT", ShadowToast.getTextOfLatestToast());

        // Registers an activity in package com.whatsapp with an ACTION_SEND text/plain filter. The
        // share Intent then resolves, so the next clicks really start it.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Comparteix");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filtre = new IntentFilter(Intent.ACTION_SEND);
        filtre.addCategory(Intent.CATEGORY_DEFAULT);
        filtre.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsapp, filtre);
        llista.findViewById(R.id.botShare).performClick();
        Intent enviat = shadowOf(llista).getNextStartedActivity();
        assertEquals("com.whatsapp", enviat.getPackage());
        // The shared text is exactly the shopping list shown on screen.
        assertEquals(text(llista, R.id.llistaCompra), enviat.getStringExtra(Intent.EXTRA_TEXT));
        recepta.findViewById(R.id.botShare).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(recepta).getNextStartedActivity().getAction());
    }

    @Test
    public void tornarEnrere() throws Exception {
        Llista llista = llistaDeLaCompra();
        llista.findViewById(R.id.botBack).performClick();
        Intent inici = shadowOf(llista).getNextStartedActivity();
        assertEquals(TabHost_principal.class.getName(), inici.getComponent().getClassName());
        // Without FirstTab, the restarted TabHost_principal opens its default first tab.
        assertFalse(inici.hasExtra("FirstTab"));
        assertTrue(llista.isFinishing());

        // The finishing Llista is replaced by a new one built from the same Intent, so botCarro is
        // tried on a live activity.
        llista = Robolectric.buildActivity(Llista.class, llista.getIntent()).setup().get();
        llista.findViewById(R.id.botCarro).performClick();
        // botCarro instead asks for tab 2, the cart.
        assertEquals(2, shadowOf(llista).getNextStartedActivity().getIntExtra("FirstTab", 0));

        Recepta recepta = recepta("BzGRSOeCAi");
        recepta.findViewById(R.id.back).performClick();
        // Unlike Llista's back button, Recepta's is only checked to finish the activity.
        assertTrue(recepta.isFinishing());
    }
}
