/*
 * Maps a value, or a Class passed as the value, to a non-primitive Class by swapping each
 * primitive type for its wrapper.
 */
package callara.client.android.utils.java;

/**
 * The class of a value, or of a Class itself, with primitives boxed, so a declared parameter type
 * and the argument passed for it compare equal. Null gives null.
 */
public class TypeTools {

    public static Class<?> getClass(Object object) {
        if (object == null) {
            return null;
        }
        // A Class argument is used as is rather than giving Class.class, so int.class passed in
        // yields Integer.class, while 5 passed in is already boxed to Integer.
        Class<?> cls = object instanceof Class ? (Class<?>) object : object.getClass();
        if (!cls.isPrimitive()) {
            return cls;
        }
        if (cls == int.class) return Integer.class;
        if (cls == long.class) return Long.class;
        if (cls == boolean.class) return Boolean.class;
        if (cls == short.class) return Short.class;
        if (cls == byte.class) return Byte.class;
        if (cls == float.class) return Float.class;
        if (cls == double.class) return Double.class;
        if (cls == char.class) return Character.class;
        // After the eight checks, only void is left among the primitives; it maps to Void.class.
        return Void.class;
    }
}
