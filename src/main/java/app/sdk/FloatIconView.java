package app.sdk;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Floating icon placed through AbsoluteLayout params. The callback must be set before any touch,
 * move or clamp with a non-empty position, since those read the container height from it.
 */
public class FloatIconView extends FrameLayout {

    private int downRawX, downRawY;             // 按下时屏幕坐标
    private int lastRawX, lastRawY;                 // 上一次触摸的位置
    private int touchOffsetX, touchOffsetY; // 手指相对于 View 左上角的偏移
    private boolean dragging;            // 是否是拖动

    private ImageView iconView;

    private FloatIconCallback callback;

    // 图标是否位于屏幕左半边
    public boolean isOnLeftSide() {
        return onLeftSide;
    }
    private boolean onLeftSide = true;
    private int screenWidth;
    private Button redDot;


    private boolean snappedToEdge = true;
    private boolean touchable = true;

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public Point getLastPosition() {
        return lastPosition;
    }

    private Point lastPosition;


    /**
     * lastPosition is only set on ACTION_DOWN, so this needs at least one touch first.
     */
    public void restorePosition() {
        params.x = lastPosition.x;
        params.y = lastPosition.y;
        clampPosition();
        moveTo(params.x, params.y);
    }

    public void setIconCallback(FloatIconCallback callback) {
        this.callback = callback;
    }

    // 容器高度由回调提供
    private int getScreenHeight(){
        return this.callback.getContainerHeight();
    }

    public void setRedDotVisible(boolean isVisible){
        redDot.setVisibility(isVisible?VISIBLE:INVISIBLE);
    }
    private int iconSize;
    

    /*贴边自动收缩*/
    private Runnable tuckRunnable;
    private Runnable fadeRunnable;

    private AbsoluteLayout.LayoutParams params;


    /**
     * Clamps x to [0, screenWidth - iconSize]. y is only capped from below, and only when the
     * container height is positive. x is then snapped to an edge if within 24dp of it. Example:
     * width 1080, icon 150, threshold 72px: x=60 becomes 0; x=870 leaves a 60px gap and becomes
     * 930.
     */
    public void clampPosition() {
        if (params.x < 0) params.x = 0;
        if (params.x > screenWidth - iconSize) params.x = screenWidth - iconSize;
        if (getScreenHeight() > 0 && params.y > getScreenHeight() - iconSize) params.y = getScreenHeight() - iconSize;
        // 判断是否贴边
        int snapThresholdPx = DisplayUtil.toPx(getContext(), 24);
        if (params.x < snapThresholdPx) {
            params.x = 0;
            snappedToEdge = true;
        } else if (screenWidth - iconSize - params.x < snapThresholdPx) {
            params.x = screenWidth - iconSize;
            snappedToEdge = true;
        } else {
            snappedToEdge = false;
        }

        // The side is judged after snapping and picks the tuck direction.
        if (params.x < screenWidth / 2) {
            onLeftSide = true;
        } else {
            onLeftSide = false;
        }
    }

    public void setParams(AbsoluteLayout.LayoutParams params) {
        this.params = params;
        clampPosition();
    }

    /**
     * Does nothing while not visible. It bounds by measured size, not iconSize, and lays out
     * directly, so callers also put the spot in params for the parent's next layout pass.
     */
    public void moveTo(int x, int y) {
        if (super.getVisibility() != VISIBLE) return;
        // 确保在边界内
        if (x < 0) x = 0;
        if (x > screenWidth - getMeasuredWidth()) x = screenWidth - getMeasuredWidth();
        if (y < 0) y = 0;
        if (y > callback.getContainerHeight() - getMeasuredHeight()) {
            y = callback.getContainerHeight() - getMeasuredHeight();
        }

        layout(x, y, x + getMeasuredWidth(), y + getMeasuredHeight());
        invalidate();
    }

    public AbsoluteLayout.LayoutParams getParams() {
        return params;
    }

