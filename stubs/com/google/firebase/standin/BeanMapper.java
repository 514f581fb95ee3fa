// Stand-in support for the local Firebase back end (Realtime Database and Firestore stand-ins in
// stubs/): turns the app's values and model objects into plain maps/lists/numbers and back, by the
// objects' public getters, setters and fields, as the Firebase SDKs map model classes.
package com.google.firebase.standin;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BeanMapper {
    private BeanMapper() {}

    /**
     * The value as plain data: null, String, Boolean, Long, Double, Map (String keys), List, and,
     * for Firestore, Timestamp (a Date becomes a Timestamp there). Beans become maps of their
     * properties. Throws IllegalArgumentException for values that cannot be stored.
     */
    public static Object toPlain(Object v, boolean firestore) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long || v instanceof Double) return v;
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Character) return v.toString();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (firestore && v instanceof Timestamp) return v;
        if (firestore && v instanceof Date) return new Timestamp((Date) v);
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!(e.getKey() instanceof String))
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                out.put((String) e.getKey(), toPlain(e.getValue(), firestore));
            }
            return out;
        }
        if (v instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) v) out.add(toPlain(o, firestore));
            return out;
        }
        if (v.getClass().isArray())
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        if (v instanceof Number) return ((Number) v).doubleValue();
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (Method m : v.getClass().getMethods()) {
                String name = getterName(m);
                if (name != null) out.put(name, toPlain(m.invoke(v), firestore));
            }
            for (Field f : v.getClass().getFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) out.put(f.getName(), toPlain(f.get(v), firestore));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not serialize object of class " + v.getClass().getName(), e);
        }
        return out;
    }

    /** The plain value converted to the given type (a class or a generic type of a property). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object convert(Object v, Type type) {
        if (v == null) return null;
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            Type[] args = p.getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw)) {
                Map out = newInstance(raw, HashMap.class);
                for (Map.Entry<?, ?> e : asMap(v, raw).entrySet()) out.put(e.getKey(), convert(e.getValue(), args[1]));
                return out;
            }
            if (Collection.class.isAssignableFrom(raw)) {
                Collection out = newInstance(raw, ArrayList.class);
                for (Object o : asList(v, raw)) out.add(convert(o, args[0]));
                return out;
            }
            return convert(v, raw);
        }
        if (type instanceof WildcardType) return convert(v, ((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof TypeVariable) return v;
        Class<?> c = (Class<?>) type;
        if (c == Object.class) return v;
        if (c == String.class) {
            if (v instanceof String) return v;
            throw mismatch(v, c);
        }
        if (c == Boolean.class || c == boolean.class) {
            if (v instanceof Boolean) return v;
            throw mismatch(v, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (!(v instanceof Number)) throw mismatch(v, c);
            Number n = (Number) v;
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Integer.class || c == int.class) {
                if (n.doubleValue() < Integer.MIN_VALUE || n.doubleValue() > Integer.MAX_VALUE)
                    throw new IllegalArgumentException("Numeric value out of 32-bit integer range: " + n);
                return n.intValue();
            }
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Float.class || c == float.class) return n.floatValue();
            if (c == Short.class || c == short.class) return n.shortValue();
            if (c == Byte.class || c == byte.class) return n.byteValue();
            if (c.isInstance(v)) return v;
            throw mismatch(v, c);
        }
        if (c.isEnum()) {
            if (!(v instanceof String)) throw mismatch(v, c);
            try {
                return Enum.valueOf((Class<Enum>) c, (String) v);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Could not find enum value of " + c.getName() + " for value \"" + v + "\"");
            }
        }
        if (c == Timestamp.class) {
            if (v instanceof Timestamp) return v;
            throw mismatch(v, c);
        }
        if (c == Date.class) {
            if (v instanceof Timestamp) return ((Timestamp) v).toDate();
            throw mismatch(v, c);
        }
        if (Map.class.isAssignableFrom(c)) {
            Map out = newInstance(c, HashMap.class);
            out.putAll(asMap(v, c));
            return out;
        }
        if (Collection.class.isAssignableFrom(c)) {
            Collection out = newInstance(c, ArrayList.class);
            out.addAll(asList(v, c));
            return out;
        }
        if (c.isArray()) throw new IllegalArgumentException("Converting to Arrays is not supported, please use Lists instead");
        if (!(v instanceof Map)) throw mismatch(v, c);
        return toBean((Map<String, Object>) v, c);
    }

    private static <T> T toBean(Map<String, Object> values, Class<T> c) {
        try {
            Constructor<T> ctor;
            try {
                ctor = c.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("Class " + c.getName() + " does not define a no-argument constructor.");
            }
            ctor.setAccessible(true);
            T bean = ctor.newInstance();
            Map<String, List<Method>> setters = new HashMap<>();
            for (Method m : c.getMethods()) {
                if (!Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == 1
                        && m.getName().startsWith("set") && m.getName().length() > 3)
                    setters.computeIfAbsent(propertyName(m.getName().substring(3)), k -> new ArrayList<>()).add(m);
            }
            for (Map.Entry<String, Object> e : values.entrySet()) {
                List<Method> overloads = setters.get(e.getKey());
                if (overloads != null) {
                    // Overloaded setters: the first whose parameter type takes the value.
                    IllegalArgumentException failure = null;
                    for (Method setter : overloads) {
                        try {
                            Object val = convert(e.getValue(), setter.getGenericParameterTypes()[0]);
                            if (val != null || !setter.getParameterTypes()[0].isPrimitive()) setter.invoke(bean, val);
                            failure = null;
                            break;
                        } catch (IllegalArgumentException ex) {
                            failure = ex;
                        }
                    }
                    if (failure != null) throw failure;
                    continue;
                }
                Field f = publicField(c, e.getKey());
                if (f != null) {
                    Object val = convert(e.getValue(), f.getGenericType());
                    if (val != null || !f.getType().isPrimitive()) f.set(bean, val);
                } else {
                    android.util.Log.w("Firebase", "No setter/field for " + e.getKey() + " found on class " + c.getName());
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new IllegalArgumentException("Could not deserialize object of class " + c.getName() + ": " + cause, cause);
        }
    }

    private static Field publicField(Class<?> c, String name) {
        try {
            Field f = c.getField(name);
            int mod = f.getModifiers();
            return Modifier.isStatic(mod) || Modifier.isFinal(mod) ? null : f;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /** The property a public no-argument getter stands for (getFoo/isFoo gives foo), else null. */
    private static String getterName(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getReturnType() == void.class || m.getDeclaringClass() == Object.class) return null;
        String n = m.getName();
        if (n.startsWith("get") && n.length() > 3) return propertyName(n.substring(3));
        if (n.startsWith("is") && n.length() > 2) return propertyName(n.substring(2));
        return null;
    }

    /** Leading capitals become lower case: Name gives name, URLImage gives urlimage. */
    private static String propertyName(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<?> declared, Class<?> fallback) {
        Class<?> c = declared.isInterface() || Modifier.isAbstract(declared.getModifiers()) ? fallback : declared;
        try {
            return (T) c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + declared.getName(), e);
        }
    }

    /** A map, or a list read back as a map of its indexes (the database keeps lists as such maps). */
    private static Map<?, ?> asMap(Object v, Class<?> c) {
        if (v instanceof Map) return (Map<?, ?>) v;
        if (!(v instanceof List)) throw mismatch(v, c);
        Map<String, Object> m = new LinkedHashMap<>();
        List<?> list = (List<?>) v;
        for (int i = 0; i < list.size(); i++) if (list.get(i) != null) m.put(String.valueOf(i), list.get(i));
        return m;
    }

    /** A list, or the values of a map in its key order. */
    private static List<?> asList(Object v, Class<?> c) {
        if (v instanceof List) return (List<?>) v;
        if (v instanceof Map) return new ArrayList<>(((Map<?, ?>) v).values());
        throw mismatch(v, c);
    }

    private static IllegalArgumentException mismatch(Object v, Class<?> c) {
        return new IllegalArgumentException("Failed to convert value of type " + v.getClass().getName() + " to " + c.getSimpleName());
    }
}
