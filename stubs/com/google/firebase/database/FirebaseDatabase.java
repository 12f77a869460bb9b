// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), a server that is
// not here: one JSON-like tree kept in this process. Writes replace the value at a path (a null or an
// empty map removes it), children are ordered like the real database's keys (integer keys first,
// then the others as text), and listeners hear the value at their path on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Key order of the database: keys that are 32-bit integers by value, then the rest as text. */
    static final Comparator<String> ORDEN = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = entero(a), y = entero(b);
            if (x != null && y != null) return x.equals(y) ? a.compareTo(b) : x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private static final String CARACTERES_CLAVE = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static FirebaseDatabase instancia;

    /** The whole tree: null, a leaf (String, Long, Double, Boolean) or a TreeMap of children. */
    private Object raiz;
    private final List<Registro> registros = new ArrayList<>();
    private int generacion;
    private long ultimaMarcaClave;
    private final char[] azarClave = new char[12];
    private final SecureRandom azar = new SecureRandom();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instancia == null) instancia = new FirebaseDatabase();
        return instancia;
    }

    /** Nothing is kept on disk by this tree, with or without persistence. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /**
     * For the server stand-in and tests: a copy of the value stored at a slash-separated path
     * ("" is the root) as nested maps and leaves, or null when nothing is there.
     */
    public synchronized Object leer(String ruta) {
        return Conversor.copia(valorEn(partir(ruta)));
    }

    /** For tests: empties the tree and drops every listener, as a fresh database. */
    public synchronized void reiniciar() {
        raiz = null;
        registros.clear();
        generacion++;
    }

    static List<String> partir(String ruta) {
        List<String> partes = new ArrayList<>();
        for (String p : ruta.split("/")) {
            if (!p.isEmpty()) partes.add(p);
        }
        return partes;
    }

    synchronized Object valorEn(List<String> ruta) {
        Object nodo = raiz;
        for (String clave : ruta) {
            if (!(nodo instanceof Map)) return null;
            nodo = ((Map<?, ?>) nodo).get(clave);
        }
        return nodo;
    }

    synchronized void escribir(List<String> ruta, Object valor) {
        Object nuevo = Conversor.normalizar(valor, System.currentTimeMillis());
        List<Registro> afectados = new ArrayList<>();
        List<Object> antes = new ArrayList<>();
        for (Registro r : registros) {
            if (relacionadas(r.ruta, ruta)) {
                afectados.add(r);
                antes.add(Conversor.copia(valorEn(r.ruta)));
            }
        }
        raiz = poner(raiz, ruta, 0, nuevo);
        for (int i = 0; i < afectados.size(); i++) {
            Object despues = valorEn(afectados.get(i).ruta);
            Object previo = antes.get(i);
            if (previo == null ? despues != null : !previo.equals(despues)) {
                avisar(afectados.get(i), Conversor.copia(despues));
            }
        }
    }

    synchronized void escuchar(List<String> ruta, ValueEventListener listener, boolean unaVez) {
        Registro r = new Registro(ruta, listener);
        if (!unaVez) registros.add(r);
        avisar(r, Conversor.copia(valorEn(ruta)));
    }

    synchronized void dejarDeEscuchar(List<String> ruta, ValueEventListener listener) {
        for (int i = registros.size() - 1; i >= 0; i--) {
            Registro r = registros.get(i);
            if (r.listener == listener && r.ruta.equals(ruta)) {
                r.activo = false;
                registros.remove(i);
            }
        }
    }

    /** A push key: 8 characters of the time in milliseconds and 12 of chance, so keys sort by creation. */
    synchronized String nuevaClave() {
        long ahora = System.currentTimeMillis();
        if (ahora <= ultimaMarcaClave) {
            ahora = ultimaMarcaClave;
            int i = azarClave.length - 1;
            while (i >= 0 && azarClave[i] == 'z') azarClave[i--] = '-';
            if (i >= 0) azarClave[i] = CARACTERES_CLAVE.charAt(CARACTERES_CLAVE.indexOf(azarClave[i]) + 1);
        } else {
            for (int i = 0; i < azarClave.length; i++) azarClave[i] = CARACTERES_CLAVE.charAt(azar.nextInt(64));
        }
        ultimaMarcaClave = ahora;
        char[] marca = new char[8];
        long t = ahora;
        for (int i = 7; i >= 0; i--) {
            marca[i] = CARACTERES_CLAVE.charAt((int) (t % 64));
            t /= 64;
        }
        return new String(marca) + new String(azarClave);
    }

    private void avisar(final Registro r, final Object valor) {
        final int gen = generacion;
        final String clave = r.ruta.isEmpty() ? null : r.ruta.get(r.ruta.size() - 1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (gen != generacion || !r.activo) return;
                }
                r.listener.onDataChange(new DataSnapshot(clave, valor));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Object poner(Object nodo, List<String> ruta, int i, Object valor) {
        if (i == ruta.size()) return valor;
        TreeMap<String, Object> hijos = nodo instanceof TreeMap
                ? (TreeMap<String, Object>) nodo : new TreeMap<String, Object>(ORDEN);
        Object hijo = poner(hijos.get(ruta.get(i)), ruta, i + 1, valor);
        if (hijo == null) hijos.remove(ruta.get(i));
        else hijos.put(ruta.get(i), hijo);
        return hijos.isEmpty() ? null : hijos;
    }

    private static boolean relacionadas(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    private static Long entero(String s) {
        if (!s.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long v = Long.parseLong(s);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? v : null;
    }

    private static class Registro {
        final List<String> ruta;
        final ValueEventListener listener;
        volatile boolean activo = true;

        Registro(List<String> ruta, ValueEventListener listener) {
            this.ruta = new ArrayList<>(ruta);
            this.listener = listener;
        }
    }
}
