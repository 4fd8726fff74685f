/*
 * Checks ConfigActivity both ways. Values committed to the "datos" preferences must appear in the
 * form on create. Edited values must be saved when the guardar button is clicked, which must then
 * send an intent back to MainActivity with exactly CLEAR_TOP and SINGLE_TOP and leave the config
 * screen finishing.
 */
package com.telveren.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    @Test
    public void guardaLosDatosYVuelveALaPantallaPrincipal() {
        SharedPreferences prefe = RuntimeEnvironment.getApplication().getSharedPreferences("datos", Context.MODE_PRIVATE);
        // Committed before the activity is built, so onCreate finds them; the stored F must check
        // radioF.
        prefe.edit().putString("ciudad", "Madrid").putString("pais", "Spain").putString("temperatura", "F").commit();
        ConfigActivity actividad = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        EditText ciudad = actividad.findViewById(R.id.editCiudad);
        EditText pais = actividad.findViewById(R.id.editPais);
        assertEquals("Madrid", ciudad.getText().toString());
        assertEquals("Spain", pais.getText().toString());
        assertTrue(((RadioButton) actividad.findViewById(R.id.radioF)).isChecked());

        ciudad.setText("San Juan");
        pais.setText("Argentina");
        // Clicking radioC must leave radioF unchecked, so the saved unit is C.
        actividad.findViewById(R.id.radioC).performClick();
        actividad.findViewById(R.id.guardar).performClick();

        assertEquals("San Juan", prefe.getString("ciudad", null));
        assertEquals("Argentina", prefe.getString("pais", null));
        assertEquals("C", prefe.getString("temperatura", null));
        // Returns and removes the intent that guardar started.
        Intent siguiente = shadowOf(actividad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        // Compared with equals, so any extra flag also fails.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, siguiente.getFlags());
        assertTrue(actividad.isFinishing());
    }
}
