package common.base.core.callback;

/**
 * Decides for a single item. true means the item is accepted.
 */
public interface ItemFilter<T> {
    boolean accept(T item);
}
