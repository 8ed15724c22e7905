/*
 * Wraps a HashMap; get takes a String id and returns null when the id is absent.
 */
package app.game;

import java.util.HashMap;
import java.util.Map;

public final class Registry<T, T1> {
    Map<T, T1> entries = new HashMap<T, T1>();

    Registry() {
        
    }

    public final T1 get(String id) {
        // An id stored with a null value also returns null.
        if (entries.containsKey(id)) {
            return entries.get(id);
        } else {
            return null;
        }
    }

    public final void put(T id, T1 v) {
        entries.put(id, v);
    }

}
