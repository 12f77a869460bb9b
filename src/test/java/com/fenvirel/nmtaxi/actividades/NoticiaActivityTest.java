/*
 * Checks the news screen by storing a news address in the "preferencias" file, opening
 * NoticiaActivity through Robolectric, and reading the web view's shadow for the URL it loaded and
 * for its WebViewClient. The test then calls that client directly. The seed's first link must stay
 * inside the web view with nothing started, and the second must leave as an ACTION_VIEW intent.
 * The order matters because getNextStartedActivity consumes each intent it returns.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvirel.nmtaxi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoticiaActivityTest extends PruebaPantallaConductor {

    /** The company's news page opens in the web view; its own links stay there, others open outside. */
    @Test
    public void muestraLasNoticiasYAbreFueraLosEnlacesDeOtroSitio() throws Exception {
        // The news address as the parameter sync stores it: the company's URL with its id and the driver's.
        JSONObject parametros = servidor.getSemilla().getJSONObject("empresa").getJSONObject("parametros");
        // The ids are appended with no separator before the company id; for company 7 and person
        // 101 the parameter gains "7&userId=101".
        String noticias = parametros.getString("urlNoticias")
                + conductor().getJSONObject("persona").getLong("empresaId") + "&userId=" + conductor().getJSONObject("persona").getLong("id");
        // commit() writes synchronously, so the value is in the file before setup() runs the
        // activity that loads it.
        app.getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit().putString("urlNoticias", noticias).commit();

        NoticiaActivity activity = Robolectric.buildActivity(NoticiaActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.activity_main_webview);
        ShadowWebView sombra = shadowOf(web);
        // The loaded URL must equal the stored one character for character.
        assertEquals(noticias, sombra.getLastLoadedUrl());

        WebViewClient cliente = sombra.getWebViewClient();
        JSONArray enlaces = servidor.getSemilla().getJSONObject("noticias").getJSONArray("enlaces");
        // false means the web view goes on loading the link itself, and the null check after it
        // confirms that no other screen was started.
        assertFalse(cliente.shouldOverrideUrlLoading(web, enlaces.getJSONObject(0).getString("url")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // true means the client took the link over, so exactly the intent it started is read back
        // next.
        assertTrue(cliente.shouldOverrideUrlLoading(web, enlaces.getJSONObject(1).getString("url")));
        Intent fuera = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fuera.getAction());
        assertEquals(enlaces.getJSONObject(1).getString("url"), fuera.getDataString());
    }
}
