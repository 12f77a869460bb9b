/*
 * Static helpers for a taxi-driver Android app: parsing and formatting dates and decimals, reading
 * files and bitmaps into bytes or Base64, friendly elapsed-time text, a day-and-month holiday
 * lookup, resetting service flags in the "preferencias" SharedPreferences, detecting mock GPS
 * locations and which screen is in front, random numbers, and overlay-permission checks. Every
 * method is static and builds its own formatter or Random per call, so no mutable state is shared
 * between calls. The screen checks all read NMTaxiApp.getCurrentActivity() and compare the simple
 * class name of the foreground activity. Errors are mostly caught and routed through log(), which
 * swLog gates.
 */
package com.fenvirel.nmtaxi.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.actividades.AlarmaActivity;
import com.fenvirel.nmtaxi.actividades.AlertaGpsFalsoActivity;
import com.fenvirel.nmtaxi.actividades.ListaOfertaServicioActivity;
import com.fenvirel.nmtaxi.actividades.MapaServicioV2Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class Utils {

    private final static String TAG = Utils.class.getSimpleName();
    /**
     * Compile-time switch for both log overloads; when true everything is written at error level,
     * and setting it false silences all logging from this class.
     */
    private final static boolean swLog = true;

    private static int ancho = 300;
    private static int alto = 300;

    /**
     * Writes the throwable's toString as the message with the stack trace attached, always at
     * error level whatever the real severity.
     */
    public static void log(String tag, Throwable e) {
        if (swLog) {
            Log.e(tag, e.toString(), e);
        }
    }

    public static void log(String tag, String log) {
        if (swLog) {
            Log.e(tag, log);
        }
    }

    /**
     * Lee la fecha en formato dd-MM-yyyy hh:mm:ss a en texto y la convierte a fecha.
     */
    public static Date toDate(final String cstSinFormato) {
        // "hh" is a 12-hour field that needs the "a" marker to place the time, and Locale.US means
        // the marker must read "AM" or "PM" whatever the device language; for example a time part
        // "02:30:00 PM" parses to 14:30.
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", Locale.US);

        // Null input, or text that fails to parse, yields null; the ParseException is logged, not
        // thrown.
        Date date = null;

        try {
            if (cstSinFormato != null) {
                date = formatoFecha.parse(cstSinFormato);
            }
        } catch (ParseException e) {
            log(TAG, e);
        }

        return date;
    }

    @SuppressLint("SimpleDateFormat")
    public static String dateToString(final Date cstFechaSinFormato) {
        // Uses the device default locale, and the extra ":SSS" milliseconds field makes this
        // pattern differ from the one toDate reads.
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss:SSS a");
        return formatoFecha.format(cstFechaSinFormato);
    }

    @SuppressLint("SimpleDateFormat")
    public static String dateToString(final long cstFechaSinFormato) {
        // SimpleDateFormat.format accepts a Number here and treats it as epoch milliseconds,
        // giving the same text as the Date overload.
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss:SSS a");
        return formatoFecha.format(cstFechaSinFormato);
    }

    /**
     * Convierte la fecha a texto en formato dd-MM-yyyy.
     */
    @SuppressLint("SimpleDateFormat")
    public static String dateToStringSinHora(final Date fechaSinFormato) {
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy");
        return formatoFecha.format(fechaSinFormato);
    }

    @SuppressLint("SimpleDateFormat")
    public static String dateToHora(final Date fechaSinFormato) {
        // Time only, 12-hour clock with AM/PM marker and no seconds.
        SimpleDateFormat formatoFecha = new SimpleDateFormat("hh:mm a");
        return formatoFecha.format(fechaSinFormato);
    }

    @SuppressLint("SimpleDateFormat")
    public static String dateToFechaSinSeg(final Long fechaSinFormato) {
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        return formatoFecha.format(fechaSinFormato);
    }

    /**
     * Método que trunca un double a un decimal (00.0).
     *
     * @param decimal el número que se va a formatear.
     * @return el resultado del redondeo a double.
     */
    public static double formatDoubleTo(double decimal) {
        // "#.#" with FLOOR keeps at most one decimal and rounds toward negative infinity, so 3.79
        // becomes 3.7 but -3.71 becomes -3.8; US symbols force '.' as the separator so
        // Double.parseDouble can read the text back on any device locale.
        DecimalFormat df = new DecimalFormat("#.#");
        df.setRoundingMode(RoundingMode.FLOOR);
        df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));

        return Double.parseDouble(df.format(decimal));
    }

    public static double formatDoubleTo1(double decimal) {
        // No rounding mode is set, so DecimalFormat's default HALF_EVEN applies: 2.5 becomes 2 and
        // 3.5 becomes 4.
        DecimalFormat df = new DecimalFormat("#");
        df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));

        return Double.parseDouble(df.format(decimal));
    }

    public static double formatDoubleTo2(double decimal) {
        // Same FLOOR approach with two decimals: 1.239 becomes 1.23.
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.FLOOR);
        df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));

        return Double.parseDouble(df.format(decimal));
    }

    /**
     * Lee el contenido de un archivo en un byte[].
     */
    public static byte[] getFileBytes(File file) throws IOException {
        ByteArrayOutputStream ous = null;
        FileInputStream ios = null;

        byte[] bytes = null;

        try {
            // The file is copied in 4 KB chunks; read returns -1 at end of file, and each write
            // copies only the count actually filled.
            byte[] buffer = new byte[4096];

            ous = new ByteArrayOutputStream();
            // An IOException from opening or reading propagates to the caller after the finally
            // block has run.
            ios = new FileInputStream(file);

            int read = 0;

            while ((read = ios.read(buffer)) != -1) {
                ous.write(buffer, 0, read);
            }
        } catch (OutOfMemoryError e) {
            // The finally block still collects whatever was buffered before the error, so the
            // caller can receive a partial array rather than an exception.
            log(TAG, e);
        } finally {
            if (ous != null) {
                try {
                    ous.close();
                    // Closing a ByteArrayOutputStream leaves its contents intact, so toByteArray
                    // still returns every byte written.
                    bytes = ous.toByteArray();
                    ous.flush();
                } catch (IOException e) {
                    log(TAG, e);
                }
            }

            if (ios != null) {
                try {
                    ios.close();
                } catch (IOException e) {
                    log(TAG, e);
                }
            }
        }

        return bytes;
    }

    /**
     * Accepts an optional leading '-' followed by one or more characters that Character.isDigit
     * accepts; null, "" and "-" alone give false, as do '+', spaces or a decimal point. "-42"
     * passes, "4.2" fails, and with no length limit a passing string can still be too large for
     * Integer.parseInt.
     */
    public static boolean esNumero2(String cadena) {
        boolean resultado;

        if (cadena == null || cadena.isEmpty()) {
            resultado = false;
        } else {
            // se admite un signo negativo al inicio
            int i = 0;

            if (cadena.charAt(0) == '-') {
                if (cadena.length() <= 1) {
                    return false;
                }

                i = 1;
            }

            for (; i < cadena.length(); i++) {
                // con java Comprobamos si el caracter en la posición i del String es un dígito
                if (!Character.isDigit(cadena.charAt(i))) {
                    return false;
                }
            }

            // si no ha sido devuelto el false por el if dentro del for significa que si es numérico
            resultado = true;
        }

        return resultado;
    }

    /**
     * Exchanges two elements in place; both indices must be within the array.
     */
    private static void swap(int[] a, int i, int j) {
        int t = a[i];
        a[i] = a[j];
        a[j] = t;
    }


    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        // getRunningServices is deprecated; from Android 8 it reports only the calling app's own
        // services, so this can only detect services of this app there.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified names, so a same-named class in another package does not
            // match.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Comprueba la conexión a la red disponible
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        //should check null because in air plan mode it will be null
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Returns the bitmap decoded at full resolution by decodeSampledBitmapFromFile, or null when
     * the path cannot be decoded.
     */
    public static Bitmap getBitMap(String rutaImagen) {
        Bitmap bitmap1 = decodeSampledBitmapFromFile(rutaImagen);
        if (bitmap1 != null) {
            Bitmap.createScaledBitmap(bitmap1, bitmap1.getWidth(), bitmap1.getHeight(), true);
        }
        return bitmap1;
    }


    /**
     * Método que carga una imagen desde una ruta dada.
     **/
    private static Bitmap decodeSampledBitmapFromFile(String pathName) {
        // Decoding without options loads every pixel; BitmapFactory returns null for a missing
        // file or non-image data.
        Bitmap imagen = BitmapFactory.decodeFile(pathName);

        if (imagen != null) {
            return imagen;
        }

        return null;
    }

    /**
     * Expects outWidth and outHeight already filled, as a bounds-only decode does. Each axis ratio
     * is rounded and the smaller is kept so neither side drops far below the request: a 1200x900
     * image with a 300x300 request gives 4 and 3, so 3. An image within the request gives 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options opciones, int reqAncho, int reqAlto) {
        int alturaImagen = opciones.outHeight;
        int anchoImagen = opciones.outWidth;

        int inSampleSize = 1;

        if (alturaImagen > reqAlto || anchoImagen > reqAncho) {
            int alturaMitad = Math.round((float) alturaImagen / (float) reqAlto);
            int anchoMitad = Math.round((float) anchoImagen / (float) reqAncho);

            inSampleSize = alturaMitad < anchoMitad ? alturaMitad : anchoMitad;
        }

        return inSampleSize;
    }

    /**
     * Método que redimensiona una imagen a las dimensiones indicadas.
     */
    private static Bitmap redimensionarImagenMaximo(Bitmap mapBitmap, float newAncho, float newAlto) {
        // Redimensionamos
        Bitmap mapBitmapTmp = mapBitmap;
        // The local ancho and alto shadow the static fields. The two axes scale independently, so
        // aspect ratio is not kept: 600x400 to 300x300 uses factors 0.5 and 0.75.
        int ancho = mapBitmapTmp.getWidth();
        int alto = mapBitmapTmp.getHeight();
        float scalaAncho = newAncho / ancho;
        float scalaAlto = newAlto / alto;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scalaAncho, scalaAlto);
        // Filter false means nearest-neighbour sampling; the output size comes from the matrix
        // applied to the whole source rectangle.
        return Bitmap.createBitmap(mapBitmapTmp, 0, 0, ancho, alto, matrix, false);
    }

    public static String encodeToBase64(Bitmap imagen, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality runs 0 to 100 and is ignored for PNG; the whole compressed image is held in
        // memory.
        imagen.compress(compressFormat, quality, baos);
        // The caller's bitmap is recycled here, so it must not be drawn or reused after this call.
        imagen.recycle();

        byte[] byteArray = baos.toByteArray();

        // DEFAULT flags insert line breaks every 76 characters and a trailing newline into the
        // text.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    public static String convertSecondsToHMmSs(long milliseconds) throws Exception {
        // Input is milliseconds; minutes and seconds are the remainders after whole hours and
        // minutes, and hours do not wrap at 24. 3,725,000 ms gives "01:02:05", and leftover
        // milliseconds are dropped.
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))
        );
    }

    public static String convertSecondsToSs(long milliseconds) throws Exception {
        // Only the seconds within the current minute: 125,000 ms gives "05".
        return String.format("%02d",
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))
        );
    }

    public static String getFrindlyTimeShort(long diff) {
        // Every unit is an integer division of the same millisecond difference, and the first
        // branch whose unit is still below 1 picks the wording, so only the largest whole unit is
        // shown: 259,200,000 ms gives days 3 and weeks 0, hence "Hace 3 dias".
        long seconds = diff / 1000;
        long minutes = diff / (60 * 1000);
        long hours = diff / (60 * 60 * 1000);
        long days = diff / (24 * 60 * 60 * 1000);

        long weeks = diff / (7 * 24 * 60 * 60 * 1000);
        // mes medio de unos 30.4 días en milisegundos
        long months = (long) (diff / 2.6279999994240003E9);
        // The L suffix keeps this product in long; a year in milliseconds exceeds the int range,
        // while the smaller divisors above still fit in int.
        long years = diff / (365 * 24 * 60 * 60 * 1000L);

        // A negative difference also lands here, since its seconds value is below 1.
        if (seconds < 1) {
            return "Hace menos de un minuto";
        } else if (minutes < 1) {
            return seconds == 1 ? seconds + " segundo" : "Hace " + seconds
                    + " segundos";
        } else if (hours < 1) {
            return minutes == 1 ? "Hace " + minutes + " minuto" : "Hace "
                    + minutes + " minutos";
        } else if (days < 1) {
            return "Hace " + hours + " horas";
        } else if (weeks < 1) {
            return "Hace " + days + " dias";
        } else if (months < 1) {
            return "Hace " + weeks + " semana";
        } else if (years < 1) {
            return "Hace " + months + " meses";
        } else {
            return "Hace " + years + " años";
        }
    }

    /**
     * Only day of month and month are compared, and Calendar.MONTH is zero-based (0 is January),
     * so the listed days match in every year; an unlisted day breaks out to the final false.
     */
    public static boolean festivo(Calendar calendario) {
        int day = calendario.get(Calendar.DAY_OF_MONTH);
        int month = calendario.get(Calendar.MONTH);

        switch (month) {
            // Enero.
            case 0: {
                if (day == 1 || day == 8)
                    return true;
            }
            break;

            // FEbrero.
            case 1: {
            }
            break;

            // Marzo.
            case 2: {
                if (day == 25 || day == 29 || day == 30)
                    return true;
            }
            break;

            // Abril.
            case 3: {
                if (day == 1)
                    return true;
            }
            break;

            //Mayo.
            case 4: {
                if (day == 1 || day == 14)
                    return true;
            }
            break;

            // Junio.
            case 5: {
                if (day == 4 || day == 11)
                    return true;
            }
            break;

            // Julio.
            case 6: {
                if (day == 2 || day == 20)
                    return true;
            }
            break;

            // Agosto.
            case 7: {
                if (day == 7 || day == 20)
                    return true;
            }
            break;

            // Septiembre.
            case 8: {
            }
            break;

            // Octue.
            case 9: {
                if (day == 15)
                    return true;
            }
            break;

            // Noviembre.
            case 10: {
                if (day == 5 || day == 12)
                    return true;
            }
            break;

            // Deciembre.
            case 11: {
                if (day == 8 || day == 25)
                    return true;
            }
            break;

            default:
                return false;
        }

        return false;
    }

    public static void limpiarCache(Context contexto) {
        try {
            // commit() writes synchronously and blocks the calling thread until the file is saved;
            // any exception is logged and the reset is abandoned.
            SharedPreferences preferenciaView = contexto.getSharedPreferences("preferencias", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = preferenciaView.edit();
            editor.putBoolean("inServicio", false);
            editor.putInt("BahiasDescargadas", 0);
            editor.putBoolean("inQuote", false);
            editor.putBoolean("turnoPendiente", false);
            editor.putLong("bahiaIdTurnoAsignado", 0);
            editor.commit();
        } catch (Exception e) {
            log(TAG, e);
        }
    }

    /**
     * Same reset as limpiarCache but leaves "BahiasDescargadas" and "inQuote" as they are.
     */
    public static void limpiarCacheSinBahia(Context contexto) {
        try {
            SharedPreferences preferenciaView = contexto.getSharedPreferences("preferencias", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = preferenciaView.edit();
            editor.putBoolean("inServicio", false);
            editor.putBoolean("turnoPendiente", false);
            editor.putLong("bahiaIdTurnoAsignado", 0);
            editor.commit();
        } catch (Exception e) {
            log(TAG, e);
        }
    }

    public static void validarUbicacionFalsa(Context contexto, Location location, MyPreferencia preferencia) {
        try {
            // Below API 18 no mock check is possible, so the stored flag is left unchanged; a null
            // location throws inside the try and is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (location.isFromMockProvider()) {
                    preferencia.setGpsFakeActivado(true);

                    // The alert opens only while the app has a current activity that is not
                    // already the alert, matched by comparing its simple class name with
                    // AlertaGpsFalsoActivity.TAG; the flag is stored either way.
                    if (NMTaxiApp.getCurrentActivity() != null && !NMTaxiApp.getCurrentActivity().getClass().getSimpleName().equals(AlertaGpsFalsoActivity.TAG)) {
                        Intent intent = new Intent(contexto, AlertaGpsFalsoActivity.class);
                        // NEW_TASK lets a non-activity context such as a service start the screen,
                        // and CLEAR_TASK, which needs NEW_TASK, empties the task so the alert
                        // becomes its only activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        );
                        contexto.startActivity(intent);
                    }
                } else {
                    preferencia.setGpsFakeActivado(false);
                }
            }
        } catch (Exception e) {
            log(TAG, e);
        }
    }

    public static boolean isVentanaServicioActiva() {
        // True when the foreground activity's simple class name equals AlarmaActivity's; names are
        // compared, not classes.
        return NMTaxiApp.getCurrentActivity() != null && NMTaxiApp.getCurrentActivity()
                .getClass()
                .getSimpleName()
                .equals(AlarmaActivity.class.getSimpleName());
    }

    public static boolean isVentanaServicioEntranteActiva() {
        // Same test as isVentanaServicioActiva, so both always return the same result.
        return NMTaxiApp.getCurrentActivity() != null && NMTaxiApp.getCurrentActivity()
                .getClass()
                .getSimpleName()
                .equals(AlarmaActivity.class.getSimpleName());
    }

    public static boolean isVentanaServicioActivaOferta() {
        // True when either AlarmaActivity or MapaServicioV2Activity is in front.
        return NMTaxiApp.getCurrentActivity() != null && (NMTaxiApp.getCurrentActivity()
                .getClass()
                .getSimpleName()
                .equals(AlarmaActivity.class.getSimpleName())
                || NMTaxiApp.getCurrentActivity().getClass().getSimpleName().equals(MapaServicioV2Activity.class.getSimpleName()));
    }

    public static boolean isVentanaServicioOfertaActiva() {
        // True only when ListaOfertaServicioActivity is in front.
        return NMTaxiApp.getCurrentActivity() != null && NMTaxiApp.getCurrentActivity()
                .getClass()
                .getSimpleName()
                .equals(ListaOfertaServicioActivity.class.getSimpleName());
    }

    public static int getRandomNumberBetween(int min, int max) {
        Random random = new Random();
        // nextInt(max - min) draws min to max-1 and needs max > min or it throws
        // IllegalArgumentException.
        int randomNumber = random.nextInt(max - min) + min;

        // A draw of min is moved to min+1, so results range from min+1 to max-1 and min+1 is twice
        // as likely: min 1 and max 5 draw 1 to 4, returning 2 half the time. With max equal to
        // min+1 the result is always min+1.
        if(randomNumber == min){
            return min + 1;
        }

        return randomNumber;
    }

    public static int getRandomNumberFrom(int min, int max) {
        Random random = new Random();
        // Both ends inclusive: min 1 and max 6 gives 1 to 6. max must be at least min, and max
        // equal to Integer.MAX_VALUE overflows max + 1 into a negative bound that nextInt rejects.
        return random.nextInt((max + 1) - min) + min;
    }

    public static boolean canDrawOverlays(Context contexto) {
        // Before API 23 the overlay permission is granted at install, so no check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                return Settings.canDrawOverlays(contexto);
            } else {
                // On API 23 to 26 a false answer from Settings is probed by actually adding a
                // window.
                if (Settings.canDrawOverlays(contexto)) {
                    return true;
                }
                try {
                    WindowManager mgr = (WindowManager) contexto.getSystemService(Context.WINDOW_SERVICE);
                    if (mgr == null) return false; //getSystemService might return null
                    View viewToAdd = new View(contexto);
                    // A 0x0, non-focusable, non-touchable, transparent window;
                    // TYPE_APPLICATION_OVERLAY is required from API 26 and TYPE_SYSTEM_ALERT
                    // serves earlier versions.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
                    viewToAdd.setLayoutParams(params);
                    mgr.addView(viewToAdd, params);
                    // Removing the view at once leaves nothing on screen; reaching the next line
                    // means the window manager accepted the overlay.
                    mgr.removeView(viewToAdd);
                    return true;
                } catch (Exception e) {
                    log(TAG, e);
                }
                return false;
            }
        }
    }

    public static Boolean isMockLocationEnabled(Context contexto) {
        // Reads the device-wide developer setting rather than any particular location.
        String mockLocation = Settings.Secure.getString(contexto.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);

        // Only "0" means disabled; any other value counts as enabled.
        if (mockLocation.equals("0")) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isMockLocation(Context contexto, Location location) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // From API 18 the per-location flag decides, and a null location counts as real; older
            // versions fall back to the device-wide setting and ignore the location.
            return location != null && location.isFromMockProvider();
        } else {
            return isMockLocationEnabled(contexto);
        }
    }

    /**
     * Only 1 maps to true; 0, negatives and any other value such as 2 give false.
     */
    public static boolean toBoolean(int entero) {
        if (entero == 0) {
            return false;
        } else {
            if (entero == 1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Inverse of toBoolean for its two valid inputs, so toBoolean(toInt(b)) always equals b.
     */
    public static int toInt(boolean booleano) {
        if (booleano) {
            return 1;
        } else {
            return 0;
        }
    }
}
