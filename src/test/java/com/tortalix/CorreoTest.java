/*
 * Runs the silent alarm against a local GreenMail SMTP server. Mail settings are saved through the
 * screen, silent mode is switched on before arming, and a movement triggers location requests. A
 * simulated fix must then produce one mail with the coordinates. System properties point
 * GMailSender at the local server before the screen starts.
 */
package com.tortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import jakarta.mail.internet.MimeMessage;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class CorreoTest {
	static final String CORREO = "alarma@tortalix.test";
	GreenMail servidor;
	Pantalla p;

	@Before
	public void abre() {
		// Port 0 lets the system pick a free port, which is read back below for
		// tortalix.smtp.port.
		servidor = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		servidor.start();
		// The account logs in with secreto; the test using mala relies on that login failing.
		servidor.setUser(CORREO, CORREO, "secreto");
		System.setProperty("tortalix.smtp.host", "127.0.0.1");
		System.setProperty("tortalix.smtp.port", String.valueOf(servidor.getSmtp().getPort()));
		p = new Pantalla();
	}

	@After
	public void cierra() {
		servidor.stop();
	}

	void guarda(String correo, String pass, String minutos) {
		((EditText) p.actividad().findViewById(R.id.editText1)).setText(correo);
		((EditText) p.actividad().findViewById(R.id.editText2)).setText(pass);
		((EditText) p.actividad().findViewById(R.id.editText3)).setText(minutos);
		p.pulsa(R.id.button4);
	}

	/**
	 * Silent mode is switched on before arming, because the switch is refused while armed. A
	 * reading of 6 then exceeds the threshold of 5.
	 */
	ShadowLocationManager armaEnSilencioYMueve() {
		p.pulsa(R.id.imageButton3);
		p.arma(5);
		p.mueve(6f);
		return shadowOf(p.app.getSystemService(LocationManager.class));
	}

	/** One location fix; waits for the threads it starts, which send the mail. */
	void llega(ShadowLocationManager ubicacion, double latitud, double longitud) throws InterruptedException {
		// Threads alive before the fix are recorded so that only the new ones, which send the
		// mail, are joined, each for at most 10 s. The looper is idled first so the location
		// callback runs.
		Set<Thread> antes = Thread.getAllStackTraces().keySet();
		Location fijo = new Location(LocationManager.GPS_PROVIDER);
		fijo.setLatitude(latitud);
		fijo.setLongitude(longitud);
		ubicacion.simulateLocation(fijo);
		Pantalla.espera();
		for (Thread hilo : Thread.getAllStackTraces().keySet()) if (!antes.contains(hilo)) hilo.join(10000);
	}

	@Test
	public void sinCorreoGuardadoNoHayModoSilencioso() {
		// An empty address is removed from the preferences, so the switch stays sonoro.
		guarda("", "secreto", "");
		p.pulsa(R.id.imageButton3);
		assertEquals(R.drawable.sonoro, p.imagen(R.id.imageButton3));

		// With an address saved, the switch turns silent, and empty minutes are stored as 0.
		guarda(CORREO, "secreto", "");
		p.pulsa(R.id.imageButton3);
		assertEquals(R.drawable.silencioso, p.imagen(R.id.imageButton3));
		assertEquals(0, p.prefs().getLong("minutos", -1));
	}

	@Test
	public void laAlarmaSilenciosaMandaLaUbicacionPorCorreo() throws Exception {
		guarda(CORREO, "secreto", "5");
		shadowOf(p.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ShadowLocationManager ubicacion = armaEnSilencioYMueve();
		// Five saved minutes request updates every 5 × 60 × 1000 = 300000 ms, from GPS and from
		// the network provider enabled above.
		assertEquals(300000, ubicacion.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		assertEquals(300000, ubicacion.getLocationRequests(LocationManager.NETWORK_PROVIDER).get(0).getIntervalMillis());

		llega(ubicacion, 40.4168, -3.7038);

		MimeMessage[] correos = servidor.getReceivedMessages();
		assertEquals(1, correos.length);
		assertEquals(p.actividad().getString(R.string.ubicacion_movil), correos[0].getSubject());
		assertEquals(CORREO, correos[0].getFrom()[0].toString());
		assertEquals(CORREO, correos[0].getAllRecipients()[0].toString());
		String texto = (String) correos[0].getContent();
		// The body must name the gps provider and both coordinates.
		assertTrue(texto, texto.contains("gps") && texto.contains("40.4168") && texto.contains("-3.7038"));

		p.teclea("1234");
		p.pulsa(R.id.imageButton2);
		// Disarming removes every location listener.
		assertTrue(ubicacion.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void conLaContrasenaErroneaNoSaleNadaYSigueFuncionando() throws Exception {
		// Password mala fails the server login, so no mail arrives, yet disarming still works
		// afterwards.
		guarda(CORREO, "mala", "0");
		llega(armaEnSilencioYMueve(), 40.4168, -3.7038);

		assertEquals(0, servidor.getReceivedMessages().length);
		p.teclea("1234");
		p.pulsa(R.id.imageButton2);
		assertEquals(R.drawable.desarmado, p.imagen(R.id.imageButton2));
	}
}
