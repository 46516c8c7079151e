/*
 * Checks that the e-mail and password login saves the place found from the device's last GPS fix
 * into the saved login string, and that location updates stop afterwards. A Geocoder shadow stands
 * in for the lookup. The test grants the location permission, enables the GPS provider with a
 * last-known fix and adds a device account whose user already has a password. It then picks that
 * account, types the password, logs in and reads the saved fields back.
 */
package org.drademex.mentiroso.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.drademex.mentiroso.MainScreen;
import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import server.Datos;

/** The user's place, looked up after the e-mail and password login (LoginActivity) from the device's location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UbicacionLoginTest.Callejero.class)
public class UbicacionLoginTest {

    /** The geocoder of this test's device: it knows one place, around Seville's cathedral. */
    @Implements(Geocoder.class)
    public static class Callejero {
        /**
         * Returns one address only when both coordinates are within 0.01 degrees of the point; for
         * the test's -5.9931, lng + 5.9931 is 0. Any other point gives an empty list.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> l = new ArrayList<Address>();
            if (Math.abs(lat - 37.3858) < 0.01 && Math.abs(lng + 5.9931) < 0.01) {
                Address a = new Address(Locale.getDefault());
                a.setCountryName("España");
                a.setCountryCode("ES");
                a.setAdminArea("Andalucía");
                a.setSubAdminArea("Sevilla");
                a.setLocality("Triana");
                a.setPostalCode("41010");
                l.add(a);
            }
            return l;
        }
    }

    private final Phone phone = new Phone();

    @After
    public void stop() {
        MainScreen.stop(phone);
    }

    // Job 5
    @Test
    public void theLoginStoresThePlaceOfTheDevice() {
        Context app = RuntimeEnvironment.getApplication();
        // Without this grant the app cannot read the last known location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(37.3858);
        aqui.setLongitude(-5.9931);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
        // an account whose password was set elsewhere: the e-mail and password login, with the password
        synchronized (StandIn.datos()) {
            Datos.Usuario u = StandIn.datos().nuevoUsuario("ubica1@cuenta.es");
            u.pass = "clave5";
            // Field 10 of the saved login would keep Cádiz if the lookup did not replace the city
            // with Sevilla.
            u.ciudad = "Cádiz"; // the place of the profile, before
        }
        // A device account of the com.google type, so the login's account picker has this e-mail
        // as its first entry, which is picked below.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ubica1@cuenta.es", "com.google"));
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(2);
        phone.tap("txtlogin");
        phone.pick(null, 0);
        phone.waitSeconds(3);
        assertEquals(LoginActivity.class, phone.top().getClass());
        phone.type("login_password_edit", "clave5");
        phone.tap("txtbtlogin");
        phone.waitSeconds(3);

        assertEquals(MentirosoActivity.class, phone.top().getClass());
        // split takes a regular expression, so the bar separator has to be escaped.
        String[] guardado = new ConfiguracionManager(app).getDatosLogin().split("\\|");
        assertEquals("España|ES|Andalucía|Sevilla|Triana|41010",
                String.join("|", guardado[7], guardado[8], guardado[9], guardado[10], guardado[11], guardado[12]));
        assertTrue("the location updates stop once the place is read", shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
