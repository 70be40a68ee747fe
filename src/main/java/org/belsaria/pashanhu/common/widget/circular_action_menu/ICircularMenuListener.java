package org.belsaria.pashanhu.common.widget.circular_action_menu;

/**
 * Callbacks at the start and end of opening and closing.
 */
public interface ICircularMenuListener {
    public void onOpenStart();
    public void onOpenEnd();
    public void onCloseStart();
    public void onCloseEnd();
}
