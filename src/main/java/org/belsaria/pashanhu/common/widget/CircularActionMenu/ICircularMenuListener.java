/*
 * Callbacks for when a menu's open and close animations start and finish.
 */
package org.belsaria.pashanhu.common.widget.CircularActionMenu;

public interface ICircularMenuListener {
    void onOpenStart();

    void onOpenEnd();

    void onCloseStart();

    void onCloseEnd();
}
