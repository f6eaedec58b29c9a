// Stand-in for Firebase Realtime Database's value mapping: beans, maps, lists and scalars to and from the tree.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class BeanMapper {
    private BeanMapper() {
    }

    /** Java value to tree value: Long/Double/String/Boolean or an unmodifiable key-ordered map; null when empty. */
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            if (!(v instanceof Double || v instanceof Float)) return ((Number) v).longValue();
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.2e18 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Character || v instanceof Enum) return v.toString();
        TreeMap<String, Object> m = new TreeMap<>(FirebaseDatabase.KEYS);
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), toTree(e.getValue()));
        } else if (v instanceof List) {
            List<?> l = (List<?>) v;
            for (int i = 0; i < l.size(); i++) m.put(String.valueOf(i), toTree(l.get(i)));
        } else {
            try {
                for (Method g : v.getClass().getMethods()) {
                    String n = g.getName();
                    boolean getter = n.startsWith("get") && n.length() > 3
                            || n.startsWith("is") && n.length() > 2 && g.getReturnType() == boolean.class;
                    if (getter && g.getParameterCount() == 0 && g.getDeclaringClass() != Object.class && included(g)) {
                        m.put(property(n), toTree(g.invoke(v)));
                    }
                }
                for (Field f : v.getClass().getFields()) if (included(f)) m.put(f.getName(), toTree(f.get(v)));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not serialize " + v.getClass().getName(), e);
            }
        }
        m.values().removeIf(x -> x == null);
        return m.isEmpty() ? null : Collections.unmodifiableMap(m);
    }

    /** Tree value to what DataSnapshot.getValue() gives: fresh HashMaps, Longs, Doubles, Strings, Booleans. */
    static Object plain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put((String) e.getKey(), plain(e.getValue()));
        return out;
    }

    /** Tree value to the given type, as Firebase does: setters and public fields, numbers to the field's type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object fromTree(Object v, Type type) {
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (v == null) return null;
        if (c == Object.class) return plain(v);
        if (c == String.class) return v instanceof String ? v : fail(v, c);
        if (c == Boolean.class || c == boolean.class) return v instanceof Boolean ? v : fail(v, c);
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (!(v instanceof Number)) return fail(v, c);
            Number n = (Number) v;
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == long.class || c == Long.class) return n.longValue();
            if (c == double.class || c == Double.class) return n.doubleValue();
            if (c == float.class || c == Float.class) return n.floatValue();
            if (c == short.class || c == Short.class) return n.shortValue();
            return fail(v, c);
        }
        if (c.isEnum()) return v instanceof String ? Enum.valueOf((Class<Enum>) c, (String) v) : fail(v, c);
        if (!(v instanceof Map)) return fail(v, c);
        Map<String, Object> m = (Map<String, Object>) v;
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), args == null ? plain(e.getValue()) : fromTree(e.getValue(), args[1]));
            return out;
        }
        if (List.class.isAssignableFrom(c)) {
            List<Object> out = new ArrayList<>();
            for (Object e : m.values()) out.add(args == null ? plain(e) : fromTree(e, args[0]));
            return out;
        }
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            Object bean = k.newInstance();
            for (Map.Entry<String, Object> e : m.entrySet()) {
                Method setter = null;
                for (Method s : c.getMethods()) {
                    if (s.getName().startsWith("set") && s.getParameterCount() == 1 && included(s)
                            && property(s.getName()).equals(e.getKey())) setter = s;
                }
                if (setter != null) {
                    setter.invoke(bean, fromTree(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                for (Class<?> h = c; h != Object.class; h = h.getSuperclass()) for (Field f : h.getDeclaredFields()) {
                    if (included(f) && f.getName().equals(e.getKey()) && (Modifier.isPublic(f.getModifiers()) || hasGetter(c, f.getName()))) {
                        f.setAccessible(true);
                        Object x = fromTree(e.getValue(), f.getGenericType());
                        if (x != null || !f.getType().isPrimitive()) f.set(bean, x);
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize to " + c.getName() + ": " + e, e);
        }
    }

    /** Real Firebase also fills a private field that backs a public getter. */
    private static boolean hasGetter(Class<?> c, String name) {
        for (Method g : c.getMethods()) {
            if (g.getParameterCount() == 0 && included(g) && (g.getName().startsWith("get") || g.getName().startsWith("is"))
                    && property(g.getName()).equals(name)) return true;
        }
        return false;
    }

    private static Object fail(Object v, Class<?> c) {
        throw new RuntimeException("Failed to convert value of type " + v.getClass().getName() + " to " + c.getSimpleName());
    }

    private static boolean included(Method m) {
        return !Modifier.isStatic(m.getModifiers()) && !m.isAnnotationPresent(Exclude.class);
    }

    private static boolean included(Field f) {
        int mod = f.getModifiers();
        return !Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isAnnotationPresent(Exclude.class);
    }

    /** getUserEmail / setUserEmail / isAlive to userEmail / alive; a leading capital run is lowered (getCPF to cpf). */
    private static String property(String method) {
        char[] c = method.substring(method.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }
}
