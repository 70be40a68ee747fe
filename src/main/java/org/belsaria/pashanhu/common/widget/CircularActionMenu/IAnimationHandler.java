/*
 * Animates a menu open or closed and reports whether it is running.
 */
package org.belsaria.pashanhu.common.widget.CircularActionMenu;

public interface IAnimationHandler {
    void open();

    void close();

    boolean isAnimationing();

    void setCircularMenuListener(ICircularMenuListener listener);
}
