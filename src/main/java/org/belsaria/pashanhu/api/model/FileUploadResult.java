/*
 * Wraps a single package-private url string, with no accessors or constructors.
 */
package org.belsaria.pashanhu.api.model;

public class FileUploadResult {
    String url;
}
