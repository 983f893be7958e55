package com.galreria.framework.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.galreria.framework.BackHandler;
import com.galreria.framework.ThemeRes;
import com.galreria.util.ResourceUtil;
import com.galreria.widget.TabPager;

/**
 * Draws a track, a progress fill and a thumb, all sized from drawables. A touch along the x axis
 * sets the value, which is kept within min and max.
 */
public class SeekBarView extends View implements BackHandler.BackListener, TabPager.PageListener {
    private int max = 100;
    private int min = 0;
    private int progressHeight = 0;
    private boolean pressed;
    private int progress;
    private Drawable trackDrawable;
    private Drawable progressDrawable;
    private Drawable thumbDrawable;
    private OnSeekBarChangeListener seekBarListener;
    private Drawable thumb;
    private int thumbOffset;

    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBarView seekBarView, int progress);
    }

    public SeekBarView(Context context) {
        super(context);
        this.pressed = false;
        initDrawables();
    }

    private void initDrawables() {
        this.thumbDrawable = ResourceUtil.getDrawable(ThemeRes.drawable.seekbar_thumb);
        this.trackDrawable = ResourceUtil.getDrawable(ThemeRes.drawable.seekbar_slider_bg);
        this.progressDrawable = ResourceUtil.getDrawable(ThemeRes.drawable.seekbar_slider_progress);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return this.max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMin() {
        return this.min;
    }

    public void setProgressHeight(int height) {
        this.progressHeight = height;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.seekBarListener = listener;
    }

    /**
     * Values at or above max become max, and values at or below min become min. The listener is
     * called only when fromUser is true, and setProgress always passes true, so values set in code
     * are reported too.
     */
    public void setProgressInternal(int progress, boolean fromUser) {
        if (progress >= this.max) {
            progress = this.max;
        } else if (progress <= this.min) {
            progress = this.min;
        }
        this.progress = progress;
        // The drawables are moved before the listener runs, so a listener reading the view sees
        // the new position.
        updateLayout();
        if (this.seekBarListener != null && fromUser) {
            this.seekBarListener.onProgressChanged(this, this.progress);
        }
    }

    public void setProgress(int progress) {
        setProgressInternal(progress, true);
    }

    public int getProgress() {
        return this.progress;
    }

    public void setThumb(Drawable thumb) {
        if (this.thumb == null) {
            this.thumb = thumb;
            // thumbDrawable is the drawable that onDraw paints. The incoming thumb takes over its
            // level, state and bounds before it replaces thumbDrawable.
            syncDrawableState(thumb, this.thumbDrawable);
            this.thumbDrawable = thumb;
            return;
        }
        Rect bound = this.thumb.getBounds();
        int width = thumb.getIntrinsicWidth();
        int height = thumb.getIntrinsicHeight();
        int left = ((bound.left + bound.right) - width) / 2;
        int top = ((bound.top + bound.bottom) - height) / 2;
        Rect newBound = new Rect(left, top, left + width, top + height);
        syncDrawableState(thumb, this.thumbDrawable);
        thumb.setBounds(newBound);
        this.thumbDrawable = thumb;
        this.thumb = thumb;
    }

    public void setThumbOffset(int offset) {
        this.thumbOffset = offset;
    }

    /**
     * Does nothing if either drawable is null. Copying the bounds lets a swapped-in drawable draw
     * in place right away, without waiting for onSizeChanged.
     */
    private void syncDrawableState(Drawable dst, Drawable src) {
        if (src != null && dst != null) {
            dst.setLevel(src.getLevel());
            dst.setState(src.getState());
            dst.setBounds(src.getBounds());
        }
    }

    /**
     * Centres the thumb on scale times the padded width, letting it stick out past each edge by at
     * most thumbOffset. It is also centred vertically. For example, w 200 with padding 10 on each
     * side gives 180; scale 0.5 with a thumb 20 wide gives left 10 + 90 - 10 = 90.
     */
    private void positionThumb(int w, Drawable thumb, float scale) {
        int availWidth = (w - getPaddingLeft()) - getPaddingRight();
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        int left = getPaddingLeft() + ((int) (availWidth * scale)) - (thumbWidth >> 1);
        if (left < (-this.thumbOffset)) {
            left = -this.thumbOffset;
        } else if (left > (this.thumbOffset + w) - thumbWidth) {
            left = (this.thumbOffset + w) - thumbWidth;
        }
        int top = (getHeight() - thumbHeight) / 2;
        thumb.setBounds(left, top, left + thumbWidth, top + thumbHeight);
    }

    public Drawable getProgressDrawable() {
        return this.progressDrawable;
    }

    /**
     * This does not call super. The drawable becomes the track that onDraw paints, not the View
     * background.
     */
    @Override
    public void setBackgroundDrawable(Drawable d) {
        syncDrawableState(d, this.trackDrawable);
        this.trackDrawable = d;
    }

    public void setProgressDrawable(Drawable d) {
        syncDrawableState(d, this.progressDrawable);
        this.progressDrawable = d;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            // pressed stays true through moves.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.pressed = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.pressed = false;
                    break;
            }
            handleTouch(event);
            // Returning true while enabled takes the whole gesture. When disabled, false lets the
            // events pass on.
            return true;
        }
        return false;
    }

    private void handleTouch(MotionEvent event) {
        // Only down and move change the value. Lifting the finger keeps the last value,
        // and the float is truncated to int.
        if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) && !isWithinTapSlop(event)) {
            setProgress((int) getProgressFromTouch(event));
        }
    }

    /**
     * If x is left of the padding the scale is 0, and if it is right of the padded area the scale
     * is 1. For example, width 220 with padding 10 and min 0, max 100: x 110 gives scale 0.5, so
     * 50.
     */
    protected float getProgressFromTouch(MotionEvent event) {
        int width = getWidth();
        int availWidth = (width - getPaddingLeft()) - getPaddingRight();
        int x = (int) event.getX();
        float scale = 0.0f;
        if (x < getPaddingLeft()) {
            scale = 0.0f;
        } else if (x > width - getPaddingRight()) {
            scale = 1.0f;
        } else {
            scale = (float) (x - getPaddingLeft()) / availWidth;
        }
        int max = getMax();
        int min = getMin();
        float progress = (scale * (max - min)) + min;
        // The lower bound here is 0, not min. setProgressInternal applies min afterwards.
        if (progress < 0.0f) {
            progress = 0.0f;
        } else if (progress > max) {
            progress = max;
        }
        return progress;
    }

    // Swallows the first move after a down event while it stays within 3 pixels of the down position.
    private boolean isWithinTapSlop(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The down event's x is kept as the reference point for the distance test; the event
            // itself is recycled once it has been dispatched.
            this.lastTouchX = event.getX();
        } else if (this.tapCandidate || event.getAction() != MotionEvent.ACTION_MOVE || Math.abs(event.getX() - this.lastTouchX) > 3.0f) {
            this.tapCandidate = false;
            return false;
        } else {
            this.tapCandidate = true;
            return true;
        }
        this.tapCandidate = false;
        return false;
    }

    private float lastTouchX = 0.0f;
    private boolean tapCandidate = false;

    @Override
    protected void onDraw(Canvas canvas) {
        // Painted back to front so the thumb sits on top. trackDrawable and progressDrawable are
        // dereferenced without a null check.
        this.trackDrawable.draw(canvas);
        this.progressDrawable.draw(canvas);
        drawThumb(canvas);
    }

    private void drawThumb(Canvas canvas) {
        if (this.thumbDrawable != null) {
            this.thumbDrawable.draw(canvas);
        }
    }

    private void updateLayout() {
        float scale;
        // Scale is measured from min, as the touch mapping is. Progress 50 with min 25 and max 125
        // puts the fill's right edge at a quarter of the full width. A max not above min gives
        // scale 0.
        if (this.max > this.min) {
            scale = (float) (this.progress - this.min) / (this.max - this.min);
        } else {
            scale = 0.0f;
        }
        if (this.progressDrawable != null) {
            int backWidth = (int) (getWidth() * scale);
            // Only the right edge moves. Left, top and bottom keep what onSizeChanged set.
            setDrawableBounds(this.progressDrawable, this.progressDrawable.getBounds().left, this.progressDrawable.getBounds().top, backWidth, this.progressDrawable.getBounds().bottom);
        }
        if (this.thumbDrawable != null) {
            positionThumb(getWidth(), this.thumbDrawable, scale);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A progressHeight of 0 or less falls back to the fill drawable's intrinsic height.
        this.progressHeight = this.progressHeight <= 0 ? this.progressDrawable.getIntrinsicHeight() : this.progressHeight;
        layoutDrawableVertically(this.thumbDrawable, this.thumbDrawable.getIntrinsicHeight(), this.thumbDrawable.getIntrinsicWidth());
        layoutDrawableVertically(this.trackDrawable, this.progressHeight, w);
        layoutDrawableVertically(this.progressDrawable, this.progressHeight, w);
        // This must come after the bounds are set, because updateLayout reads the fill's top and
        // bottom.
        updateLayout();
    }

    private void layoutDrawableVertically(Drawable d, int height, int width) {
        // Centred in the view height, with the left edge at 0. For example, height 48 and a
        // drawable 8 high gives top 20.
        int top = (int) ((getHeight() - height) / 2.0f);
        d.setBounds(0, top, width, top + height);
    }

    private void setDrawableBounds(Drawable d, int left, int top, int right, int bottom) {
        d.setBounds(left, top, right, bottom);
    }

    @Override
    public boolean canSwipeBack() {
        // Reports false while a finger is down on the bar.
        return !this.pressed;
    }

    @Override
    public boolean onPageChanged(boolean show) {
        return true;
    }
}
