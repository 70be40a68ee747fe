/*
 * Contract for saving, reading and checking values by string key.
 */
package org.belsaria.pashanhu.hybrid.utils;

public interface KVStorageAdapter {

    /**
     * 保存键值对
     */
    void save(String key, Object value);

    Object get(String key);

    boolean contains(String key);

}
