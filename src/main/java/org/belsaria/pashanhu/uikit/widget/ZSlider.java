/*
 * Empty public class, separate from the slider package's ZSlider with this name.
 */
package org.belsaria.pashanhu.uikit.widget;

public class ZSlider {
}
