/*
 * Backs the hybrid key-value storage with Hawk: get returns null for a missing key, save stores,
 * contains checks presence.
 */
package org.belsaria.pashanhu.common.hybrid;

import com.orhanobut.hawk.Hawk;

import org.belsaria.pashanhu.hybrid.utils.KVStorageAdapter;

public class JMFKvStorageAdapter implements KVStorageAdapter {
    @Override
    public Object get(String key) {
        return Hawk.get(key, null);
    }

    @Override
    public void save(String key, Object object) {
        Hawk.put(key, object);
    }

    @Override
    public boolean contains(String key) {
        return Hawk.contains(key);
    }
}
