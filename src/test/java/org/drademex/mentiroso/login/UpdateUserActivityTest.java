package org.drademex.mentiroso.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.Spinner;

import org.drademex.mentiroso.MainScreen;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.StandIn;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.manager.ConfiguracionManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Datos;

/** The own profile (UpdateUserActivity, from the profile screen) saved on the stand-in server and in the saved login. */
@RunWith(RobolectricTestRunner.class)
public class UpdateUserActivityTest {

    /**
     * Assigned by profile() and stopped after each test.
     */
    private Phone phone;

    @After
    public void stop() {
        MainScreen.stop(phone);
    }

    /**
     * The login string must be saved before MainScreen.start() so that the app opens as this user;
     * the menu button, then Perfil, then the edit button lead to the form.
     */
    private Phone profile(Datos.Usuario u) throws Exception {
        new ConfiguracionManager(RuntimeEnvironment.getApplication()).setDatosLogin(u.datosLogin());
        phone = MainScreen.start();
        phone.tap("btnmenuizq");
        phone.tap("Perfil");
        phone.waitSeconds(1);
        phone.tap("est_mod_usu");
        assertEquals(UpdateUserActivity.class, phone.top().getClass());
        return phone;
    }

    // Job 1
    @Test
    public void editsNameEmailCountryAndRegionKeepingTheAutoGamesBox() throws Exception {
        Datos.Usuario u = StandIn.loggedIn("perfil1@cuenta.es");
        synchronized (StandIn.datos()) {
            u.codPais = "IT";
            u.pais = "Italia";
            u.ciudad = "Roma";
            u.pueblo = "Trastevere";
        }
        profile(u);
        // what is saved is shown: the country by its name, the auto-games box as it is
        assertEquals("Italia", ((Spinner) phone.find("user_country_spinner")).getSelectedItem());
        // The box starts checked and, left untouched, is saved as "y" below.
        assertTrue(((CheckBox) phone.find("login_games_auto_check")).isChecked());

        phone.type("user_name_edit", "Perfilado");
        phone.type("user_mail_edit", "nuevo1@cuenta.es");
        // Entry 5 of the country spinner is the one saved as PE, Perú.
        phone.pick("user_country_spinner", 5);
        phone.type("user_city_edit", "Lima");
        phone.type("user_village_edit", "Miraflores");
        phone.type("user_password_edit", "clave1");
        phone.tap("txtbtupdate");
        phone.waitSeconds(2);

        assertEquals(EstadisticasActivity.class, phone.top().getClass());
        assertTrue(ShadowToast.showedToast(phone.top().getString(R.string.usuario_actualizado)));
        synchronized (StandIn.datos()) {
            assertEquals("Perfilado|nuevo1@cuenta.es|PE|Perú|Lima|Miraflores|y|clave1",
                    String.join("|", u.nombre, u.email, u.codPais, u.pais, u.ciudad, u.pueblo, u.partAuto, u.pass));
        }
        ConfiguracionManager conf = new ConfiguracionManager(RuntimeEnvironment.getApplication());
        assertEquals("nuevo1@cuenta.es", conf.getNick());
        // Fields of the saved login as the assertions use them: 2 name, 5 e-mail, 6 password, 8
        // country code, 10 city, 11 village, 13 auto-games.
        String[] guardado = conf.getDatosLogin().split("\\|");
        assertEquals("Perfilado|nuevo1@cuenta.es|clave1|PE|Lima|Miraflores|y",
                String.join("|", guardado[2], guardado[5], guardado[6], guardado[8], guardado[10], guardado[11], guardado[13]));
        assertEquals("nuevo1@cuenta.es", GlobalBean.getUsuario().getEmail());
    }

    @Test
    public void aRefusedEditIsNotSavedAndAnInvalidOneIsNotSent() throws Exception {
        Datos.Usuario u = StandIn.loggedIn("perfil2@cuenta.es");
        synchronized (StandIn.datos()) {
            // Another account takes this e-mail, so the server refuses the change typed below.
            StandIn.datos().nuevoUsuario("ocupado2@cuenta.es");
            u.ciudad = "Cádiz";
            u.pueblo = "Tarifa";
        }
        profile(u);
        // A copy of the saved login taken before any edit, compared with the one left at the end.
        String guardado = new ConfiguracionManager(RuntimeEnvironment.getApplication()).getDatosLogin();

        phone.type("user_city_edit", "");
        phone.tap("txtbtupdate");
        // There is no wait before this check: an empty city is caught on the phone, and the toast
        // names the city rule.
        assertTrue(ShadowToast.showedToast(phone.top().getString(R.string.text_user_val) + " INFO: " + phone.top().getString(R.string.val_ciudad)));

        phone.type("user_city_edit", "Huelva");
        phone.type("user_mail_edit", "ocupado2@cuenta.es");
        phone.tap("txtbtupdate");
        phone.waitSeconds(2);
        assertEquals(UpdateUserActivity.class, phone.top().getClass());
        // The error toast carries the server's reply, and the form stays open.
        assertTrue(ShadowToast.showedToast(phone.top().getString(R.string.usuario_actualizado_error) + "-1|El email ya esta registrado"));
        synchronized (StandIn.datos()) {
            // Huelva was typed with the refused e-mail, yet the server still holds the old e-mail
            // and city.
            assertEquals("perfil2@cuenta.es|Cádiz", u.email + "|" + u.ciudad);
        }
        ConfiguracionManager conf = new ConfiguracionManager(RuntimeEnvironment.getApplication());
        assertEquals("perfil2@cuenta.es", conf.getNick());
        assertEquals(guardado, conf.getDatosLogin());
        assertEquals("perfil2@cuenta.es", GlobalBean.getUsuario().getEmail());
    }
}
