/*
 * Drives the alarm through Pantalla: keypad entry, the sensitivity bar, arming and disarming, the
 * alarm sound and the silent-mode switch. Each test gets a fresh Pantalla from abre and acts only
 * through clicks and synthetic accelerometer readings. It then checks views, the "alarma"
 * preferences, toasts, started activities and the service's foreground notification.
 */
package com.tortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmaTest {
	Pantalla p;

	@Before
	public void abre() {
		// Registers the alarm sound resource with the shadow media player, lasting 1000 ms with no
		// preparation delay, so the service can load and play it under Robolectric.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.tortalix/" + R.raw.alarma),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		p = new Pantalla();
	}

	String texto(int id) {
		return ((TextView) p.actividad().findViewById(id)).getText().toString();
	}

	@Test
	public void elTecladoLlenaLasCasillasYGuardaElCodigo() {
		p.teclea("1234");
		assertEquals(R.drawable.numero1, p.imagen(R.id.imageView1));
		assertEquals(R.drawable.numero4, p.imagen(R.id.imageView4));
		assertEquals("1234", p.prefs().getString("codigo", null));

		// Once the four boxes are full, a fifth digit is ignored: the fourth box and the stored
		// code keep their values.
		p.teclea("5");
		assertEquals(R.drawable.numero4, p.imagen(R.id.imageView4));
		assertEquals("1234", p.prefs().getString("codigo", null));

		// button3 clears the boxes, so the next digit, 0 here, lands in the first box again.
		p.pulsa(R.id.button3);
		assertEquals(R.drawable.nonumero, p.imagen(R.id.imageView1));
		p.teclea("0");
		assertEquals(R.drawable.numero0, p.imagen(R.id.imageView1));
	}

	@Test
	public void laBarraGuardaElPicoYLaEtiquetaSigueLasBandas() {
		float[] picos = {1.5f, 3.5f, 7.5f, 12.5f, 17.5f};
		int[] etiquetas = {R.string.muy_alta, R.string.alta, R.string.media, R.string.baja, R.string.muy_baja};
		// Each reading sets the bar to its whole part. For example, 7.5 gives 7 and the label
		// media. The five values step through the five bands from muy_alta to muy_baja.
		for (int i = 0; i < picos.length; i++) {
			p.mueve(picos[i]);
			assertEquals((int) picos[i], p.barra().getProgress());
			assertEquals(p.actividad().getString(etiquetas[i]), texto(R.id.textView1));
		}
		// The bar keeps the highest reading seen. 4.5 after 17.5 leaves it at 17 until
		// imageButton1 resets it to 0.
		p.mueve(4.5f);
		assertEquals(17, p.barra().getProgress());

		p.pulsa(R.id.imageButton1);
		assertEquals(0, p.barra().getProgress());
		p.mueve(4.5f);
		assertEquals(4, p.barra().getProgress());
	}

	@Test
	public void armarPideUnCodigoYDejaUnaNotificacion() {
		p.pulsa(R.id.imageButton2);
		assertEquals(p.actividad().getString(R.string.introduce_clave), ShadowToast.getTextOfLatestToast());
		assertFalse(p.prefs().getBoolean("activa", false));

		p.arma(5);
		assertEquals(R.drawable.armado, p.imagen(R.id.imageButton2));
		assertTrue(p.prefs().getBoolean("activa", false));
		assertEquals(5f, p.servicio.aceleracionSeleccionada, 0f);
		assertEquals(1, shadowOf(p.servicio).getLastForegroundNotificationId());
		// Tapping the notification must open the configuration screen.
		Intent abre = shadowOf(shadowOf(p.servicio).getLastForegroundNotification().contentIntent).getSavedIntent();
		assertEquals(ConfiguracionActivity.class.getName(), abre.getComponent().getClassName());
	}

	@Test
	public void unMovimientoPorEncimaDelUmbralSuenaUnaVezHastaDesarmar() throws Exception {
		p.arma(5);
		// With the threshold at 5, a reading of 4 starts nothing. A reading of 6 starts the
		// looping sound and relaunches the screen with FLAG_ACTIVITY_NEW_TASK.
		p.mueve(4f);
		assertNull(shadowOf(p.app).getNextStartedActivity());

		p.mueve(6f);
		assertTrue(p.servicio.reproSonido.isPlaying());
		assertTrue(p.servicio.reproSonido.isLooping());
		Intent vuelta = shadowOf(p.app).getNextStartedActivity();
		assertEquals(ConfiguracionActivity.class.getName(), vuelta.getComponent().getClassName());
		assertTrue((vuelta.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		AudioManager audio = p.app.getSystemService(AudioManager.class);
		// While the alarm rings, music volume turned down to 0 must be back at its maximum after
		// 2.5 s.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		Thread.sleep(2500);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		android.media.MediaPlayer sonando = p.servicio.reproSonido;
		// A further reading while ringing neither replaces the player nor starts the screen again.
		p.mueve(9f);
		assertSame(sonando, p.servicio.reproSonido);
		assertNull(shadowOf(p.app).getNextStartedActivity());

		p.teclea("9999");
		p.pulsa(R.id.imageButton2);
		assertEquals(p.actividad().getString(R.string.codigo_erroneo), ShadowToast.getTextOfLatestToast());
		assertTrue(sonando.isPlaying());

		// The wrong code 9999 still fills the boxes, and further digits would be ignored, so the
		// boxes are cleared before typing 1234.
		p.pulsa(R.id.button3);
		p.teclea("1234");
		p.pulsa(R.id.imageButton2);
		assertFalse(sonando.isPlaying());
		assertEquals(R.drawable.desarmado, p.imagen(R.id.imageButton2));
		assertNull(shadowOf(p.servicio).getLastForegroundNotification());
	}

	@Test
	public void cerrarLaPantallaMientrasSuenaSueltaElVolumen() throws Exception {
		p.arma(5);
		p.mueve(6f);
		// Destroying the screen mid-alarm stops the sound, and a volume of 0 is left untouched
		// after the same wait.
		p.pantalla.pause().stop().destroy();
		assertFalse(p.servicio.reproSonido.isPlaying());
		AudioManager audio = p.app.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		Thread.sleep(2500);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void unaBarraACeroNuncaDispara() {
		// A bar at 0 never triggers, even with a reading of 19: no player is created and no
		// activity is started.
		p.arma(0);
		p.mueve(19f);
		assertNull(p.servicio.reproSonido);
		assertNull(shadowOf(p.app).getNextStartedActivity());
	}

	@Test
	public void elModoSilenciosoPideCorreoYNoCambiaArmado() {
		p.pulsa(R.id.imageButton3);
		assertEquals(R.drawable.sonoro, p.imagen(R.id.imageButton3));
		assertEquals(p.actividad().getString(R.string.sonoro), texto(R.id.textView4));
		assertEquals("Dirección de correo no configurada", ShadowToast.getTextOfLatestToast());

		// Once armed, pressing the switch shows the aviso toast and the mode stays sonoro.
		p.arma(5);
		p.pulsa(R.id.imageButton3);
		assertEquals(p.actividad().getString(R.string.aviso), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.sonoro, p.imagen(R.id.imageButton3));
	}
}
