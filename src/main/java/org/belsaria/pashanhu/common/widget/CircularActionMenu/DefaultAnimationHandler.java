/*
 * Animates every menu item from its origin to its target point on open, and back on close. Each
 * item gets one ObjectAnimator that changes translation, rotation, scale and alpha together. When
 * an item's animator ends, the translation is turned into a real layout position, so the next
 * animation starts from where the item rests. The first item's animator also reports start and end
 * to the menu listener.
 */
package org.belsaria.pashanhu.common.widget.CircularActionMenu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public class DefaultAnimationHandler implements IAnimationHandler {
    /**
     * Length of every item animation, in milliseconds.
     */
    protected static final int DURATION = 500;

    protected enum ActionType {
        OPENING, CLOSING
    }

    /**
     * The last requested direction, starting as CLOSING. CircularMenu reads it to skip repeated
     * requests and to pick the toggle direction.
     */
    public ActionType mCurrentType = ActionType.CLOSING;
    /**
     * Set in open() or close() only when there are items. Any single item's animator ending or
     * being cancelled clears it, not the last one to finish.
     */
    private boolean bAnimationing = false;
    private ICircularMenuListener mListener;
    private CircularMenu mMenu;

    public DefaultAnimationHandler(CircularMenu menu) {
        this.mMenu = menu;
    }

    /**
     * Runs per item and snaps the view to its final state when its animator ends.
     */
    private class DefaultAnimationListener implements Animator.AnimatorListener {
        private CircularMenuItem menuItem;
        private ActionType actionType;

        public DefaultAnimationListener(CircularMenuItem menuItem, ActionType type) {
            this.menuItem = menuItem;
            this.actionType = type;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            bAnimationing = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            bAnimationing = false;
            // Translation is reset before setPosition moves the layout, so the offset is not
            // counted twice. After an open the item sits at its target with no translation, and
            // close then animates relative to that point.
            menuItem.mItemView.setTranslationX(0);
            menuItem.mItemView.setTranslationY(0);
            if (actionType == ActionType.OPENING) {
                menuItem.mItemView.setRotation(0);
                menuItem.mItemView.setScaleX(1F);
                menuItem.mItemView.setScaleY(1F);
                menuItem.mItemView.setAlpha(1F);
                menuItem.setPosition(menuItem.mTargetPoint);
            } else if (actionType == ActionType.CLOSING) {
                // A closed item keeps its place in the layout but is hidden by scale 0 and alpha
                // 0, ready for the next open.
                menuItem.mItemView.setRotation(0);
                menuItem.mItemView.setScaleX(0F);
                menuItem.mItemView.setScaleY(0F);
                menuItem.mItemView.setAlpha(0F);
                menuItem.setPosition(menuItem.mOriginPoint);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            bAnimationing = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Attached only to the first item's animator, so the menu listener hears one start and one end
     * per open or close.
     */
    private class NotifyAnimationListener implements Animator.AnimatorListener {
        private ActionType actionType;

        public NotifyAnimationListener(ActionType type) {
            this.actionType = type;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (this.actionType == ActionType.OPENING) {
                if (mListener != null)
                    mListener.onOpenStart();
            } else if (this.actionType == ActionType.CLOSING) {
                if (mListener != null)
                    mListener.onCloseStart();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (this.actionType == ActionType.OPENING) {
                if (mListener != null)
                    mListener.onOpenEnd();
            } else if (this.actionType == ActionType.CLOSING) {
                if (mListener != null)
                    mListener.onCloseEnd();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    @Override
    public void open() {
        if (!bAnimationing) {
            mCurrentType = ActionType.OPENING;
            bAnimationing = mMenu.getItemList().size() > 0;
            for (int i = 0; i < mMenu.getItemList().size(); i++) {
                CircularMenuItem item = mMenu.getItemList().get(i);
                // Every item starts hidden and grows to full size while it moves.
                item.mItemView.setScaleX(0);
                item.mItemView.setScaleY(0);
                item.mItemView.setAlpha(0f);
                // The view is laid out at the origin, so it moves by target minus origin. For
                // example, origin (100, 100) and target (250, 40) give a translation of (150,
                // -60).
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                        item.mTargetPoint.x - item.mOriginPoint.x);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                        item.mTargetPoint.y - item.mOriginPoint.y);
                // Only the end value is given, so rotation runs from the current angle, 0 after a
                // previous end, to mRotateAngle.
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, item.mRotateAngle);
                PropertyValuesHolder pvhsX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1);
                PropertyValuesHolder pvhsY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1);
                PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat(View.ALPHA, 1);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(item.mItemView, pvhX, pvhY, pvhR, pvhsX, pvhsY, pvhA);
                animation.setDuration(DURATION);
                animation.setInterpolator(new OvershootInterpolator(0.9f));
                animation.addListener(new DefaultAnimationListener(item, ActionType.OPENING));
                // The listener must already be set when open() is called; one set later gets no
                // callbacks for this run.
                if (i == 0 && mListener != null)
                    animation.addListener(new NotifyAnimationListener(ActionType.OPENING));
                animation.start();
            }
        }
    }

    @Override
    public void close() {
        if (!bAnimationing) {
            mCurrentType = ActionType.CLOSING;
            bAnimationing = mMenu.getItemList().size() > 0;
            for (int i = 0; i < mMenu.getItemList().size(); i++) {
                CircularMenuItem item = mMenu.getItemList().get(i);
                item.mItemView.setScaleX(1);
                item.mItemView.setScaleY(1);
                item.mItemView.setAlpha(1f);
                // After an open the view rests at its target, so the offset points back to the
                // origin. With the example points this gives (-150, 60).
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                        item.mOriginPoint.x - item.mTargetPoint.x);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                        item.mOriginPoint.y - item.mTargetPoint.y);
                // Spins back in the opposite direction through the same angle.
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, -item.mRotateAngle);
                PropertyValuesHolder pvhsX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0);
                PropertyValuesHolder pvhsY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0);
                PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat(View.ALPHA, 0f);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(item.mItemView, pvhX, pvhY, pvhR, pvhsX, pvhsY, pvhA);
                animation.setDuration(DURATION);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.addListener(new DefaultAnimationListener(item, ActionType.CLOSING));
                if (i == 0 && mListener != null)
                    animation.addListener(new NotifyAnimationListener(ActionType.CLOSING));
                animation.start();
            }
        }
    }

    @Override
    public boolean isAnimationing() {
        return bAnimationing;
    }

    @Override
    public void setCircularMenuListener(ICircularMenuListener listener) {
        this.mListener = listener;
    }
}
