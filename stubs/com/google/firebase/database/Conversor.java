// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), a server that is
// not here: turns what the app writes (maps, beans, numbers, text) into the tree's values and back
// into the classes the app reads. A bean is written from its public getters (getX/isX gives "x")
// and public fields, and read back through a no-argument constructor and its setters or public fields.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

class Conversor {

    /** Numbers become Long (whole values) or Double; maps and beans become TreeMaps without empty parts. */
    static Object normalizar(Object v, long ahora) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Character) return v.toString();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Number) {
            if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
                return ((Number) v).longValue();
            }
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Map) {
            if (ServerValue.TIMESTAMP.equals(v)) return ahora;
            TreeMap<String, Object> hijos = new TreeMap<>(FirebaseDatabase.ORDEN);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object hijo = normalizar(e.getValue(), ahora);
                if (hijo != null) hijos.put(String.valueOf(e.getKey()), hijo);
            }
            return hijos.isEmpty() ? null : hijos;
        }
        // Every other object, a List included, is read through its getters and public fields.
        // Firebase instead stores a List as children keyed 0, 1, 2, and honours @Exclude and
        // @PropertyName, which are ignored here.
        return normalizar(propiedades(v), ahora);
    }

    /** A deep copy, maps as LinkedHashMaps in key order, so nobody outside can change the tree. */
    static Object copia(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
            m.put((String) e.getKey(), copia(e.getValue()));
        }
        return m;
    }

    static Object convertir(Object v, Type tipo) {
        Class<?> c = tipo instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) tipo).getRawType() : (Class<?>) tipo;
        if (v == null) return null;
        // Type arguments are not used, so a Map<String, SomeBean> field is filled with plain maps;
        // Firebase converts each value.
        if (c == Object.class || Map.class.isAssignableFrom(c)) return copia(v);
        // Any value becomes text here, and numbers below are narrowed without a range check:
        // 3000000000 read as int gives -1294967296. Firebase throws DatabaseException in both
        // cases.
        if (c == String.class) return String.valueOf(v);
        if (c == Boolean.class || c == boolean.class) return (Boolean) v;
        if (c == Long.class || c == long.class) return ((Number) v).longValue();
        if (c == Integer.class || c == int.class) return ((Number) v).intValue();
        if (c == Double.class || c == double.class) return ((Number) v).doubleValue();
        if (c == Float.class || c == float.class) return ((Number) v).floatValue();
        if (c == Short.class || c == short.class) return ((Number) v).shortValue();
        if (c == Byte.class || c == byte.class) return ((Number) v).byteValue();
        if (c.isEnum()) return enumerado(c, v.toString());
        if (!(v instanceof Map)) {
            throw new IllegalArgumentException("No se puede convertir " + v + " a " + c.getName());
        }
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                String nombre = (String) e.getKey();
                Method setter = setter(c, nombre);
                if (setter != null) {
                    setter.invoke(bean, convertir(e.getValue(), setter.getGenericParameterTypes()[0]));
                } else {
                    Field f = campo(c, nombre);
                    if (f != null) f.set(bean, convertir(e.getValue(), f.getGenericType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("No se puede crear " + c.getName(), ex);
        }
    }

    private static Map<String, Object> propiedades(Object bean) {
        Map<String, Object> m = new LinkedHashMap<>();
        try {
            for (Method g : bean.getClass().getMethods()) {
                if (Modifier.isStatic(g.getModifiers()) || g.getParameterTypes().length > 0
                        || g.getDeclaringClass() == Object.class) continue;
                String n = g.getName();
                String nombre = null;
                if (n.startsWith("get") && n.length() > 3) nombre = n.substring(3);
                else if (n.startsWith("is") && n.length() > 2
                        && (g.getReturnType() == boolean.class || g.getReturnType() == Boolean.class)) nombre = n.substring(2);
                // Only the first letter is lowered, so getURL gives "uRL"; Firebase lowers the
                // whole leading run of capitals and gives "url".
                if (nombre != null) m.put(Character.toLowerCase(nombre.charAt(0)) + nombre.substring(1), g.invoke(bean));
            }
            for (Field f : bean.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) m.put(f.getName(), f.get(bean));
            }
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("No se puede leer " + bean.getClass().getName(), ex);
        }
        return m;
    }

    private static Method setter(Class<?> c, String nombre) {
        String buscado = "set" + Character.toUpperCase(nombre.charAt(0)) + nombre.substring(1);
        for (Method s : c.getMethods()) {
            if (s.getName().equals(buscado) && s.getParameterTypes().length == 1
                    && !Modifier.isStatic(s.getModifiers())) return s;
        }
        return null;
    }

    private static Field campo(Class<?> c, String nombre) {
        for (Field f : c.getFields()) {
            if (f.getName().equals(nombre) && !Modifier.isStatic(f.getModifiers())) return f;
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumerado(Class c, String nombre) {
        return Enum.valueOf(c, nombre);
    }
}
