/*
 * Holds a package-private status string and count, with no accessors shown.
 */
package org.belsaria.pashanhu.api.model;

public class LikeResult {
    String status;
    int count;
}
