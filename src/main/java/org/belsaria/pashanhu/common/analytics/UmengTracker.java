/*
 * Holds a package-private nested enum EVENT whose only constant is CLICK.
 */
package org.belsaria.pashanhu.common.analytics;

public class UmengTracker {
    enum EVENT {
        CLICK(),
    }
}
