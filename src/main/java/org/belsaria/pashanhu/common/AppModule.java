/*
 * Declares a pair of install and uninstall hooks for a module.
 */
package org.belsaria.pashanhu.common;

public interface AppModule {
    public void install();
    public void uninstall();
}
