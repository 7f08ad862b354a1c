// Stand-in for the platform's hidden com.android.internal.util.Predicate, which Fresco 1.7.1's image
// pipeline uses and which the android-all jar of sdk 35 no longer has (needed under Robolectric).
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
