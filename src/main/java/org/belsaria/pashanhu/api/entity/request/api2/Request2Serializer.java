/*
 * Contract for request types that render their fields as one string.
 */
package org.belsaria.pashanhu.api.entity.request.api2;

public interface Request2Serializer {
    String ConvertToString();
}
