/*
 * Runs a motion alarm as a bound service that takes over the controls of the screen held in
 * ACTIVIDAD. iniciarServicio posts ejecutarTarea to that screen's UI thread. It resets the stored
 * code, wires the keypad, arm, mode and reset buttons, and registers an accelerometer listener.
 * Keypad presses go through dibujaNumero, which writes a four-digit code into the "alarma"
 * preferences, and the arm button checks that code to arm or disarm. While armed, a reading above
 * the chosen threshold either loops a sound while another thread keeps the volume high, or mails
 * location fixes to the configured address; cancelaTarea and cancela stop what the trigger
 * started.
 */
package com.tortalix;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class TortalixService extends Service
{
	
	 /**
	  * Static link to the screen this service drives. It must be set before onCreate runs, and the
	  * screen clears it when it is destroyed.
	  */
	 public static Activity ACTIVIDAD;
	 
	 /**
	  * Must be called with a screen that holds every view ejecutarTarea looks up, and before the
	  * service is created, because onCreate uses ACTIVIDAD at once.
	  */
	 public static void establecerActividadPrincipal(Activity actividad)
	 {
		 TortalixService.ACTIVIDAD = actividad;		
	 }
	
	 /**
	  * Highest reading in squared g since the service started or the reset button was last
	  * pressed; only the sensor listener raises it, and the bar shows it.
	  */
	 float aceleracionMaxima=0f;
	  
	 /**
	  * Set once when the service object is built, and used as the timestamp of every arm
	  * notification.
	  */
	 long hora = System.currentTimeMillis();
	 /**
	  * True between arming and disarming; while true the sound/silent mode button refuses to
	  * change.
	  */
	 boolean encendido = false;
	 /**
	  * Trigger threshold in squared g, copied from the bar at arming; while it is zero the alarm
	  * can never trigger.
	  */
	 float aceleracionSeleccionada = 0f;
	 SeekBar barraSensibilidad;
	 TextView textoSensibilidad,textoModo;
	 Vibrator vibrador;
	 /**
	  * volatile because subeVolumen reads it in a loop on its own thread while other code writes
	  * it; while true it also blocks a second trigger.
	  */
	 volatile boolean alarmaActiva=false;
	 AudioManager volumeControl;
	 ImageView digito1,digito2,digito3,digito4;
	 /**
	  * Count of keypad digits entered so far, from 0 to 4; presses beyond four are ignored until a
	  * clear.
	  */
	 int digitos=0;
	 String digitoPulsado="";
	 /**
	  * Digits of the code being typed; "N" marks an unfilled slot, and "NNNN" in preferences means
	  * no code has been set.
	  */
	 String[] codigoValido={"N","N","N","N"};
	 SensorManager sm;
	 Sensor sensor;
	 SensorEventListener listener;
	 MediaPlayer reproSonido;
	 SharedPreferences sprefs;
	 Location localizacion;
	 LocationListener localizacionListener;
	 LocationManager localizacionManager;
	 GMailSender sender;
	 /**
	  * Minimum minutes between location updates in silent mode, read when switching to silent; the
	  * default 0 asks for updates as often as the provider gives them.
	  */
	 long minutos;
	 String correo, pass;
	 boolean gps_ok =false, net_ok=false;
	 boolean sonoro=true;  //true sonoro, false silencioso
	 Button boton0,boton1,boton2,boton3,boton4,boton5,boton6,boton7,boton8,boton9,botonX;
	 ImageButton resetea;
	 ImageButton botonEncendido, botonSonoro, modo;
	 // Gestión del servicio
	 
	 
	private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns the same binder each time, so a client in this process reaches this instance
        // through getService.
        return mBinder;
    }
	
	 @Override
	public void onCreate()
	{		
		super.onCreate();
		iniciarServicio();	
	}
	 
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		// The check covers the case where no accelerometer was found or setup failed, leaving
		// these null.
		if (sm!=null && listener!=null && sensor!=null)	sm.unregisterListener(listener, sensor);		
		
	}

	
	 public class LocalBinder extends Binder
	 { 
		 TortalixService getService()
		 {
	         return TortalixService.this; 
	     }
	 }
	 
	 public void iniciarServicio ()
	 {
		 try
		{
			// If ACTIVIDAD is null, the NullPointerException from runOnUiThread is caught here;
			// failures inside the posted Runnable happen later on the UI thread and are not
			// caught.
			ejecutarTarea();
		} catch (Exception e)
		{			
			e.printStackTrace();
		}
		 
	 }
	 
