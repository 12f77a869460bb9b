package com.fenvirel.nmtaxi;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.IAccountManager;
import android.accounts.IAccountManagerResponse;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvirel.nmtaxi.actividades.MenuPrincipalActivity;
import com.fenvirel.nmtaxi.actividades.SplashScreenActivity;
import com.fenvirel.nmtaxi.cuenta.Authenticator;
import com.fenvirel.nmtaxi.cuenta.LoginActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android starts the app from its launcher, the user grants the permissions and logs in
 * with a seed driver, and the main menu shows that driver. Run alone it is the README's start
 * command, and it prints what each screen shows.
 */
public class ArranqueTest extends PruebaConServidor {

    @Test
    public void delLanzadorAlMenuPrincipal() throws Exception {
        MenuPrincipalActivity menu = arrancar();

        String pantalla = textos(menu.getWindow().getDecorView());
        assertTrue(pantalla, pantalla.contains("Carlos Mendoza"));
        assertTrue(pantalla, pantalla.contains("T-101"));
        assertTrue(pantalla, pantalla.contains("Oro"));
        assertEquals(1, servidor.recibidos("properties/findbyall").size());
    }

    /** Once the menu is open, a new version of the company's parameters no longer moves the finished splash. */
    @Test
    public void elSplashTerminadoDejaDeSeguirALaEmpresa() throws Exception {
        arrancar();
        JSONObject empresa = servidor.getSemilla().getJSONObject("empresa");
        FirebaseDatabase.getInstance().getReference().child("empresas").child(empresa.getString("id"))
                .child("up").setValue(empresa.getLong("up") + 1);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(1, servidor.recibidos("properties/findbyall").size());
    }

    /** Log out from the drawer: the account goes, the server is told, and logging in again reaches the menu. */
    @Test
    public void cerrarSesionYVolverAEntrar() throws Exception {
        MenuPrincipalActivity menu = arrancar();
        int avisos = servidor.recibidos("user/setUserBean").size();

        ((NavigationView) menu.findViewById(R.id.navviewLeft)).getMenu().performIdentifierAction(R.id.action_cerra_session, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarHasta(() -> shadowOf(menu).peekNextStartedActivity() != null, 30);

        Intent siguiente = shadowOf(menu).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), siguiente.getComponent().getClassName());
        assertEquals(0, AccountManager.get(app).getAccountsByType(LoginActivity.ACCOUNT_TYPE).length);
        assertEquals(avisos + 1, servidor.recibidos("user/setUserBean").size());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, siguiente).setup().get();
        ingresar(login);
        esperarHasta(() -> shadowOf(login).peekNextStartedActivity() != null, 30);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals(MenuPrincipalActivity.class.getName(), alMenu(splash).getComponent().getClassName());
    }

    /** Android starts the app from its launcher; the user grants what it asks and logs in as the seed driver. */
    private MenuPrincipalActivity arrancar() throws Exception {
        // The host's part: the user grants what the splash asks for, and Android knows the app's
        // authenticator from its manifest.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        ShadowSettings.setCanDrawOverlays(true);
        final AccountManager cuentas = AccountManager.get(app);
        shadowOf(cuentas).addAuthenticator(LoginActivity.ACCOUNT_TYPE);
        servicioDeCuentas(cuentas);

        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, lanzador).setup().get();
        mostrar(splash);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        // No account yet: Android asks the app's authenticator for its add-account screen and starts
        // it; what the screen answers goes back to the splash's request.
        IAccountAuthenticatorResponse respuesta = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle resultado) {
                entregarCuentaNueva(cuentas, resultado);
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int codigo, String mensaje) {
            }
        };
        Bundle agregar = new Authenticator(app).addAccount(new AccountAuthenticatorResponse(respuesta),
                LoginActivity.ACCOUNT_TYPE, "com.fenvirel.nmtaxi.tokentype", null, null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                (Intent) agregar.getParcelable(AccountManager.KEY_INTENT)).setup().get();
        ingresar(login);

        MenuPrincipalActivity menu = Robolectric.buildActivity(MenuPrincipalActivity.class, alMenu(splash)).setup().get();
        mostrar(menu);
        return menu;
    }

    private static void ingresar(LoginActivity login) {
        mostrar(login);
        ((EditText) login.findViewById(R.id.txtUsuario)).setText("conductor1");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("taxi2020");
        boton(login, "Ingresar").performClick();
    }

    /** The splash's 4 s pass, the account is checked and the company's data comes down; then it opens the next screen. */
    private static Intent alMenu(SplashScreenActivity splash) throws Exception {
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        esperarHasta(() -> shadowOf(splash).peekNextStartedActivity() != null, 30);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * The part of Android's account service that Robolectric leaves out: it answers which account
     * of a type there is, from the accounts the app has added.
     */
    void servicioDeCuentas(final AccountManager cuentas) {
        ReflectionHelpers.setField(cuentas, "mContext", app);
        ReflectionHelpers.setField(cuentas, "mMainHandler", new Handler(Looper.getMainLooper()));
        ReflectionHelpers.setField(cuentas, "mService", Proxy.newProxyInstance(IAccountManager.class.getClassLoader(),
                new Class<?>[]{IAccountManager.class}, (proxy, metodo, args) -> {
                    if (metodo.getName().equals("getAccountByTypeAndFeatures")) {
                        Account[] halladas = cuentas.getAccountsByType((String) args[1]);
                        Bundle cuenta = new Bundle();
                        if (halladas.length == 1) {
                            cuenta.putString(AccountManager.KEY_ACCOUNT_NAME, halladas[0].name);
                            cuenta.putString(AccountManager.KEY_ACCOUNT_TYPE, halladas[0].type);
                        }
                        ((IAccountManagerResponse) args[0]).onResult(cuenta);
                    }
                    return null;
                }));
    }

    /** What Android's account service does with the add-account screen's answer. */
    static void entregarCuentaNueva(AccountManager cuentas, Bundle resultado) {
        Object pendiente = ReflectionHelpers.getStaticField(ShadowAccountManager.class, "pendingAddFuture");
        ((Bundle) ReflectionHelpers.getField(pendiente, "resultBundle")).putAll(resultado);
        ReflectionHelpers.setStaticField(ShadowAccountManager.class, "pendingAddFuture", null);
        try {
            ReflectionHelpers.callInstanceMethod(shadowOf(cuentas), "start", ReflectionHelpers.ClassParameter.from(
                    Class.forName(ShadowAccountManager.class.getName() + "$BaseRoboAccountManagerFuture"), pendiente));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void mostrar(Activity pantalla) {
        System.out.println("== " + pantalla.getClass().getSimpleName() + ": " + textos(pantalla.getWindow().getDecorView()));
    }

    /** The texts on a screen in order, the drawer's too; buttons and fields marked. */
    static String textos(View vista) {
        if (vista.getVisibility() == View.GONE) return "";
        StringBuilder texto = new StringBuilder();
        if (vista instanceof EditText) {
            texto.append("[").append(((EditText) vista).getHint()).append("] | ");
        } else if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            texto.append(((TextView) vista).getText()).append(vista instanceof Button ? " [botón]" : "").append(" | ");
        } else if (vista instanceof ImageButton && vista.getContentDescription() != null) {
            texto.append(vista.getContentDescription()).append(" [botón] | ");
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                texto.append(textos(((ViewGroup) vista).getChildAt(i)));
            }
        }
        return texto.toString();
    }
}
