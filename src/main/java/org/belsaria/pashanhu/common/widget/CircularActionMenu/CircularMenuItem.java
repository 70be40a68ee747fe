/*
 * Wraps one menu item view together with the two points it moves between and the angle it spins
 * through. A builder fills in defaults, sizes the view and attaches it to its parent. Positions
 * are given as the view's center and become top-left margins when the parent is a FrameLayout.
 */
package org.belsaria.pashanhu.common.widget.CircularActionMenu;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CircularMenuItem {
    public View mItemView;
    public ViewGroup mParentView;
    public Point mOriginPoint;
    public Point mTargetPoint;
    public float mRotateAngle;

    private CircularMenuItem(View itemView, ViewGroup parentView, Point originPoint, Point targetPoint,
                             float angle, ViewGroup.LayoutParams params) {
        mItemView = itemView;
        mParentView = parentView;
        mOriginPoint = originPoint;
        mTargetPoint = targetPoint;
        mRotateAngle = angle;
        // Building an item attaches its view to the parent right away, so each create() call adds
        // one child.
        mParentView.addView(mItemView, params);
    }

    /**
     * Centers the view on the point using its measured size, so before layout, when width and
     * height are 0, the top-left corner lands on the point instead. Params that are not
     * FrameLayout params are set back unchanged.
     */
    public void setPosition(Point point) {
        ViewGroup.LayoutParams params = mItemView.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams)
            ((FrameLayout.LayoutParams) params)
                    .setMargins(point.x - mItemView.getWidth() / 2, point.y - mItemView.getHeight() / 2, 0, 0);
        mItemView.setLayoutParams(params);
    }

    public static class Builder {
        private View itemView;
        private ViewGroup parentView;
        private Point originPoint;
        private Point targetPoint;
        private float rotateAngle;
        private int width;
        private int height;

        public Builder(View itemView, ViewGroup parentView) {
            this.itemView = itemView;
            this.parentView = parentView;
        }

        public Builder setOriginPoint(Point point) {
            this.originPoint = point;
            return this;
        }

        public Builder setTargetPoint(Point point) {
            this.targetPoint = point;
            return this;
        }

        public Builder setRotateAngle(float rotateAngle) {
            this.rotateAngle = rotateAngle;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Zero or null means unset and falls back to a default: both points become (0, 0), the
         * rotation 720 degrees and the size 100 by 100. An explicit 0 angle or size therefore
         * cannot be requested.
         */
        public CircularMenuItem create() {
            if (originPoint == null)
                originPoint = new Point(0, 0);
            if (targetPoint == null)
                targetPoint = new Point(0, 0);
            if (rotateAngle == 0f)
                rotateAngle = 720;
            if (width == 0)
                width = 100;
            if (height == 0)
                height = 100;
            // Plain params of the requested size unless the parent is a FrameLayout.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
            if (parentView instanceof FrameLayout) {
                params = new FrameLayout.LayoutParams(width, height);
                ((FrameLayout.LayoutParams) params).setMargins(originPoint.x - width/2, originPoint.y - height/2, 0, 0);
            }
            return new CircularMenuItem(itemView, parentView, originPoint, targetPoint, rotateAngle, params);
        }
    }
}