public void finalizarServicio()
{
	try {
		// Used when the device has no accelerometer; since no sound, vibration or location has
		// started then, this mainly drops the foreground state.
		cancelaTarea();
	} catch (Exception e) {
	
		e.printStackTrace();
	}
}

private void ejecutarTarea() {
	// All view lookups and listener wiring must run on the screen's UI thread.
	ACTIVIDAD.runOnUiThread(new Runnable() {
		
		@Override
		public void run() {

			
			// Every start forgets the stored code and the armed flag, so a new code has to be
			// typed before arming.
			sprefs=getSharedPreferences("alarma", MODE_PRIVATE);
			SharedPreferences.Editor editor = sprefs.edit();
			editor.putString("codigo","NNNN");
			editor.putBoolean("activa", false);
			editor.commit();
			
			digito1=(ImageView)ACTIVIDAD.findViewById(R.id.imageView1);
			digito2=(ImageView)ACTIVIDAD.findViewById(R.id.imageView2);
			digito3=(ImageView)ACTIVIDAD.findViewById(R.id.imageView3);
			digito4=(ImageView)ACTIVIDAD.findViewById(R.id.imageView4);
		    barraSensibilidad=(SeekBar)ACTIVIDAD.findViewById(R.id.seekBar1);
		    
			Bundle extras=ACTIVIDAD.getIntent().getExtras();
			if (extras!=null) {
				// getInt returns 0 when the extras lack "sensibilidad".
				barraSensibilidad.setProgress(extras.getInt("sensibilidad"));
			}
			
			volumeControl=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Music volume is raised to the maximum at start, without showing any volume UI.
			volumeControl.setStreamVolume(AudioManager.STREAM_MUSIC,volumeControl.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);
				   
			boton0=(Button)ACTIVIDAD.findViewById(R.id.button2);
		    boton1=(Button)ACTIVIDAD.findViewById(R.id.Button01);
		    boton2=(Button)ACTIVIDAD.findViewById(R.id.Button02);
		    boton3=(Button)ACTIVIDAD.findViewById(R.id.Button03);
		    boton4=(Button)ACTIVIDAD.findViewById(R.id.Button04);
		    boton5=(Button)ACTIVIDAD.findViewById(R.id.Button05);
		    boton6=(Button)ACTIVIDAD.findViewById(R.id.Button06);
		    boton7=(Button)ACTIVIDAD.findViewById(R.id.Button07);
		    boton8=(Button)ACTIVIDAD.findViewById(R.id.Button08);
		    boton9=(Button)ACTIVIDAD.findViewById(R.id.Button09);
		    // This button clears the typed digits through dibujaNumero(nonumero) instead of
		    // entering one.
		    botonX=(Button)ACTIVIDAD.findViewById(R.id.button3);
		    resetea=(ImageButton)ACTIVIDAD.findViewById(R.id.imageButton1);
		    
		   boton0.setOnClickListener(buttonListener);
		   boton1.setOnClickListener(buttonListener);
		   boton2.setOnClickListener(buttonListener);
		   boton3.setOnClickListener(buttonListener);
		   boton4.setOnClickListener(buttonListener);
		   boton5.setOnClickListener(buttonListener);
		   boton6.setOnClickListener(buttonListener);
		   boton7.setOnClickListener(buttonListener);
		   boton8.setOnClickListener(buttonListener);
		   boton9.setOnClickListener(buttonListener);
		   botonX.setOnClickListener(buttonListener);
		   resetea.setOnClickListener(buttonListener);
				
	

			textoSensibilidad=(TextView)ACTIVIDAD.findViewById(R.id.textView1); // aviso de sensibilidad    	
	    	textoModo=(TextView)ACTIVIDAD.findViewById(R.id.textView4);
	    	barraSensibilidad=(SeekBar)ACTIVIDAD.findViewById(R.id.seekBar1);

	    	// The bar covers 0 to 20 squared g, matching the sensitivity bands in the sensor
	    	// listener.
	    	barraSensibilidad.setMax(20);

	    	vibrador=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

	    	
	    	// Botón encendido
	    	
	    	
	    	botonEncendido=(ImageButton)ACTIVIDAD.findViewById(R.id.imageButton2);
	    	botonEncendido.setOnClickListener(new OnClickListener() {

	    		@Override
	    		public void onClick(View v)
	    		{

	    			// Armed branch: disarms only when the code typed after arming matches the one
	    			// set before it.
	    			if (sprefs.getBoolean("activa", false)) {  // Si el switch está encendido
	    				
	    				// The different defaults make the check fail when either key is missing.
	    				// digitos==4 needs a full entry since arming, because arming clears the
	    				// digits; e.g. with code "1234", typing 1,2,3,4 while armed stores
	    				// codigoValidar "1234" and a press here disarms.
	    				if (sprefs.getString("codigo", "SSSS").equals(sprefs.getString("codigoValidar","NNNN")) && digitos==4) {
	    					

	    					encendido=false;
	    					alarmaActiva=false;
	    					botonEncendido.setImageResource(R.drawable.desarmado);	
	    					
	    					SharedPreferences.Editor editor = sprefs.edit();
	    					
	    					editor.putString("codigo","NNNN");
	    					editor.putBoolean("activa", false);
	    					editor.putBoolean("alarmaActiva", false);
	    					editor.putBoolean("alarmaSonando", false);
	    					editor.commit();
	    					
	    					dibujaNumero(R.drawable.nonumero);
	    					// Stops sound, location mails and the foreground notification started
	    					// by arming or a trigger.
	    					cancelaTarea();

	    				}
	    				else {
	    					Toast.makeText(ACTIVIDAD.getApplicationContext(), ACTIVIDAD.getString(R.string.codigo_erroneo), Toast.LENGTH_LONG).show();
	    				}

	    			}

	    			else {

	    				// Disarmed branch: arming needs a code, set by typing four digits while
	    				// disarmed.
	    				if (!sprefs.getString("codigo", "NNNN").equals("NNNN")) { // ha introducido contraseña
	    					
	    					

	    					botonEncendido.setImageResource(R.drawable.armado);
	    					encendido=true;
	    					// Clears the digit display and resets digitos, so the disarm code must
	    					// be typed from the first slot.
	    					dibujaNumero(R.drawable.nonumero);
	    					
	    					SharedPreferences.Editor editor = sprefs.edit();
	    					
	    					editor.putBoolean("activa", true);
	    					editor.commit();

	    					// The bar may hold the peak set by the sensor listener rather than a
	    					// value the user dragged; e.g. after a recorded peak of 6, arming uses
	    					// threshold 6.
	    					aceleracionSeleccionada=barraSensibilidad.getProgress();
	    					
	    					// Mostrar notificación de que el servicio está encendido

	    					// the intent that is started when the notification is clicked
	    					Intent notIntent = new Intent(getApplicationContext(), ConfiguracionActivity.class);
	    					
	    					editor.putBoolean("alarmaActiva", true);
	    					editor.putBoolean("alarmaSonando", false);
	    					editor.commit();

	    					

	    					// Tapping the notification opens ConfiguracionActivity.
	    					PendingIntent contIntent = PendingIntent.getActivity(getApplicationContext(), 0, notIntent, 0);

	    					Notification notif = new Notification(R.drawable.ic_launcher, "Alarma tortalix", hora);
	    					
	    					notif.setLatestEventInfo(getApplicationContext(), (ACTIVIDAD.getString(R.string.alarma_tortalix)),
	    							ACTIVIDAD.getString(R.string.alarma_encendida), contIntent);
	    					
	    					notif.flags |= Notification.FLAG_AUTO_CANCEL;
	    					
	    					// Keeps the service in the foreground with notification id 1 while
	    					// armed; cancelaTarea removes it.
	    					startForeground(1, notif);

	    				}
	    				else { // si no introdujo contraseña..
	    					Toast.makeText(ACTIVIDAD.getApplicationContext(), ACTIVIDAD.getString(R.string.introduce_clave), Toast.LENGTH_LONG).show();
	    				}

	    			}
	    			// fin if encendido

	    		}
	    	});
	    	

	    	botonSonoro=(ImageButton)ACTIVIDAD.findViewById(R.id.imageButton3);
	    	botonSonoro.setOnClickListener(buttonListener);

	    	// Comprobamos si existe acelerómetro
	    	
	    	
			sm=(SensorManager) getSystemService(SENSOR_SERVICE);
	    	List<Sensor> sensores=sm.getSensorList(Sensor.TYPE_ACCELEROMETER);


	    	// Without an accelerometer the service shows a toast and stops; no listener is
	    	// registered, so arming can never lead to a trigger.
	    	if (sensores.size()<=0){  // si no existe sensor
	    		Toast.makeText(ACTIVIDAD, ACTIVIDAD.getString(R.string.acelerometro_off), Toast.LENGTH_LONG).show();
	    		finalizarServicio();
	    	} 
	    	else {
	    		// Uses the first accelerometer reported.
	    		sensor=sensores.get(0);
				listener=new SensorEventListener() {
	    			// These persist between events, so aceleracion keeps the last reading.
	    			float x,y,z;
	    			float aceleracion=0;



	    			@Override
	    			public void onSensorChanged(SensorEvent evento)
	    			{



	    				switch (evento.sensor.getType()) {
	    				case Sensor.TYPE_ACCELEROMETER:

	    					// Valor Aceleración = (Valor recogido / 9.81)^2

	    					x=evento.values[0];
	    					y=evento.values[1];
	    					z=evento.values[2];
	    					// Squared magnitude divided by the square of standard gravity, so
	    					// the value is in g squared. A phone lying still reads about 1; a
	    					// jolt of 3 g reads about 9.
	    					aceleracion=(x*x+y*y+z*z)/(SensorManager.GRAVITY_EARTH*SensorManager.GRAVITY_EARTH);  // ya lo pasa por ^2

	    					// Only a new peak updates the bar and the label; the bar shows the
	    					// peak truncated, e.g. 7.8 shows as 7.
	    					if (aceleracion>aceleracionMaxima) {
	    						aceleracionMaxima=aceleracion;
	    						barraSensibilidad.setProgress((int) aceleracionMaxima);

    							// Bands in squared g run from very high sensitivity below 2 to
    							// very low up to 20; a peak of 20 or more leaves the label
    							// unchanged.
    							if (aceleracion<2) {                   	
    								textoSensibilidad.setText(ACTIVIDAD.getString(R.string.muy_alta));
    							}
    							else if (aceleracion>=2 && aceleracion<5) {		                        	
    								textoSensibilidad.setText(ACTIVIDAD.getString(R.string.alta));
    							}
    							else if (aceleracion>=5 && aceleracion<10) {		                        	
    								textoSensibilidad.setText(ACTIVIDAD.getString(R.string.media));
    							}
    							else if (aceleracion>=10 && aceleracion<15) {		                        	
    								textoSensibilidad.setText(ACTIVIDAD.getString(R.string.baja));
    							}
    							else if (aceleracion>=15 && aceleracion<20) {		                        	
    								textoSensibilidad.setText(ACTIVIDAD.getString(R.string.muy_baja));
    							}
	    						

	    					}

	    					default:
	    						break;

	    				}

	    				// Fires once per arming: e.g. with threshold 4, any reading above 4
	    				// squared g, about 2 g in total, triggers, and alarmaActiva then blocks
	    				// repeats until something sets it back to false.
	    				if (aceleracionSeleccionada>0 && aceleracion>aceleracionSeleccionada && sprefs.getBoolean("activa", false) && !alarmaActiva){

	    					alarmaActiva=true; 

	    					if (sonoro) {
	    						// A new looping player is created on every trigger; the previous
	    						// one, already stopped by disarming, is released.
	    						if (reproSonido!=null) reproSonido.release();
	    						reproSonido=MediaPlayer.create(ACTIVIDAD, R.raw.alarma); // Activa la alarma o manda mensaje
		    					reproSonido.setLooping(true);
		    					reproSonido.start();

		    					Intent dialogIntent = new Intent(getBaseContext(), ConfiguracionActivity.class);					

		    					// Needed because the activity is started from the application
		    					// context, not from an activity.
		    					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		    					SharedPreferences.Editor editor = sprefs.edit();
		    					editor.putBoolean("alarmaActiva", true);
		    					editor.putBoolean("alarmaSonando", true);
		    					editor.commit();

		    					
		    					// Saltamos a la activity
		    					
		    					getApplication().startActivity(dialogIntent);

		    					// subeVolumen loops until alarmaActiva turns false, so it must run
		    					// off the UI thread.
		    					new Thread(new Runnable() {
									
									@Override
									public void run() {
										subeVolumen();										
									}
								}).start();
	    					}
	    					
	    					else { // Mando mensajes

	    						// Silent branch: no sound plays, and the position is mailed to the
	    						// configured address instead.
	    						localizacionManager = (LocationManager) ACTIVIDAD.getSystemService(LOCATION_SERVICE);

	    						try
	    						{
	    							// If this check throws, the flag keeps its previous value.
	    							gps_ok =localizacionManager.isProviderEnabled(LocationManager.GPS_PROVIDER);	    							
	    						}
	    						catch (Exception e) {
	    						}
	    						try
	    						{
	    							net_ok=localizacionManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);	    							
	    						} catch(Exception ex){
	    							ex.printStackTrace();
	    						}



	    						// Mandar mensajes

	    						sender = new GMailSender(correo,pass);
	    						
	    						
	    						// Created on each trigger and kept in a field so cancelaTarea can
	    						// remove it.
	    						localizacionListener = new LocationListener() {

	    							@Override
	    							public void onLocationChanged(Location location)
	    							{
	    								// Fixes arrive on the main thread, where Android refuses network
	    								// access, so each mail is sent from its own thread. The strings
	    								// come from the service, as the screen may be closed by then.
	    								new Thread(new Runnable() {

	    									@Override
	    									public void run() {
	    										try {
	    											// Each fix is sent from and to the same configured
	    											// address; a failed send is only printed.
	    											sender.sendMail(getString(R.string.ubicacion_movil),
	    													getString(R.string.localizacion)+" "+location.getProvider()+": "+getString(R.string.latitud)+": "+
	    															location.getLatitude()+" "+getString(R.string.longitud)+": "+location.getLongitude(), correo, correo);


	    										} catch (Exception e)
	    										{
	    											e.printStackTrace();
	    										}																		
	    									}
	    								}).start();

	    							}

	    							@Override
	    							public void onProviderDisabled(String provider)
	    							{
	    							}

	    							@Override
	    							public void onProviderEnabled(String provider)
	    							{
	    							}

	    							@Override
	    							public void onStatusChanged(String provider, int status, Bundle extras)
	    							{
	    							}

	    						};

	    						// Both providers may share this listener, so fixes from either one
	    						// send mail; with neither enabled no mail is sent. minutos is a
	    						// long, so e.g. 5 minutes gives 300000 ms.
	    						if (gps_ok)
	    						{              						
	    							localizacionManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minutos*60*1000, 0, localizacionListener);	    							
	    						}

	    						if (net_ok)
	    						{	                            												
	    							localizacionManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minutos*60*1000, 0, localizacionListener);	    							
	    						}    							

	    					}	    					
	    				}
	    			}


	    			@Override
	    			public void onAccuracyChanged(Sensor eventSensor, int accuracy) {                   
	    			}
	    		};
	    		// Readings arrive at the SENSOR_DELAY_NORMAL rate until cancela or onDestroy
	    		// unregisters the listener.
	    		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL); 
	    	}
	    	

			
		}
	});
}


