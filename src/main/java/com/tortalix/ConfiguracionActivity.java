package com.tortalix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;

/**
 * The alarm screen and launcher. The service wires its views, so it is handed over before the
 * service is created, then bound.
 */
public class ConfiguracionActivity extends Activity
{
	TortalixService servicio;

	private final ServiceConnection conexion = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName nombre, IBinder binder)
		{
			servicio = ((TortalixService.LocalBinder) binder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName nombre)
		{
			servicio = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuracion);

		TortalixService.establecerActividadPrincipal(this);
		bindService(new Intent(this, TortalixService.class), conexion, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy()
	{
		if (servicio != null) servicio.cancela();
		unbindService(conexion);
		if (TortalixService.ACTIVIDAD == this) TortalixService.establecerActividadPrincipal(null);
		super.onDestroy();
	}

	/**
	 * The save button: stores the mail settings that silent mode reads. An empty address is
	 * removed, so silent mode stays refused; empty minutes store 0.
	 */
	public void guardaCorreo(View boton)
	{
		String correo = ((EditText) findViewById(R.id.editText1)).getText().toString().trim();
		String minutos = ((EditText) findViewById(R.id.editText3)).getText().toString();

		SharedPreferences.Editor editor = getSharedPreferences("alarma", MODE_PRIVATE).edit();
		if (correo.isEmpty()) editor.remove("correo");
		else editor.putString("correo", correo);
		editor.putString("pass", ((EditText) findViewById(R.id.editText2)).getText().toString());
		editor.putLong("minutos", minutos.isEmpty() ? 0 : Long.parseLong(minutos));
		editor.commit();
	}
}
