/*
 * Drives the friends search with the Phone helper. A user with a known country, region, city, town
 * and points is stored in the shared Datos, then looked up three ways: by nothing, by the e-mail
 * in a different case, and by a prefix of the nick. The test checks the result row and then the
 * profile opened from it.
 */
package org.drademex.mentiroso.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.drademex.mentiroso.MentirosoActivity;
import org.drademex.mentiroso.Phone;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.StandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Datos;

@RunWith(RobolectricTestRunner.class)
public class BuscarAmigosActivityTest {

    @Test
    public void findsAPlayerByEmailOrNickAndOpensTheirProfile() {
        StandIn.loggedIn("busca.amigos@x.es");
        // Datos is changed while holding its own lock, as every test here does whenever it touches
        // the shared store.
        synchronized (StandIn.datos()) {
            Datos.Usuario otro = StandIn.datos().nuevoUsuario("zacarias.busc@x.es");
            otro.codPais = "ES";
            otro.comAut = "Madrid";
            otro.ciudad = "Alcala";
            otro.pueblo = "Meco";
            otro.puntos = 1234;
        }
        Phone phone = new Phone();
        phone.start(MentirosoActivity.class);
        phone.waitSeconds(3);
        phone.tap("letraamigos");
        assertEquals(BuscarAmigosActivity.class, phone.top().getClass());

        phone.tap("buscar_buscar"); // nothing typed: nobody is found, and nothing else happens
        phone.waitSeconds(1);
        assertNull(phone.dialog());
        assertFalse(phone.screen(), phone.screen().contains("buscar_username"));

        // The typed upper-case address finds the user stored in lower case.
        phone.type("buscar_nameonick_edit", "ZACARIAS.BUSC@x.es");
        phone.tap("buscar_buscar");
        phone.waitSeconds(1);
        String s = phone.screen();
        // The name shown is the part of the e-mail before '@'. The line break and indent in the
        // expected text tie the points to the same result row as the name in the screen dump.
        assertTrue(s, s.contains("buscar_username: zacarias.busc \n  buscar_puntos: Puntos: 1234"));
        assertTrue(s, s.contains("buscar_ubicacion: Madrid, Alcala, Meco"));

        // Only the start of the nick, which still finds the user.
        phone.type("buscar_nameonick_edit", "zacarias.b");
        phone.tap("buscar_buscar");
        phone.waitSeconds(1);
        phone.tap("zacarias.busc");
        phone.waitSeconds(1);
        assertEquals(EstadisticasActivity.class, phone.top().getClass());
        s = phone.screen();
        assertTrue(s, s.contains("buscar_username: zacarias.busc"));
        assertTrue(s, s.contains("buscar_puntos: Puntos: 1234"));
        assertTrue(s, s.contains("buscar_ubicacion: Madrid, Alcala, Meco"));
        ImageView bandera = (ImageView) phone.find("buscar_imagenflag");
        // codPais "ES" must become R.drawable.flag_es; Robolectric's drawable shadow records the
        // resource id the image was created from.
        assertEquals(R.drawable.flag_es, shadowOf(bandera.getDrawable()).getCreatedFromResId());
    }
}
