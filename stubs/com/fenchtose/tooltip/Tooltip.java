// Stands in for com.fenchtose.tooltip.Tooltip of fenchtose's tooltip library (which no registry
// serves): a layer added over a root ViewGroup that shows a content view beside an anchor view,
// with a triangular tip pointing at the anchor. A touch on the layer dismisses it.
package com.fenchtose.tooltip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("ViewConstructor")
public class Tooltip extends ViewGroup {
    public static final int LEFT = 0;
    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;

    private final View anchor;
    private final View content;
    private final int position;
    private final boolean autoAdjust;
    private final Tip tip;
    private final TooltipAnimation animation;
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tipPath = new Path();

    private Tooltip(Builder builder) {
        super(builder.context);
        anchor = builder.anchor;
        content = builder.content;
        position = builder.position;
        autoAdjust = builder.autoAdjust;
        tip = builder.tip;
        animation = builder.animation;
        tipPaint.setColor(tip == null ? 0xffffffff : tip.color);
        setWillNotDraw(false);
        addView(content, content.getLayoutParams() != null ? content.getLayoutParams()
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int[] anchorAt = new int[2];
        int[] selfAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        getLocationInWindow(selfAt);
        int ax = anchorAt[0] - selfAt[0];
        int ay = anchorAt[1] - selfAt[1];
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int tipH = tip == null ? 0 : tip.height;
        int half = tip == null ? 0 : tip.width / 2;
        int left;
        int top;
        tipPath.reset();
        if (position == LEFT || position == RIGHT) {
            top = ay + (anchor.getHeight() - h) / 2;
            left = position == LEFT ? ax - w - tipH : ax + anchor.getWidth() + tipH;
            if (autoAdjust) {
                top = Math.max(0, Math.min(top, (b - t) - h));
            }
            int px = position == LEFT ? left + w + tipH : left - tipH;
            int py = ay + anchor.getHeight() / 2;
            int base = position == LEFT ? px - tipH : px + tipH;
            tipPath.moveTo(px, py);
            tipPath.lineTo(base, py - half);
            tipPath.lineTo(base, py + half);
        } else {
            left = ax + (anchor.getWidth() - w) / 2;
            top = position == TOP ? ay - h - tipH : ay + anchor.getHeight() + tipH;
            if (autoAdjust) {
                left = Math.max(0, Math.min(left, (r - l) - w));
            }
            int px = ax + anchor.getWidth() / 2;
            int py = position == TOP ? top + h + tipH : top - tipH;
            int base = position == TOP ? py - tipH : py + tipH;
            tipPath.moveTo(px, py);
            tipPath.lineTo(px - half, base);
            tipPath.lineTo(px + half, base);
        }
        tipPath.close();
        content.layout(left, top, left + w, top + h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (tip != null) {
            canvas.drawPath(tipPath, tipPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        dismiss();
        return false;
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void appear() {
        if (animation == null || animation.type == TooltipAnimation.NONE) {
            return;
        }
        // REVEAL falls through to a plain fade here, whereas the library draws a circular reveal
        // for it.
        boolean fade = animation.type != TooltipAnimation.SCALE;
        boolean scale = animation.type == TooltipAnimation.SCALE || animation.type == TooltipAnimation.SCALE_AND_FADE;
        content.setAlpha(fade ? 0f : 1f);
        content.setScaleX(scale ? 0f : 1f);
        content.setScaleY(scale ? 0f : 1f);
        content.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(animation.duration).start();
    }

    /** The triangle between the tooltip and its anchor: its base width, height and colour. */
    public static class Tip {
        final int width;
        final int height;
        final int color;

        public Tip(int width, int height, int color) {
            this.width = width;
            this.height = height;
            this.color = color;
        }
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private int position = TOP;
        private View content;
        private ViewGroup root;
        private boolean autoAdjust = true;
        private Tip tip;
        private TooltipAnimation animation;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchor(View view, int position) {
            this.anchor = view;
            this.position = position;
            return this;
        }

        public Builder content(View view) {
            this.content = view;
            return this;
        }

        public Builder into(ViewGroup root) {
            this.root = root;
            return this;
        }

        public Builder autoAdjust(boolean autoAdjust) {
            this.autoAdjust = autoAdjust;
            return this;
        }

        public Builder withTip(Tip tip) {
            this.tip = tip;
            return this;
        }

        public Builder animate(TooltipAnimation animation) {
            this.animation = animation;
            return this;
        }

        /** The library only logs in debug mode; nothing is logged here. */
        public Builder debug(boolean debug) {
            return this;
        }

        public Tooltip show() {
            if (anchor == null || root == null || content == null) {
                throw new NullPointerException("anchor, root and content views are needed");
            }
            Tooltip tooltip = new Tooltip(this);
            root.addView(tooltip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            tooltip.appear();
            return tooltip;
        }
    }
}
