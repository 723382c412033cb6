/*
 * Checks the state set up at startup, the warning shown when no accelerometer exists, and the
 * release of the sensor when the screen is destroyed.
 */
package com.tortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

	@Test
	public void elArranqueLimpiaElCodigoYConectaLaPantalla() {
		// Starts with the extra sensibilidad 7. The screen must receive the bound service, the
		// stored code is reset to NNNN, activa becomes false and the bar shows 7. Music volume
		// must be at its maximum and the service must listen to the accelerometer.
		Pantalla p = new Pantalla(true, new Intent().putExtra("sensibilidad", 7));

		assertEquals(p.servicio, p.actividad().servicio);
		assertEquals("NNNN", p.prefs().getString("codigo", null));
		assertFalse(p.prefs().getBoolean("activa", true));
		assertEquals(R.drawable.nonumero, p.imagen(R.id.imageView1));
		assertEquals(R.drawable.desarmado, p.imagen(R.id.imageButton2));
		assertEquals(7, p.barra().getProgress());
		AudioManager audio = p.app.getSystemService(AudioManager.class);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(shadowOf(p.sensores).hasListener(p.servicio.listener));
	}

	@Test
	public void sinAcelerometroAvisa() {
		Pantalla p = new Pantalla(false, null);

		assertEquals(p.actividad().getString(R.string.acelerometro_off), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alCerrarLaPantallaSeSueltaElSensor() {
		Pantalla p = new Pantalla();

		// Destroying the screen unregisters the listener and clears the service's reference to the
		// screen.
		p.pantalla.pause().stop().destroy();

		assertFalse(shadowOf(p.sensores).hasListener(p.servicio.listener));
		assertNull(TortalixService.ACTIVIDAD);
	}
}