    public FloatIconView(Activity activity, int size) {
        super(activity);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        this.iconSize = size;
        this.iconView = new ImageView(activity);
        int padding = DisplayUtil.toPx(activity, 2);
        this.iconView.setImageResource(ResourceUtil.getDrawableId(activity, "quatetia_float_icon"));
        this.iconView.setPadding(padding, padding, padding, padding);
        addView(iconView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        redDot = (Button)LayoutInflater.from(iconView.getContext()).inflate(ResourceUtil.getLayoutId(iconView.getContext(),"quatetia_view_float_red_dot"), null);
        FrameLayout.LayoutParams lp = new LayoutParams(DisplayUtil.toPx(activity,12),DisplayUtil.toPx(activity,12), Gravity.RIGHT);
        // Margins are raw pixels, while the dot's size is in dp.
        lp.setMargins(0,16,16,0);
        addView(redDot,lp);
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        this.redDot.setVisibility(INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch fall through to views underneath.
        if (!touchable) return false;
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Saved before any drag so restorePosition can go back to where the touch began.
                lastPosition = new Point(params.x, params.y);
                // Cancels pending tuck or fade and clears a filled-after animation, so the icon is
                // whole while touched.
                showIcon();
                downRawX = x;
                downRawY = y;
                lastRawX = x;
                lastRawY = y;
                // Keeps the grab point under the finger while dragging.
                touchOffsetX = x - getLeft();
                touchOffsetY = y - getTop();
                break;
            case MotionEvent.ACTION_MOVE:
                // 只要明显移动就算拖动（±10px）
                int dx = (int) event.getRawX() - downRawX;
                int dy = (int) event.getRawY() - downRawY;
                // Under 10px from the down point nothing moves and lastRaw stays equal to downRaw,
                // so a small jitter still counts as a click on release.
                if (Math.abs(dx) >= 10 || Math.abs(dy) >= 10) {
                    dragging = true;
                } else {
                    break;
                }

                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();

                // 更新 LayoutParams
                params.x = x - touchOffsetX;
                params.y = y - touchOffsetY;
                moveTo(params.x, params.y);

                //回调

                callback.onDrag();
                break;

            case MotionEvent.ACTION_UP:
                // Cleared here so tuck and fade runnables posted after this can run; they skip
                // while dragging.
                dragging = false;

                // 没移动 → 触发点击
                if (Math.abs(downRawX - lastRawX) == 0 &&
                        Math.abs(downRawY - lastRawY) == 0) {
                    performClick();
                    return true;
                }

                // 有移动 → 吸边
                int parentWidth = DeviceInfo.getScreenSize(getContext())[0];
                // Snaps to the nearer half. Example: width 1080, x=500 goes to 0, x=540 goes to
                // 1080 minus the measured width.
                if (params.x < parentWidth / 2) {
                    params.x = 0; // 贴左边
                } else {
                    params.x = parentWidth - getMeasuredWidth(); // 贴右边
                }

                // 竖向位置保持原样
                params.y = getTop();

                moveTo(params.x, params.y); // 手动移动

                // 自动收缩逻辑
                callback.onDragEnd();
                callback.isTuckEnabled();

                break;
        }
        return true;
    }

    private void setViewAlpha(int alpha) {
        this.iconView.setAlpha(alpha);
    }

    /*贴边自动收缩*/

    {
        tuckRunnable = new Runnable() {
            @Override
            public void run() {
                if (!dragging) playTuckAnimation();
            }
        };
        this.fadeRunnable = new Runnable() {
            @Override
            public void run() {
                if (!FloatIconView.this.dragging) {
                    fadeOut();
                }
            }
        };
    }

    private void fadeOut() {
        // Fill-after keeps the faded look until showIcon clears the animation.
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0.49019608f);
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);
        startAnimation(fadeOut);
    }

    public void cancelScheduled() {
        removeCallbacks(tuckRunnable);
        removeCallbacks(fadeRunnable);
    }

    public void showIcon() {
        cancelScheduled();
        clearAnimation();
        setViewAlpha(255);
    }
    /**
     * Reads snappedToEdge as last set by clampPosition: 1.5s to tuck at an edge, 3s to fade
     * elsewhere.
     */
    public void scheduleFade() {
        if (snappedToEdge) {
            postDelayed(tuckRunnable, 1500); // 贴边：1.5 秒后收缩
        } else {
            postDelayed(fadeRunnable, 3000); // 中间：半透明
        }
    }

    private void playTuckAnimation() {
        AnimationSet animationSet = new AnimationSet(true);

        // The left side turns +45° and slides half its width off the left edge; the right side
        // mirrors this.
        float rotateDeg = onLeftSide ? 45f : -45f;
        // 绕中心点旋转
        RotateAnimation rotate = new RotateAnimation(0f, rotateDeg,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotate.setDuration(300);
        animationSet.addAnimation(rotate);

        float translateX = onLeftSide ? -0.5f : 0.5f;
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, translateX,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);

        // 向左偏或向右偏
        translate.setDuration(300);

        // 半透明
        AlphaAnimation alpha = new AlphaAnimation(1f, 0.49019608f);
        // The fade starts at 750ms, after the 300ms turn and slide have ended, and finishes at
        // 1050ms.
        alpha.setStartOffset(1500 / 2);
        alpha.setDuration(300);
        animationSet.addAnimation(alpha);


        animationSet.addAnimation(translate);

        // Keeps the tucked pose until showIcon calls clearAnimation.
        animationSet.setFillAfter(true);
        startAnimation(animationSet);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public interface FloatIconCallback{
        boolean isTuckEnabled();
        void onDragEnd();
        void onDrag();
        int getContainerHeight();
    }
}
