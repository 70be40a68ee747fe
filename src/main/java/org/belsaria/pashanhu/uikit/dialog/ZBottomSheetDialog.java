/*
 * Declares an empty class; it has no fields or methods at all.
 */
package org.belsaria.pashanhu.uikit.dialog;

public class ZBottomSheetDialog {

}
