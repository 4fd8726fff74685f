package com.telveren.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

/**
 * Config screen for the city, country and unit that MainActivity reads from the "datos"
 * preferences.
 */
public class ConfigActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        SharedPreferences prefe = getSharedPreferences("datos", Context.MODE_PRIVATE);
        ((EditText) findViewById(R.id.editCiudad)).setText(prefe.getString("ciudad", ""));
        ((EditText) findViewById(R.id.editPais)).setText(prefe.getString("pais", ""));
        ((RadioButton) findViewById(R.id.radioF)).setChecked(prefe.getString("temperatura", "").equals("F"));
    }

    /**
     * Entry point for a layout click. The city is saved as typed, even empty: MainActivity then
     * sends the user back here.
     */
    public void guardar(View v) {
        SharedPreferences.Editor editor = getSharedPreferences("datos", Context.MODE_PRIVATE).edit();
        editor.putString("ciudad", ((EditText) findViewById(R.id.editCiudad)).getText().toString());
        editor.putString("pais", ((EditText) findViewById(R.id.editPais)).getText().toString());
        editor.putString("temperatura", ((RadioButton) findViewById(R.id.radioF)).isChecked() ? "F" : "C");
        editor.commit();
        // Brings back the MainActivity waiting under this screen, so its onRestart refreshes, or
        // starts a new one where it finished after opening this screen.
        Intent intentMain = new Intent(this, MainActivity.class);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intentMain);
        finish();
    }
}
