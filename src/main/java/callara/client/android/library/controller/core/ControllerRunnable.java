/*
 * Subclasses supply run and may override the hooks; BaseControllers calls them in a fixed order
 * and uses getResultClass to type cache reads.
 */
package callara.client.android.library.controller.core;

import callara.client.android.exception.ClientException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The work of a controller. run runs off the main thread; the hooks run on the same thread around
 * it: onPreRun before the request, onPostRun after it and before the listener gets the result,
 * onPreCacheComplete before a cached result is delivered, onPreError before an error is.
 */
public abstract class ControllerRunnable<T> {

    public abstract T run(Controller controller) throws Exception;

    public void onPreRun(Controller controller) {
    }

    public void onPostRun(Controller controller, T result) {
    }

    public void onPreCacheComplete(Controller controller, T cacheResult) {
    }

    public void onPreError(Controller controller, ClientException exception) {
    }

    /**
     * The class of T as the subclass declares it, which names the cache entry's type.
     */
    Class<?> getResultClass() {
        Class<?> clazz = getClass();
        // Walks up to the class that extends ControllerRunnable directly, since its generic
        // superclass carries T. For example, new ControllerRunnable<List<UserBean>>(){} gives
        // List.class through the raw type.
        while (clazz != null && clazz.getSuperclass() != ControllerRunnable.class) {
            clazz = clazz.getSuperclass();
        }
        if (clazz != null && clazz.getGenericSuperclass() instanceof ParameterizedType) {
            Type type = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
            if (type instanceof ParameterizedType) {
                type = ((ParameterizedType) type).getRawType();
            }
            if (type instanceof Class) {
                return (Class<?>) type;
            }
        }
        // When T is left as a type variable, as in a generic subclass, the argument is not a Class
        // and Object.class is returned.
        return Object.class;
    }
}
