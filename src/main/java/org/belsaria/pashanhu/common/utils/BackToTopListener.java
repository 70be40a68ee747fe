package org.belsaria.pashanhu.common.utils;

/**
 * Activity Fragment 返回顶部监听器
 */

public interface BackToTopListener {
    /**
     * Implementers return their content to the top.
     */
    void backToTop();
}
