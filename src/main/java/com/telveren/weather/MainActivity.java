/*
 * Shows the current weather and a four-day forecast for the city, country and unit kept in the
 * private "datos" preferences. Each entry point (onCreate, onRestart, the refresh menu item and
 * actualizarVista) first calls primeraVez; with no city stored it opens ConfigActivity and
 * finishes, otherwise it calls actualizarDatos. actualizarDatos builds a query URL, fetches it
 * through requestGET, parses the JSON and fills the layout views. It uses definirIcono and
 * strToDayOfWeek to turn each forecast day's code and date into drawable and string resource
 * names. Failures end in MostrarAlerta, whose OK button finishes the activity, and the back key
 * asks for confirmation before finishing.
 */
package com.telveren.weather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. Each refresh rereads the preferences and overwrites the same views, so repeated
 * calls to actualizarDatos build up no state between them.
 */
public class MainActivity extends Activity {


    @SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise the
		// platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// finish() after starting ConfigActivity takes this instance off the back stack, so
		// leaving the settings screen does not return to an empty weather screen.
		if(primeraVez()){
			irConfig();
			finish();
		} else {
            actualizarDatos();
		}
	}

	@Override
    public void onRestart(){
        super.onRestart();
        if(primeraVez()){
            irConfig();
            finish();
        } else {
            actualizarDatos();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean exito=false;
    	// The back key does not close the screen directly; it only opens a confirmation dialog,
    	// and finish() runs from its OK button.
    	if ((keyCode == KeyEvent.KEYCODE_BACK)) {
    		new AlertDialog.Builder(this)
    			.setIcon(android.R.drawable.ic_dialog_alert)
    			.setTitle(R.string.exit)
    			.setMessage(R.string.sure)
    			.setNegativeButton(android.R.string.cancel, null)
    			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	finish();
		            }
    			}).show();
    			// Returning true consumes the key, so the default back handling, which would
    			// finish at once, does not run.
    			exito=true;
    		} //fin de if
    		else{
    			// All other keys keep the platform's default handling and result.
    			exito = super.onKeyDown(keyCode, event);
    		}
    		return exito;
    }





	/**
	 * Reads city, country and unit from preferences, waits on the calling thread for the GET,
	 * then fills every view. It also reloads the asset page first on each call.
	 */
	@SuppressLint("SimpleDateFormat")
	public void actualizarDatos(){
        SimpleDateFormat formateador;
        //cargo los datos de la publicidad
        cargarPublicidad();
		// Uses the same preference file and "ciudad" key that primeraVez checks, so this point is
		// reached only with a non-empty city.
		SharedPreferences prefe = getSharedPreferences("datos", Context.MODE_PRIVATE);
	    String ciudad = prefe.getString("ciudad", "");
	    String pais = prefe.getString("pais", "");
	    // Only the exact value "F" selects Fahrenheit fields below; any other value, including a
	    // missing key, falls to Celsius.
	    String grados = prefe.getString("temperatura", "");
        // Only spaces are percent-encoded, so "San Juan" becomes "San%20Juan" and other characters
        // pass into the URL unchanged.
        ciudad = ciudad.replaceAll(" ", "%20");
        pais = pais.replaceAll(" ", "%20");
        // The base address can be overridden at runtime through the "weather.api" system property;
        // the path and query string are always appended to it.
        String URL = System.getProperty("weather.api", "http://api.worldweatheronline.com") + "/free/v1/weather.ashx?q=";
        URL += ciudad;
        URL += "," + pais;
        // Five days give the "weather" array indices 0 to 4, and the code below reads indices 1 to
        // 4.
        URL += "&num_of_days=5&format=json&key=YOUR_API_KEY";
        String respStr = requestGET(URL);
        JSONObject respJSON = null;
        Log.i("json ", " entro ");
        Log.i("json ", respStr);
        // requestGET returns "" whenever the request or reading the body throws, so this branch
        // covers no network as well as any transport failure.
        if(respStr.equals("")){
            MostrarAlerta(this, getResources().getString(R.string.noInternet), getResources().getString(R.string.vuelve), true);
        } else {
            try {
                respJSON = new JSONObject(respStr);
            } catch (JSONException e1) {
                e1.printStackTrace();
                // A body that is not JSON, such as an error page, gets the same dialog.
                MostrarAlerta(this, getResources().getString(R.string.noInternet), getResources().getString(R.string.vuelve), true);
                return;
            }
            try {
                // A missing "data" object throws here and reaches the outer catch, which only logs
                // it, leaving the previous view contents on screen.
                JSONObject data = respJSON.getJSONObject("data");
                JSONArray json_result = null;
                try{
                    // A response without "current_condition" is treated as an unknown city, and
                    // the user is sent back to the settings screen.
                    json_result = data.getJSONArray("current_condition");
                } catch (JSONException e1) {
                    // sin condicion actual la ciudad no es valida
                    Toast.makeText(this, R.string.validCity, Toast.LENGTH_SHORT).show();
                    irConfig();
                    finish();
                }
                // finish() does not stop this method, so this null check is what skips the view
                // updates after the invalid-city path.
                if(json_result != null) {


                    // Every JSON value is read before any view is written, so a JSONException
                    // partway through leaves all views as they were.
                    Typeface font = Typeface.createFromAsset(getAssets(), "Zag Regular.ttf");
                    // Only the first current-condition entry is read; its weatherCode drives the
                    // background, the overlay image and the description text.
                    JSONObject object_result = json_result.getJSONObject(0);
                    String codigo = object_result.getString("weatherCode");
                    String temperature;
                    if (grados.equals("F")) {
                        temperature = object_result.getString("temp_F");
                    } else {
                        temperature = object_result.getString("temp_C");
                    }

                    JSONArray json_request = data.getJSONArray("request");
                    JSONObject object_request = json_request.getJSONObject(0);
                    // The place name echoed back by the service is shown, not the text the user
                    // typed.
                    String ciudad_query = object_request.getString("query");
                    String dia1_min;
                    String dia1_max;
                    JSONArray climaExtendido = data.getJSONArray("weather");

                    // Index 0 of the forecast array is not read here; indices 1 to 4 fill the four
                    // day slots.
                    JSONObject dia1 = climaExtendido.getJSONObject(1);
                    if (grados.equals("F")) {
                        dia1_min = dia1.getString("tempMinF");
                        dia1_max = dia1.getString("tempMaxF");
                    } else {
                        dia1_min = dia1.getString("tempMinC");
                        dia1_max = dia1.getString("tempMaxC");
                    }
                    String dia1_fecha = dia1.getString("date");
                    String dia1_code = dia1.getString("weatherCode");
                    String dia1_icono = definirIcono(dia1_code);
                    // getIdentifier returns 0 when no drawable has that name, for example when
                    // definirIcono matched no group.
                    int dia1_icono_id = getResources().getIdentifier(dia1_icono, "drawable", getPackageName());
                    // The English weekday name, such as "Friday", is used as a string resource
                    // name, so the text shown comes from the app's resources for that name.
                    String dia1_fecha_dia = strToDayOfWeek(dia1_fecha);
                    String delimiter = "-";
                    String[] partes = dia1_fecha.split(delimiter);
                    // The date is "yyyy-MM-dd", so the third part after splitting on "-" is the
                    // day of the month, kept as text with any leading zero, such as "07".
                    String dia1_fecha_dia_nro = partes[2];
                    int dia1_fecha_dia_id;
                    dia1_fecha_dia_id = getResources().getIdentifier(dia1_fecha_dia, "string", getPackageName());

                    // Days 2, 3 and 4 repeat the day 1 steps for array indices 2, 3 and 4.
                    JSONObject dia2 = climaExtendido.getJSONObject(2);
                    String dia2_min;
                    String dia2_max;
                    if (grados.equals("F")) {
                        dia2_min = dia2.getString("tempMinF");
                        dia2_max = dia2.getString("tempMaxF");
                    } else {
                        dia2_min = dia2.getString("tempMinC");
                        dia2_max = dia2.getString("tempMaxC");
                    }
                    String dia2_fecha = dia2.getString("date");
                    String dia2_code = dia2.getString("weatherCode");
                    String dia2_icono = definirIcono(dia2_code);
                    int dia2_icono_id = getResources().getIdentifier(dia2_icono, "drawable", getPackageName());
                    String dia2_fecha_dia = strToDayOfWeek(dia2_fecha);
                    String[] partes2 = dia2_fecha.split(delimiter);
                    String dia2_fecha_dia_nro = partes2[2];
                    int dia2_fecha_dia_id;
                    dia2_fecha_dia_id = getResources().getIdentifier(dia2_fecha_dia, "string", getPackageName());

                    JSONObject dia3 = climaExtendido.getJSONObject(3);
                    String dia3_min;
                    String dia3_max;
                    if (grados.equals("F")) {
                        dia3_min = dia3.getString("tempMinF");
                        dia3_max = dia3.getString("tempMaxF");
                    } else {
                        dia3_min = dia3.getString("tempMinC");
                        dia3_max = dia3.getString("tempMaxC");
                    }
                    String dia3_fecha = dia3.getString("date");
                    String dia3_code = dia3.getString("weatherCode");
                    String dia3_icono = definirIcono(dia3_code);
                    int dia3_icono_id = getResources().getIdentifier(dia3_icono, "drawable", getPackageName());
                    String dia3_fecha_dia = strToDayOfWeek(dia3_fecha);
                    String[] partes3 = dia3_fecha.split(delimiter);
                    String dia3_fecha_dia_nro = partes3[2];
                    int dia3_fecha_dia_id;
                    dia3_fecha_dia_id = getResources().getIdentifier(dia3_fecha_dia, "string", getPackageName());


                    JSONObject dia4 = climaExtendido.getJSONObject(4);
                    String dia4_min;
                    String dia4_max;
                    if (grados.equals("F")) {
                        dia4_min = dia4.getString("tempMinF");
                        dia4_max = dia4.getString("tempMaxF");
                    } else {
                        dia4_min = dia4.getString("tempMinC");
                        dia4_max = dia4.getString("tempMaxC");
                    }
                    String dia4_fecha = dia4.getString("date");
                    String dia4_code = dia4.getString("weatherCode");
                    String dia4_icono = definirIcono(dia4_code);
                    int dia4_icono_id = getResources().getIdentifier(dia4_icono, "drawable", getPackageName());
                    String dia4_fecha_dia = strToDayOfWeek(dia4_fecha);
                    String[] partes4 = dia4_fecha.split(delimiter);
                    String dia4_fecha_dia_nro = partes4[2];
                    int dia4_fecha_dia_id;
                    dia4_fecha_dia_id = getResources().getIdentifier(dia4_fecha_dia, "string", getPackageName());


                    //values del dia1
                    TextView txtDia1Fecha = (TextView) findViewById(R.id.textView5);
                    txtDia1Fecha.setTypeface(font);
                    // setText with an int treats it as a resource id, so the weekday text comes
                    // from resources, and the day number is appended after a space.
                    txtDia1Fecha.setText(dia1_fecha_dia_id);
                    txtDia1Fecha.append(" " + dia1_fecha_dia_nro);
                    TextView txtDia1MinMax = (TextView) findViewById(R.id.textView9);
                    txtDia1MinMax.setTypeface(font);
                    // Minimum comes before maximum, so 12 and 20 display as "12° / 20°".
                    txtDia1MinMax.setText(dia1_min + "° / ");
                    txtDia1MinMax.append(dia1_max + "°");
                    ImageView imgDia1 = (ImageView) findViewById(R.id.imageView2);
                    imgDia1.setImageResource(dia1_icono_id);

                    //values del dia 2
                    TextView txtDia2Fecha = (TextView) findViewById(R.id.textView6);
                    txtDia2Fecha.setTypeface(font);
                    txtDia2Fecha.setText(dia2_fecha_dia_id);
                    txtDia2Fecha.append(" " + dia2_fecha_dia_nro);
                    TextView txtdia2MinMax = (TextView) findViewById(R.id.textView10);
                    txtdia2MinMax.setTypeface(font);
                    txtdia2MinMax.setText(dia2_min + "° / ");
                    txtdia2MinMax.append(dia2_max + "°");
                    ImageView imgdia2 = (ImageView) findViewById(R.id.imageView3);
                    imgdia2.setImageResource(dia2_icono_id);

                    //values del dia 3
                    TextView txtDia3Fecha = (TextView) findViewById(R.id.textView7);
                    txtDia3Fecha.setTypeface(font);
                    txtDia3Fecha.setText(dia3_fecha_dia_id);
                    txtDia3Fecha.append(" " + dia3_fecha_dia_nro);
                    TextView txtdia3MinMax = (TextView) findViewById(R.id.textView11);
                    txtdia3MinMax.setTypeface(font);
                    txtdia3MinMax.setText(dia3_min + "° / ");
                    txtdia3MinMax.append(dia3_max + "°");
                    ImageView imgdia3 = (ImageView) findViewById(R.id.imageView4);
                    imgdia3.setImageResource(dia3_icono_id);

                    //values del dia 4
                    TextView txtDia4Fecha = (TextView) findViewById(R.id.textView8);
                    txtDia4Fecha.setTypeface(font);
                    txtDia4Fecha.setText(dia4_fecha_dia_id);
                    txtDia4Fecha.append(" " + dia4_fecha_dia_nro);
                    TextView txtdia4MinMax = (TextView) findViewById(R.id.textView12);
                    txtdia4MinMax.setTypeface(font);
                    txtdia4MinMax.setText(dia4_min + "° / ");
                    txtdia4MinMax.append(dia4_max + "°");
                    ImageView imgdia4 = (ImageView) findViewById(R.id.imageView5);
                    imgdia4.setImageResource(dia4_icono_id);


                    TextView txtTemp = (TextView) findViewById(R.id.textView2);
                    txtTemp.setShadowLayer(2, 0, 0, Color.BLACK);
                    txtTemp.setTypeface(font);
                    // The unit suffix follows the same "F" test as the field choice, so "18" in
                    // Celsius shows as "18°C".
                    txtTemp.setText(temperature);

                    if (grados.equals("F")) {
                        txtTemp.append("°F");
                    } else {
                        txtTemp.append("°C");
                    }

                    TextView txtCiudad = (TextView) findViewById(R.id.ciudad);
                    txtCiudad.setTypeface(font);
                    // Shortens that one country name so the echoed place fits the city label.
                    ciudad_query = ciudad_query.replaceAll("United States Of America", "USA");
                    txtCiudad.setText(ciudad_query);


                    // fondoNuevo is "fondo" followed by the code; it selects the background group
                    // and is also the string resource name for the description.
                    String fondoNuevo = "fondo";
                    fondoNuevo += codigo;
                    String fondoDefinitivo = "";

                    ImageView imgNube = (ImageView) findViewById(R.id.imageView1);

                    // The six code groups are disjoint, so at most one if-block matches. Each
                    // group sets one shared background name and one overlay image. For code "296",
                    // fondoNuevo is "fondo296", the third group matches, the background becomes
                    // "fondo353" and the overlay becomes drawable c.
                    if (fondoNuevo.equals("fondo377") || fondoNuevo.equals("fondo308") || fondoNuevo.equals("fondo359") || fondoNuevo.equals("fondo386") || fondoNuevo.equals("fondo389") || fondoNuevo.equals("fondo392") || fondoNuevo.equals("fondo395")) {
                        fondoDefinitivo = "fondo395";
                        imgNube.setImageResource(R.drawable.a);
                    }

                    if (fondoNuevo.equals("fondo311") || fondoNuevo.equals("fondo314") || fondoNuevo.equals("fondo317") || fondoNuevo.equals("fondo320") || fondoNuevo.equals("fondo323") || fondoNuevo.equals("fondo326") || fondoNuevo.equals("fondo329") || fondoNuevo.equals("fondo332") || fondoNuevo.equals("fondo335") || fondoNuevo.equals("fondo338") || fondoNuevo.equals("fondo350") || fondoNuevo.equals("fondo362") || fondoNuevo.equals("fondo365") || fondoNuevo.equals("fondo371") || fondoNuevo.equals("fondo374")) {
                        fondoDefinitivo = "fondo374";
                        imgNube.setImageResource(R.drawable.d);
                    }
                    if (fondoNuevo.equals("fondo176") || fondoNuevo.equals("fondo179") || fondoNuevo.equals("fondo182") || fondoNuevo.equals("fondo185") || fondoNuevo.equals("fondo200") || fondoNuevo.equals("fondo227") || fondoNuevo.equals("fondo260") || fondoNuevo.equals("fondo263") || fondoNuevo.equals("fondo266") || fondoNuevo.equals("fondo281") || fondoNuevo.equals("fondo284") || fondoNuevo.equals("fondo293") || fondoNuevo.equals("fondo296") || fondoNuevo.equals("fondo299") || fondoNuevo.equals("fondo302") || fondoNuevo.equals("fondo305") || fondoNuevo.equals("fondo353") || fondoNuevo.equals("fondo356") || fondoNuevo.equals("fondo368")) {
                        fondoDefinitivo = "fondo353";
                        imgNube.setImageResource(R.drawable.c);
                    }
                    if (fondoNuevo.equals("fondo119") || fondoNuevo.equals("fondo143") || fondoNuevo.equals("fondo230") || fondoNuevo.equals("fondo248")) {
                        fondoDefinitivo = "fondo119";
                        imgNube.setImageResource(R.drawable.g);
                    }
                    if (fondoNuevo.equals("fondo117") || fondoNuevo.equals("fondo116") || fondoNuevo.equals("fondo122")) {
                        fondoDefinitivo = "fondo116";
                        imgNube.setImageResource(R.drawable.e);
                    }
                    if (fondoNuevo.equals("fondo113")) {
                        fondoDefinitivo = "fondo113";
                        // Clears the overlay image for this code, so only the background shows.
                        imgNube.setImageBitmap(null);
                    }
                    // The background is looked up by the group's shared name, so only one drawable
                    // per group is needed.
                    int resID = getResources().getIdentifier(fondoDefinitivo, "drawable", getPackageName());
                    FrameLayout fondo = (FrameLayout) findViewById(R.id.fondo);
                    fondo.setBackgroundResource(resID);
                    TextView txtClima = (TextView) findViewById(R.id.clima);
                    txtClima.setTypeface(font);
                    txtClima.setShadowLayer(2, 0, 0, Color.BLACK);
                    // The description uses the ungrouped name, so each code needs its own string
                    // resource, such as "fondo296".
                    txtClima.setText(getResources().getString(getResources().getIdentifier(fondoNuevo, "string", getPackageName())));

                    TextView txtFechaHora = (TextView) findViewById(R.id.textView1);
                    txtFechaHora.setTypeface(font);
                    txtFechaHora.setShadowLayer(2, 0, 0, Color.BLACK);
                    //Fecha actual
                    Date fechaDate = new Date();
                    // The date shown is the device's current date in day/month/year form, not a
                    // date taken from the response.
                    formateador = new SimpleDateFormat("dd/MM/yyyy");
                    String fecha = formateador.format(fechaDate);

                    txtFechaHora.setText(fecha);
                }

            } catch (JSONException e) {
                // JSON errors after parsing are only logged; no dialog is shown and the method
                // returns normally.
                e.printStackTrace();
            }

        }
		Log.i("json ", " salio ");
	}

    @SuppressLint("SetJavaScriptEnabled")
    public void cargarPublicidad(){
        Log.i("publicidad ", " entro ");
        WebView myWebView = (WebView) findViewById(R.id.webView1);
        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        myWebView.loadUrl("file:///android_asset/publi.html");
        Log.i("publicidad ", " salio ");
    }

    /**
     * Shows the same no-internet alert as actualizarDatos when Detector reports no connection;
     * when connected it does nothing.
     */
    public void detectarConexion(){ //Funcion para detectar conexion a internet
        Boolean conexion=false; //Variable que se usara para guardar el resultado de la conexion (true/false)
        Detector objDetector = new Detector(getApplicationContext());//Llamada a la clase Detector
        conexion=objDetector.estasConectado();//Llamada al metodo de estasConectado() el cual guardara el result en "conexion"
        if(conexion==false)//Estructura if para validar el resultado obtenido al detectar la conexion(true/false)
        {
            MostrarAlerta(MainActivity.this, getResources().getString(R.string.noInternet),getResources().getString(R.string.vuelve), true);
        }
    }

    //Metodo para mandar llamar el AlertDialog que mostrara un Mensaje de alerta personalizado
    protected void MostrarAlerta(Context contexto, String titulo, String mensaje,boolean estado){
        // The dialog needs an activity context to be shown; the OK button finishes this activity,
        // so each error path that calls this ends the screen once the dialog is dismissed.
        final AlertDialog alerta = new AlertDialog.Builder(contexto).create();
        alerta.setTitle(titulo);
        alerta.setMessage(mensaje);

        alerta.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }//void
        });
        alerta.show();
    }


	/**
	 * Returns the response body, or "" if executing or reading the request throws. The request
	 * runs on its own thread, as the platform refuses network on the main thread, and the calling
	 * thread waits for it.
	 */
	public static String requestGET(String url) {
        Log.i("get ", " entro ");
		String respStr = "";
		
		// Create a new HttpClient and Get request
		HttpClient httpClient = new DefaultHttpClient();
		// The client and request are captured by the Callable below and run on the worker thread.
		HttpGet get = new HttpGet(url);
		
		// Execute HTTP Get Request
		
		get.setHeader("content-type", "application/json");
		// Any exception from execute or from reading the entity is wrapped by FutureTask and
		// thrown again from get() below.
		FutureTask<String> tarea = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				HttpResponse resp = httpClient.execute(get);
				return EntityUtils.toString(resp.getEntity());
			}
		});
		// Starts a new thread for each call; nothing else waits on it apart from the get() that
		// follows.
		new Thread(tarea).start();
		try {
			// Blocks the calling thread until the worker finishes; on any exception respStr keeps
			// its initial "".
			respStr = tarea.get();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after both success and failure, because the catch above handles every exception, so
		// connections are released on every path.
		httpClient.getConnectionManager().shutdown();
        Log.i("get ", respStr);
        Log.i("get ", " salio ");
		return respStr;
	}


	/**
	 * The public void (View) signature is the form a layout onClick attribute calls. Unlike the
	 * no-argument callers of irConfig, this path does not finish the activity.
	 */
	public void irConfig(View v) {
		Intent intentConfig = new Intent(this, ConfigActivity.class);
        MainActivity.this.startActivity(intentConfig);
        Log.i("Content ", " irConfig view ");
	}

    @SuppressLint("SimpleDateFormat")
    public String strToDayOfWeek(String strFecha){
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
        Date fecha = null;
        try {
            fecha = formatoDelTexto.parse(strFecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat dia = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String dayOfWeek = dia.format(fecha);
        return dayOfWeek;
    }

    /**
     * Uses the same disjoint code groups as the background choice in actualizarDatos and returns
     * "ch" plus the group's shared code; "302" gives "ch353". A code outside every group returns
     * null.
     */
    public String definirIcono(String codigo){
        String icono = null;

        if (codigo.equals("377") || codigo.equals("308") || codigo.equals("359") || codigo.equals("386") || codigo.equals("389") || codigo.equals("392") || codigo.equals("395")) {
            icono = "ch395";
        }

        if (codigo.equals("311") || codigo.equals("314") || codigo.equals("317") || codigo.equals("320") || codigo.equals("323") || codigo.equals("326") || codigo.equals("329") || codigo.equals("332") || codigo.equals("335") || codigo.equals("338") || codigo.equals("350") || codigo.equals("362") || codigo.equals("365") || codigo.equals("371") || codigo.equals("374")) {
            icono = "ch374";
        }
        if (codigo.equals("176") || codigo.equals("179") || codigo.equals("182") || codigo.equals("185") || codigo.equals("200") || codigo.equals("227") || codigo.equals("260") || codigo.equals("263") || codigo.equals("266") || codigo.equals("281") || codigo.equals("284") || codigo.equals("293") || codigo.equals("296") || codigo.equals("299") || codigo.equals("302") || codigo.equals("305") || codigo.equals("353") || codigo.equals("356") || codigo.equals("368")) {
            icono = "ch353";
        }
        if (codigo.equals("119") || codigo.equals("143") || codigo.equals("230") || codigo.equals("248")) {
            icono = "ch119";
        }
        if (codigo.equals("117") || codigo.equals("116") || codigo.equals("122")) {
            icono = "ch116";
        }
        if (codigo.equals("113")) {
            icono = "ch113";
        }
        return icono;
    }

	/**
	 * Called by every entry point when primeraVez is true, each time followed by finish(); from
	 * the settings menu item it runs alone.
	 */
	public void irConfig() {
		Intent intentConfig = new Intent(this, ConfigActivity.class);
        MainActivity.this.startActivity(intentConfig);
        Log.i("Content ", " irConfig ");
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// Returning true makes the inflated menu show.
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // Refreshes the same way as onCreate, without the confirmation toast that actualizarVista
        // shows.
        case R.id.item1:
        	if(primeraVez()){
    			irConfig();
    			finish();
    		} else {
                actualizarDatos();
    		}
            return true;

        case R.id.item2:
            // Opens settings without finishing, so this activity stays on the back stack and
            // onRestart refreshes it when the user comes back.
            irConfig();

            return true;

        default:
            // Every other item is also reported as handled, so no default menu handling runs.
            return true;
        }
    }

    /**
     * Layout click version of the refresh: the same first-run check, then a toast once
     * actualizarDatos returns.
     */
    public void actualizarVista(View v){
    	if(primeraVez()){
			irConfig();
			finish();
		} else {
            actualizarDatos();
            Toast.makeText(getBaseContext(), R.string.datosAct, Toast.LENGTH_SHORT).show();
		}
    }

    /**
     * Same as the View version, for callers that have no view to pass.
     */
    public void actualizarVista(){
    	if(primeraVez()){
			irConfig();
			finish();
		} else {
            actualizarDatos();
            Toast.makeText(getBaseContext(), R.string.datosAct, Toast.LENGTH_SHORT).show();
		}
    }

    /**
     * True when "ciudad" is missing or empty; any non-empty value, even one made only of spaces,
     * counts as configured.
     */
    public boolean primeraVez(){
    	SharedPreferences prefe = getSharedPreferences("datos", Context.MODE_PRIVATE);
        String ciudad = prefe.getString("ciudad", "");
        if(ciudad.equals(""))
        	return true;
        else
        	return false;
    }

}
