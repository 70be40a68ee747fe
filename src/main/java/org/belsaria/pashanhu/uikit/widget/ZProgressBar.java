/*
 * Declares a plain public class, unrelated to ProgressBar, with no members.
 */
package org.belsaria.pashanhu.uikit.widget;

public class ZProgressBar {
}
