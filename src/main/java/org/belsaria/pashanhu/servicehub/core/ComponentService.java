/*
 * Marker type with no methods: it bounds every key and value that ServiceHub stores.
 */
package org.belsaria.pashanhu.servicehub.core;

public interface ComponentService {
}
