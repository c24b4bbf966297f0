/*
 * Wraps each element of a list in its own new CheckableItem, keeping the input order, and returns
 * a fresh ArrayList that the caller owns.
 */
package su.priritia.linguacloud.helper.utils;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.model.CheckableItem;

public class UtilsTransform {

    /** Each item wrapped unchecked; null gives an empty list. */
    public static <T> List<CheckableItem<T>> asCheckableItems(List<T> items) {
        // The result is built before the null check, so the null branch returns an empty,
        // changeable list rather than null.
        List<CheckableItem<T>> result = new ArrayList<>();
        if (items == null) return result;
        for (T item : items) {
            result.add(new CheckableItem<>(item));
        }
        return result;
    }
}
