/*
 * Operations a menu needs from an animator: open, close, busy check, listener.
 */
package org.belsaria.pashanhu.common.widget.circular_action_menu;

public interface IAnimationHandler {
    public void open();
    public void close();
    public boolean isAnimationing();
    public void setCircularMenuListener(ICircularMenuListener listener);

}
