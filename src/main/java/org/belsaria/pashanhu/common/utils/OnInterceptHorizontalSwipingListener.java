/*
 * Callback that decides from a swipe's dx and dy whether horizontal swiping is intercepted.
 */
package org.belsaria.pashanhu.common.utils;

public interface OnInterceptHorizontalSwipingListener {
    boolean shouldInterceptHorizontalSwiping(float dx, float dy);
}
