/*
 * Animates every menu item between its origin and target points and reports progress to one
 * optional listener. open and close each set mCurrentType, mark the handler busy when items exist,
 * and start one ObjectAnimator per item. Each animator moves its view by translation while scaling
 * and fading it. At the end, a per-item listener clears the busy flag, drops the translation and
 * moves the view's margins to the point reached, so the layout itself holds the final position.
 * Only the first item's animator carries the notifying listener, so callbacks fire once per run.
 */
package org.belsaria.pashanhu.common.widget.circular_action_menu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public class DefaultAnimationHandler implements IAnimationHandler {
    protected static final int DURATION = 300;
    protected enum ActionType{
        OPENING,
        CLOSING
    }

    private CircularMenu mMenu;
    private boolean bAnimationing = false;
    private ICircularMenuListener mListener;
    /**
     * Read by CircularMenu to decide what open, close and toggle do; it is set at the start of
     * each run, not at its end.
     */
    public ActionType mCurrentType = ActionType.CLOSING;

    public DefaultAnimationHandler(CircularMenu menu){
        this.mMenu = menu;
    }
    
    @Override
    public void open() {
        if(!bAnimationing) {
            mCurrentType = ActionType.OPENING;
            // With an empty list nothing is started, so the flag stays false and no listener
            // callback fires.
            bAnimationing = mMenu.getItemList().size() > 0;
            for (int index = 0; index < mMenu.getItemList().size(); index++) {
                CircularMenuItem item = mMenu.getItemList().get(index);
                // The view is forced to scale 0 and alpha 0 first, because each single-value
                // holder animates from the current property value to the given end value.
                item.mItemView.setScaleX(0);
                item.mItemView.setScaleY(0);
                item.mItemView.setAlpha(0);

                // The translation is the offset from origin to target, since the view's margins
                // still place it at the origin: origin (100, 400) and target (250, 250) give X 150
                // and Y -150.
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, item.mTargetPoint.x - item.mOriginPoint.x);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, item.mTargetPoint.y - item.mOriginPoint.y);
                PropertyValuesHolder pvhsX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
                PropertyValuesHolder pvhsY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);
                PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat(View.ALPHA, 1f);

                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(item.mItemView, pvhX, pvhY, pvhsX, pvhsY, pvhA);
                animation.setDuration(DURATION);
                animation.setInterpolator(new OvershootInterpolator(0.9f));
                animation.addListener(new DefaultAnimationListener(item, ActionType.OPENING));
                // All animators share DURATION, so the first one's start and end stand for the
                // whole run. The notifier is attached only if a listener is already set when the
                // run starts.
                if (index == 0) {
                    if (mListener != null) {
                        animation.addListener(new NotifyAnimationListener(ActionType.OPENING));
                    }
                }
                animation.start();
            }

        }

    }

    @Override
    public void close() {
        if(!bAnimationing) {
            mCurrentType = ActionType.CLOSING;
            bAnimationing = mMenu.getItemList().size() > 0;

            for (int index = 0; index < mMenu.getItemList().size(); index++) {
                CircularMenuItem item = mMenu.getItemList().get(index);
                item.mItemView.setScaleX(1);
                item.mItemView.setScaleY(1);
                item.mItemView.setAlpha(1);

                // Reversed offset, since after an open the margins place the view at the target;
                // the same example gives X -150 and Y 150.
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, item.mOriginPoint.x - item.mTargetPoint.x);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, item.mOriginPoint.y - item.mTargetPoint.y);
                PropertyValuesHolder pvhsX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0f);
                PropertyValuesHolder pvhsY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f);
                PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat(View.ALPHA, 0f);

                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(item.mItemView, pvhX, pvhY, pvhsX, pvhsY, pvhA);
                animation.setDuration(DURATION);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.addListener(new DefaultAnimationListener(item, ActionType.CLOSING));
                if (index == 0) {
                    if (mListener != null) {
                        animation.addListener(new NotifyAnimationListener(ActionType.CLOSING));
                    }
                }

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

    /**
     * Forwards the start and end of one animator to mListener as open or close events, checking
     * mListener again at call time.
     */
    private class NotifyAnimationListener implements Animator.AnimatorListener{
        private ActionType actionType;

        public NotifyAnimationListener(ActionType type){
            actionType = type;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if(actionType == ActionType.OPENING){
                if(mListener != null){
                    mListener.onOpenStart();
                }
            }
            else if(actionType == ActionType.CLOSING){
                if(mListener != null){
                    mListener.onCloseStart();
                }
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if(actionType == ActionType.OPENING){
                if(mListener != null){
                    mListener.onOpenEnd();
                }
            }
            else if(actionType == ActionType.CLOSING){
                if(mListener != null){
                    mListener.onCloseEnd();
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
    private class DefaultAnimationListener implements Animator.AnimatorListener {
        private CircularMenuItem menuItem;
        private ActionType actionType;

        public DefaultAnimationListener(CircularMenuItem menuItem, ActionType type){
            this.menuItem = menuItem;
            actionType = type;
        }

        /**
         * Every item's start sets the flag, but the first item to end clears it, while the others
         * may still be running.
         */
        @Override
        public void onAnimationStart(Animator animation) {
            bAnimationing = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            bAnimationing = false;
            // Resetting the translation together with the setPosition call below keeps the view
            // where the animation left it, with the margins now carrying the position.
            menuItem.mItemView.setTranslationX(0);
            menuItem.mItemView.setTranslationY(0);
            if(actionType == ActionType.OPENING){
                menuItem.mItemView.setRotation(0);

                menuItem.mItemView.setScaleX(1f);
                menuItem.mItemView.setScaleY(1f);

                menuItem.mItemView.setAlpha(1f);
                menuItem.setPosition(menuItem.mTargetPoint);
            }
            else if(actionType == ActionType.CLOSING){
                menuItem.mItemView.setRotation(0);

                menuItem.mItemView.setScaleX(0f);
                menuItem.mItemView.setScaleY(0f);

                menuItem.mItemView.setAlpha(0f);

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

}
