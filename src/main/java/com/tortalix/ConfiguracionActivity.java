package com.tortalix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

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
		super.onDestroy();
	}
}
