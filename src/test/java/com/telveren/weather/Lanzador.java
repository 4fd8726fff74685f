/*
 * Runs the whole app once under Robolectric and reports its last screen. It starts the weather
 * server script as a child JVM and publishes the address that script prints as weather.api. It
 * then launches MainActivity with a launcher intent and builds, in turn, each activity that the
 * current screen starts, filling the config form once from the ciudad, pais and temperatura
 * properties. The final screen's texts, its latest toast and a PNG of it are output, and the
 * server process is destroyed in finally.
 */
package com.telveren.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host here, Robolectric, as a phone's launcher would, against the weather
 * service stand-in in stubs/. Not a test: surefire's default patterns skip it. Run:
 * mvn -q test -Dtest=Lanzador -Dciudad="San Juan" -Dpais=Argentina -Dtemperatura=F
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lanzador {

    @Test
    public void lanzar() throws Exception {
        // Uses the JDK running this code; the relative path needs the project root as working
        // directory, and the server's errors go to this console.
        Process servicio = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WeatherServer.java")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try {
            // Blocks until the server prints its address line; if the server exits first, readLine
            // gives null, setProperty throws NullPointerException, and finally still runs.
            System.setProperty("weather.api", new BufferedReader(new InputStreamReader(servicio.getInputStream())).readLine());
            Intent inicio = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
            Activity pantalla = Robolectric.buildActivity(MainActivity.class, inicio).setup().get();
            boolean escrito = false;
            Intent siguiente;
            // Each call consumes one started intent, and the loop ends when a screen starts none.
            // With empty preferences, MainActivity opens config, the form is saved, and
            // MainActivity then shows the weather and starts nothing. A second config screen means
            // the saved city was not accepted, so the loop stops there instead of refilling
            // forever.
            while ((siguiente = shadowOf(pantalla).getNextStartedActivity()) != null) {
                if (!siguiente.getComponent().getClassName().equals(ConfigActivity.class.getName())) {
                    pantalla = Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
                    continue;
                }
                pantalla = Robolectric.buildActivity(ConfigActivity.class, siguiente).setup().get();
                if (escrito) {
                    break;
                }
                ((EditText) pantalla.findViewById(R.id.editCiudad)).setText(System.getProperty("ciudad", ""));
                ((EditText) pantalla.findViewById(R.id.editPais)).setText(System.getProperty("pais", ""));
                // Anything but exactly F, including an unset property, selects Celsius.
                pantalla.findViewById("F".equals(System.getProperty("temperatura")) ? R.id.radioF : R.id.radioC).performClick();
                pantalla.findViewById(R.id.guardar).performClick();
                escrito = true;
            }
            System.out.println("== " + pantalla.getClass().getSimpleName());
            View decor = pantalla.getWindow().getDecorView();
            mostrar(decor);
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Sized from the decor view's laid-out size; NATIVE graphics mode makes draw produce
            // real pixels.
            Bitmap imagen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(imagen));
            try (OutputStream salida = new FileOutputStream("target/pantalla.png")) {
                // PNG is lossless, so the quality value is ignored.
                imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
            }
            System.out.println("Picture: target/pantalla.png");
        } finally {
            servicio.destroy();
        }
    }

    /**
     * Depth first, in child order, it prints every TextView that has text, including buttons and
     * edit fields, since they extend TextView.
     */
    private static void mostrar(View vista) {
        if (vista instanceof TextView && ((TextView) vista).length() > 0) {
            System.out.println(((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                mostrar(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
