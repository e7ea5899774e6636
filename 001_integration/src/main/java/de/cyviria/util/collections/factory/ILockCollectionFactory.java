/*
 * getInstance returns an anonymous factory that makes insertion-ordered LinkedHashMaps, wrapped by
 * Collections.synchronizedMap when threadSafe is true.
 */
package de.cyviria.util.collections.factory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes collections that are thread safe or not, as asked.
 */
public interface ILockCollectionFactory {

    <K, V> Map<K, V> newLinkedMap();

    static ILockCollectionFactory getInstance(final boolean threadSafe) {
        return new ILockCollectionFactory() {
            @Override
            public <K, V> Map<K, V> newLinkedMap() {
                final Map<K, V> map = new LinkedHashMap<>();
                // A synchronized map locks on itself, so iteration still needs a synchronized
                // block on the map.
                return threadSafe ? Collections.synchronizedMap(map) : map;
            }
        };
    }

}
