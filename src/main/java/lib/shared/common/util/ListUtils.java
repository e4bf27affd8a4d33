package lib.shared.common.util;

import java.util.List;

import common.base.core.callback.ItemFilter;

public class ListUtils {
    /** Index of the first item the filter accepts, or -1. */
    public static <T> int indexOf(List<T> list, ItemFilter<? super T> filter) {
        // A null list gives -1; a null filter throws only when the list has items.
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (filter.accept(list.get(i))) {
                return i;
            }
        }
        return -1;
    }
}
