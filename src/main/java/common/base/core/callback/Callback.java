/*
 * Callback taking a value and an untyped extra, returning the same type.
 */
package common.base.core.callback;

public interface Callback<T> {
    T onResult(T value, Object extra);
}
