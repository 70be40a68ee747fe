package org.belsaria.pashanhu.common.ui.paginating;

/**
 * The one footer item at the end of the list. A hidden footer keeps its position but takes no
 * space.
 */
public class Footer {
    private boolean visible = true;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
