/*
 * Declares a public keyboard helper class with no members.
 */
package org.belsaria.pashanhu.uikit.utils;

public class ZKeyboardHelper {

}
