/*
 * Builds the service without creating it, registers its binder for bindService, then sets up the
 * screen, and only after that creates the service. This order hands the screen to the service
 * before the service's onCreate runs. Tests then act through clicks, keypad digits and synthetic
 * accelerometer events. Each action is followed by draining the main looper so queued work has run
 * before any assertion.
 */
package com.tortalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** Launches the alarm screen and its service as Android joins them, and presses its views. */
class Pantalla {
	final Application app = RuntimeEnvironment.getApplication();
	final SensorManager sensores = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
	final ActivityController<ConfiguracionActivity> pantalla;
	final TortalixService servicio;

	Pantalla(boolean acelerometro, Intent intent) {
		// The accelerometer has to exist before the service is created; without it the screen
		// shows the acelerometro_off toast.
		if (acelerometro) shadowOf(sensores).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ServiceController<TortalixService> controlador = Robolectric.buildService(TortalixService.class);
		servicio = controlador.get();
		// Makes the screen's bindService connect to this exact service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, TortalixService.class), servicio.onBind(null));
		pantalla = Robolectric.buildActivity(ConfiguracionActivity.class, intent).setup();
		controlador.create();
		espera();
	}

	Pantalla() {
		this(true, null);
	}

	ConfiguracionActivity actividad() {
		return pantalla.get();
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences("alarma", Application.MODE_PRIVATE);
	}

	void pulsa(int... ids) {
		for (int id : ids) actividad().findViewById(id).performClick();
		espera();
	}

	/** Types a code on the keypad, digit by digit. */
	void teclea(String codigo) {
		// Indexed by digit value: button2 is 0, and '7' - '0' = 7 picks Button07.
		int[] teclas = {R.id.button2, R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04,
				R.id.Button05, R.id.Button06, R.id.Button07, R.id.Button08, R.id.Button09};
		for (char c : codigo.toCharArray()) pulsa(teclas[c - '0']);
	}

	SeekBar barra() {
		return (SeekBar) actividad().findViewById(R.id.seekBar1);
	}

	/** Sets the bar, types the code 1234 and arms. */
	void arma(int sensibilidad) {
		barra().setProgress(sensibilidad);
		teclea("1234");
		pulsa(R.id.imageButton2);
	}

	/** One accelerometer reading of the given size in g squared. */
	void mueve(float gCuadrado) {
		// x is chosen so that x² / g² equals the given value. For example, 4 gives x = 2 × 9.80665
		// ≈ 19.61 m/s², all on one axis.
		float x = (float) Math.sqrt(gCuadrado * (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH));
		shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(servicio.sensor).setValues(new float[] {x, 0, 0}).build());
		espera();
	}

	int imagen(int id) {
		// Returns the resource id the view's drawable was created from, for comparison with
		// R.drawable values.
		return shadowOf(((ImageView) actividad().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void espera() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
