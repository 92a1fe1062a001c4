package com.belbevan.utils;

public final class CollectionUtils {

    private CollectionUtils() {}

    /**
     * Position of the first element equal to value, or -1 when value is null or not present.
     */
    public static int indexOf(double[] array, Double value) {
        if (array != null && value != null) {
            for (int i = 0; i < array.length; i++) {
                if (Double.compare(array[i], value) == 0) {
                    return i;
                }
            }
        }
        return -1;
    }
}
