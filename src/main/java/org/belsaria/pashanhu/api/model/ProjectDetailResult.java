/*
 * Wraps a single Project under the field name detail.
 */
package org.belsaria.pashanhu.api.model;

public class ProjectDetailResult {
    public Project detail;
}
