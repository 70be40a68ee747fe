/*
 * Menu facade that keeps the ordered item list and delegates animation to a
 * DefaultAnimationHandler built in the constructor. open, close and toggle check that no animation
 * is running and read the handler's mCurrentType. That value starts as CLOSING, so the first
 * toggle opens.
 */
package org.belsaria.pashanhu.common.widget.circular_action_menu;

import android.view.ViewGroup;

import java.util.ArrayList;

public class CircularMenu {
    private ArrayList<CircularMenuItem> mList;
    private IAnimationHandler mHandler;
    private boolean shown;

    public CircularMenu(ViewGroup viewGroup){
        mList = new ArrayList<CircularMenuItem>();
        mHandler = new DefaultAnimationHandler(this);
        shown = false;
    }
    public void open(){
        if(!isAnimationing() && ((DefaultAnimationHandler)mHandler).mCurrentType != DefaultAnimationHandler.ActionType.OPENING){
            mHandler.open();
            // shown is set as soon as the animation is requested, not when it ends.
            shown = true;
        }
    }
    public void close(){
        if(!isAnimationing() && ((DefaultAnimationHandler)mHandler).mCurrentType != DefaultAnimationHandler.ActionType.CLOSING){
            mHandler.close();
            shown = false;
        }
    }
    public void toggle(){
        if(!isAnimationing()){
            if(((DefaultAnimationHandler)mHandler).mCurrentType == DefaultAnimationHandler.ActionType.OPENING){
                mHandler.close();
                shown = false;
            }
            else if(((DefaultAnimationHandler)mHandler).mCurrentType == DefaultAnimationHandler.ActionType.CLOSING){
                mHandler.open();
                shown = true;
            }
        }
    }
    public boolean isShown(){
        return shown;
    }
    public boolean isAnimationing(){
        return mHandler.isAnimationing();
    }
    public void setListener(ICircularMenuListener listener){
        mHandler.setCircularMenuListener(listener);
    }
    /**
     * Returns this so calls can be chained; the handler reads this live list on each open or
     * close, so items added later join the next animation.
     */
    public CircularMenu addItem(CircularMenuItem item){
        mList.add(item);
        return this;
    }
    public ArrayList<CircularMenuItem> getItemList(){
        return mList;
    }

}
