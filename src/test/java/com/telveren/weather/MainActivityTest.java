/*
 * Runs MainActivity under Robolectric against an HttpServer that each test starts on a free local
 * port and publishes as the weather.api system property. The handler records every raw query in
 * consultas and answers with whatever respuesta holds at that moment. A test changes respuesta
 * between refreshes to switch weather codes or to send an error object or non-JSON text. Tests
 * seed the "datos" preferences with guardarDatos, build the activity, and check views, toasts,
 * dialogs, started intents and the number of queries.
 */
package com.telveren.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private HttpServer servidor;
    /**
     * JUnit makes a new instance per test, so each test starts with no queries and code 113.
     */
    private final List<String> consultas = new ArrayList<>();
    /**
     * Read on every request, so assigning it changes the next refresh's answer.
     */
    private String respuesta = clima("113");

    @Before
    public void iniciarServidor() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/free/v1/weather.ashx", intercambio -> {
            consultas.add(intercambio.getRequestURI().getRawQuery());
            byte[] cuerpo = respuesta.getBytes(StandardCharsets.UTF_8);
            // The status is always 200, even for error and non-JSON bodies, so those tests
            // exercise how the body is handled.
            intercambio.sendResponseHeaders(200, cuerpo.length);
            intercambio.getResponseBody().write(cuerpo);
            intercambio.close();
        });
        servidor.start();
        // Only scheme, host and port go here; a query is recorded only if the client appends
        // /free/v1/weather.ashx.
        System.setProperty("weather.api", "http://127.0.0.1:" + servidor.getAddress().getPort());
    }

    @After
    public void detenerServidor() {
        servidor.stop(0);
    }

    /** The service's answer for New York: current code and 5 days from 2024-01-01, a Monday. */
    private static String clima(String codigo) {
        // Day i is dated 2024-01-0(i+1), with 10+i/20+i °C and 50+i/68+i °F; for i = 1 that gives
        // 2024-01-02, 11/21 and 51/69. The single-digit date only works up to 9 days.
        StringBuilder dias = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            dias.append(i == 0 ? "" : ",").append("{\"date\":\"2024-01-0").append(i + 1)
                    .append("\",\"weatherCode\":\"").append(codigo)
                    .append("\",\"tempMinC\":\"").append(10 + i).append("\",\"tempMaxC\":\"").append(20 + i)
                    .append("\",\"tempMinF\":\"").append(50 + i).append("\",\"tempMaxF\":\"").append(68 + i).append("\"}");
        }
        // Current temperatures are fixed at 21 °C / 70 °F. The query echoes the full country name,
        // which the screen is expected to shorten to USA.
        return "{\"data\":{\"current_condition\":[{\"weatherCode\":\"" + codigo + "\",\"temp_C\":\"21\",\"temp_F\":\"70\"}],"
                + "\"request\":[{\"query\":\"New York, United States Of America\"}],\"weather\":[" + dias + "]}}";
    }

    private static void guardarDatos(String ciudad, String pais, String temperatura) {
        // Same file and keys as ConfigActivity; commit writes synchronously, so the activity's
        // onCreate reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("datos", Context.MODE_PRIVATE).edit()
                .putString("ciudad", ciudad).putString("pais", pais).putString("temperatura", temperatura).commit();
    }

    /** Starts the main screen with New York stored in °C. */
    private static ActivityController<MainActivity> abrirNuevaYork() {
        guardarDatos("New York", "United States Of America", "C");
        // setup runs create through resume, so the first query is recorded before this returns;
        // after one refresh, consultas holds 2.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static String texto(MainActivity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    private static int imagen(MainActivity actividad, int id) {
        // Robolectric's drawable shadow gives the resource id the drawable was loaded from.
        return shadowOf(((ImageView) actividad.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void pulsar(AlertDialog dialogo, int boton) {
        dialogo.getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean abrioConfig(MainActivity actividad) {
        // The started intent is removed as it is read, so each call checks the next one; with none
        // left, this throws NullPointerException.
        return shadowOf(actividad).getNextStartedActivity().getComponent().getClassName().equals(ConfigActivity.class.getName());
    }

    @Test
    public void primerInicioSinCiudadAbreConfigYTermina() {
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(abrioConfig(actividad));
        assertTrue(actividad.isFinishing());
        assertTrue(consultas.isEmpty());
    }

    @Test
    public void muestraElClimaEnLaUnidadGuardada() {
        guardarDatos("New York", "United States Of America", "F");
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Spaces are escaped as %20 and city and country are joined by a comma; the date line
        // below is today's local date, not one from the answer.
        assertEquals("q=New%20York,United%20States%20Of%20America&num_of_days=5&format=json&key=YOUR_API_KEY", consultas.get(0));
        assertEquals("New York, USA", texto(actividad, R.id.ciudad));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), texto(actividad, R.id.textView1));
        assertEquals("70°F", texto(actividad, R.id.textView2));
        assertEquals("Despejado", texto(actividad, R.id.clima));
        // The first returned day is not listed: textView5 to textView8 show days 2 to 5 with
        // Spanish names, and textView9 and textView12 hold °F ranges 51/69 and 54/72.
        assertEquals("Martes 02", texto(actividad, R.id.textView5));
        assertEquals("Miércoles 03", texto(actividad, R.id.textView6));
        assertEquals("Jueves 04", texto(actividad, R.id.textView7));
        assertEquals("Viernes 05", texto(actividad, R.id.textView8));
        assertEquals("51° / 69°", texto(actividad, R.id.textView9));
        assertEquals("54° / 72°", texto(actividad, R.id.textView12));
        assertEquals(R.drawable.ch113, imagen(actividad, R.id.imageView5));

        // Changing the stored unit and calling actualizarDatos, without recreating the activity,
        // must switch to the °C fields: 21, 11/21, 14/24.
        guardarDatos("New York", "United States Of America", "C");
        actividad.actualizarDatos();
        assertEquals("21°C", texto(actividad, R.id.textView2));
        assertEquals("11° / 21°", texto(actividad, R.id.textView9));
        assertEquals("14° / 24°", texto(actividad, R.id.textView12));
    }

    @Test
    public void cadaGrupoDeCodigosTieneFondoCapaEIcono() {
        MainActivity actividad = abrirNuevaYork().get();
        // Each row gives the code sent, then the expected background, the layer on imageView1 and
        // the icon on imageView2. Codes share groups named by another code; for example, 308 uses
        // fondo395 and ch395. The weather text still comes from the string named after the sent
        // code.
        String[][] grupos = {
                {"308", "fondo395", "a", "ch395"}, {"311", "fondo374", "d", "ch374"}, {"176", "fondo353", "c", "ch353"},
                {"143", "fondo119", "g", "ch119"}, {"117", "fondo116", "e", "ch116"}};
        for (String[] grupo : grupos) {
            respuesta = clima(grupo[0]);
            actividad.actualizarDatos();
            int fondo = shadowOf(actividad.findViewById(R.id.fondo).getBackground()).getCreatedFromResId();
            assertEquals(grupo[1], actividad.getResources().getResourceEntryName(fondo));
            assertEquals(grupo[2], actividad.getResources().getResourceEntryName(imagen(actividad, R.id.imageView1)));
            assertEquals(grupo[3], actividad.getResources().getResourceEntryName(imagen(actividad, R.id.imageView2)));
            assertEquals(actividad.getString(actividad.getResources().getIdentifier("fondo" + grupo[0], "string", actividad.getPackageName())),
                    texto(actividad, R.id.clima));
        }
        // Code 113 fits none of these groups and must leave imageView1 holding a BitmapDrawable
        // with no bitmap; any other drawable type fails the cast.
        respuesta = clima("113");
        actividad.actualizarDatos();
        assertNull(((BitmapDrawable) ((ImageView) actividad.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
    }

    @Test
    public void todoCodigoConIconoTieneDescripcion() {
        // Built but not set up, so onCreate does not run and no query is sent.
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).get();
        // For codes 100 to 399, a non-null icon requires a fondo<code> string. getIdentifier gives
        // 0 when that string is missing, so the failure message names the code.
        for (int codigo = 100; codigo < 400; codigo++) {
            if (actividad.definirIcono(String.valueOf(codigo)) != null) {
                assertNotEquals("fondo" + codigo, 0, actividad.getResources().getIdentifier("fondo" + codigo, "string", actividad.getPackageName()));
            }
        }
    }

    @Test
    public void sinRespuestaOSinJsonMuestraSinInternetYSuOkTermina() {
        // Text that is not JSON must give the same noInternet dialog as the failed connection
        // below.
        respuesta = "<html>Error</html>";
        assertEquals(abrirNuevaYork().get().getString(R.string.noInternet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // With the server stopped the request cannot connect; the positive button must then finish
        // the activity.
        servidor.stop(0);
        MainActivity actividad = abrirNuevaYork().get();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(actividad.getString(R.string.noInternet), shadowOf(dialogo).getTitle());
        pulsar(dialogo, AlertDialog.BUTTON_POSITIVE);
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void ciudadDesconocidaAvisaYVuelveAConfig() {
        respuesta = "{\"data\":{\"error\":[{\"msg\":\"Unable to find any matching weather location\"}]}}";
        guardarDatos("Nowhere", "Atlantis", "C");
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(actividad.getString(R.string.validCity), ShadowToast.getTextOfLatestToast());
        assertTrue(abrioConfig(actividad));
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void cargaLaPaginaDePublicidad() {
        MainActivity actividad = abrirNuevaYork().get();
        WebView web = actividad.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/publi.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void elMenuActualizaYAbreConfig() {
        ActivityController<MainActivity> controlador = abrirNuevaYork();
        MainActivity actividad = controlador.get();
        shadowOf(actividad).clickMenuItem(R.id.item1);
        assertEquals(2, consultas.size());

        shadowOf(actividad).clickMenuItem(R.id.item2);
        assertTrue(abrioConfig(actividad));
        assertFalse(actividad.isFinishing());
        // Simulates returning from config: restarting must send one more query, making 3.
        controlador.pause().stop().restart().resume();
        assertEquals(3, consultas.size());

        // With an empty city, a refresh must open config and finish; abrioConfig reads a new
        // intent because the earlier one was consumed.
        guardarDatos("", "", "C");
        shadowOf(actividad).clickMenuItem(R.id.item1);
        assertTrue(abrioConfig(actividad));
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void losBotonesActualizanYAbrenConfig() {
        MainActivity actividad = abrirNuevaYork().get();
        // button1 refreshes like menu item1 and shows the datosAct toast; button2 opens config
        // like item2.
        actividad.findViewById(R.id.button1).performClick();
        assertEquals(2, consultas.size());
        assertEquals(actividad.getString(R.string.datosAct), ShadowToast.getTextOfLatestToast());

        actividad.findViewById(R.id.button2).performClick();
        assertTrue(abrioConfig(actividad));
        assertFalse(actividad.isFinishing());
    }

    @Test
    public void atrasPreguntaAntesDeSalir() {
        MainActivity actividad = abrirNuevaYork().get();
        actividad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(actividad.getString(R.string.exit), shadowOf(dialogo).getTitle());
        // The negative button only dismisses; the second back press confirms with the positive
        // button.
        pulsar(dialogo, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(actividad.isFinishing());

        actividad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pulsar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void detectarConexionAvisaSoloSinRed() {
        MainActivity actividad = abrirNuevaYork().get();
        // Robolectric starts with a connected active network, so no dialog is shown.
        actividad.detectarConexion();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A null active network is the case Detector.estasConectado treats as offline, so the
        // noInternet dialog must appear.
        shadowOf((ConnectivityManager) actividad.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        actividad.detectarConexion();
        assertEquals(actividad.getString(R.string.noInternet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