/**
 * Unlike cancelaTarea, this also unregisters the accelerometer listener. It also ends the volume
 * thread, since the sound it keeps loud is stopped here.
 */
public void cancela() {
	
	// Setting this first lets the subeVolumen loop exit at its next check.
	alarmaActiva=false;
	// After this no readings reach the listener, so no further trigger can happen.
	if (sm!=null) sm.unregisterListener(listener, sensor);
	if (reproSonido!=null) reproSonido.stop();
	if (vibrador!=null) vibrador.cancel();	
}
	 
/**
 * Stops what a trigger started and drops the foreground notification, but leaves the accelerometer
 * listener and alarmaActiva as they are.
 */
public void cancelaTarea() {

	
	if (reproSonido!=null) reproSonido.stop();
	if (vibrador!=null) vibrador.cancel();
	// localizacionManager is only set by a silent trigger, so this runs only after one.
	if (localizacionManager!=null) localizacionManager.removeUpdates(localizacionListener);
	
	stopForeground(true);

} 

/**
 * Shared by the keypad, clear, mode and reset buttons; each digit button sets digitoPulsado before
 * calling dibujaNumero, which stores it in the next slot.
 */
private OnClickListener buttonListener = new OnClickListener() {
	
	public void onClick(View v) 	{
		
		switch (v.getId())
		{
		case R.id.Button01:
			digitoPulsado="1";
			dibujaNumero(R.drawable.numero1);
			break;
		case R.id.Button02:
			digitoPulsado="2";
			dibujaNumero(R.drawable.numero2);
			break;
		case R.id.Button03:
			digitoPulsado="3";
			dibujaNumero(R.drawable.numero3);
			break;
		case R.id.Button04:
			digitoPulsado="4";
			dibujaNumero(R.drawable.numero4);
			break;
		case R.id.Button05:
			digitoPulsado="5";
			dibujaNumero(R.drawable.numero5);
			break;
		case R.id.Button06:
			digitoPulsado="6";
			dibujaNumero(R.drawable.numero6);
			break;
		case R.id.Button07:
			digitoPulsado="7";
			dibujaNumero(R.drawable.numero7);
			break;
		case R.id.Button08:
			digitoPulsado="8";
			dibujaNumero(R.drawable.numero8);
			break;
		case R.id.Button09:
			digitoPulsado="9";
			dibujaNumero(R.drawable.numero9);
			break;
		case R.id.button2:
			digitoPulsado="0";
			dibujaNumero(R.drawable.numero0);
			break;
		case R.id.button3:
			dibujaNumero(R.drawable.nonumero);
			break;
		case R.id.imageButton3:

			// The sound mode can only be changed while encendido is false. Switching to silent
			// needs an email address and password in the preferences, or it reverts to sound.
			if (sonoro && !encendido)  {

				// Cambia imagen y texto
				
				botonSonoro.setImageResource(R.drawable.silencioso);
				sonoro=false;
				textoModo.setText(ACTIVIDAD.getString(R.string.silencioso));
				
				// Rellena los valores de las preferencias
				
				SharedPreferences sprefs=getSharedPreferences("alarma", MODE_PRIVATE);
				
				correo=sprefs.getString("correo", "no definido");
				pass=sprefs.getString("pass", "no definido");
				minutos=sprefs.getLong("minutos", 0);

				// Si no ha rellenado los valores, ponerlo sonoro
				
				if (correo.equals("no definido") || pass.equals("no definido")) {
					
					botonSonoro.setImageResource(R.drawable.sonoro);
					textoModo.setText(ACTIVIDAD.getString(R.string.sonoro));
					sonoro=true;
					Toast.makeText(ACTIVIDAD, "Dirección de correo no configurada", Toast.LENGTH_LONG).show();	
					
				}
				
				
			}

			else if (!sonoro && !encendido) {

				botonSonoro.setImageResource(R.drawable.sonoro);
				textoModo.setText(ACTIVIDAD.getString(R.string.sonoro));
				sonoro=true;				
			}

			else {
				Toast.makeText(ACTIVIDAD.getApplicationContext(), ACTIVIDAD.getString(R.string.aviso), Toast.LENGTH_LONG).show();
			}

			break;
		// Resets the recorded peak so later readings can move the bar again; until then only
		// readings above the old peak update it.
		case R.id.imageButton1:
			
	        barraSensibilidad.setProgress(0);	        	        
	        aceleracionMaxima=0;
			break;   

		}
		
	}
	 };
	 /**
	  * Either clears all four slots, or fills the next one with digitoPulsado; the fourth digit
	  * writes the joined code to "codigoValidar" while armed or to "codigo" while disarmed.
	  */
	 private void dibujaNumero(int identificador) {
			
			if (R.drawable.nonumero==identificador) { 
				
				digito1.setImageResource(identificador);
				digito2.setImageResource(identificador);
				digito3.setImageResource(identificador);
				digito4.setImageResource(identificador);
				digitos=0;
			}
			
			else {
				
				switch (digitos) {


				case 0:
					digito1.setImageResource(identificador);
					digitos++;
					codigoValido[0]=digitoPulsado;
					break;

				case 1:

					digito2.setImageResource(identificador);
					digitos++;
					codigoValido[1]=digitoPulsado;
					break;

				case 2:

					digito3.setImageResource(identificador);
					digitos++;
					codigoValido[2]=digitoPulsado;
					break;

				case 3:

					digito4.setImageResource(identificador);
					digitos++;
					codigoValido[3]=digitoPulsado;
					
					SharedPreferences sprefs=getSharedPreferences("alarma", MODE_PRIVATE);
					SharedPreferences.Editor editor = sprefs.edit();
					
					// e.g. pressing 3,0,3,0 while disarmed stores "3030" as codigo.
					if (sprefs.getBoolean("activa", false)) {
						editor.putString("codigoValidar",codigoValido[0]+codigoValido[1]+codigoValido[2]+codigoValido[3]);						
					}
					else
					{
						editor.putString("codigo",codigoValido[0]+codigoValido[1]+codigoValido[2]+codigoValido[3]);						
					}
					
					editor.commit();

					break;

						

				// A fifth press before a clear changes nothing.
				default:
					break;
				}
			}
	 }
	 /**
	  * Runs on its own thread, started after a sound trigger.
	  */
	 public void subeVolumen() {
		 
		 // Pushes music volume back to maximum every 2 seconds while the alarm is active. The
		 // thread ends when disarming or closing the screen sets alarmaActiva to false.
		 while (alarmaActiva) 
		{
			volumeControl.setStreamVolume(AudioManager.STREAM_MUSIC,volumeControl.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);
			try
			{
				// The volume is reset at most every 2 seconds, so a lowered volume can stay low
				// for up to that long.
				Thread.sleep(2000);
			} catch (Exception e)
			{				
				e.printStackTrace();
			}			
		}
		
		
	}

}
