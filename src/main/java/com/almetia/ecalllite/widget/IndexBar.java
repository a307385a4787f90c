/*
 * Draws a column of navigator strings and maps a touch's Y position back to one of them.
 * cellHeight and columnTop are recomputed from the current height and list size whenever they are
 * needed, so drawing and touch handling always share one geometry. mTouchedIndex links the two:
 * the touch handling sets it, onDraw highlights it, and setNavigators and the end of a touch reset
 * it. The listener gets start and changed on the first touch, changed on each index change while
 * moving, and end when the finger lifts or the gesture is cancelled.
 */
package com.almetia.ecalllite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical bar of letters. Touching it reports the letter under the finger: the start, each
 * change while moving, and the end.
 */
public class IndexBar extends View {

    private static final int TEXT_COLOR = Color.parseColor("#666666");
    private static final int TOUCHED_COLOR = Color.parseColor("#1A1A1A");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Computed once from the text size. If the text size resolves to 24 px, a cell is at most 38.4
     * px.
     */
    private final float mMaxCellHeight;
    /**
     * Never null, since setNavigators turns null into an empty list.
     */
    private List<String> mNavigators = new ArrayList<>();
    private OnTouchingLetterChangeListener mListener;
    /**
     * -1 means no letter is highlighted.
     */
    private int mTouchedIndex = -1;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Must come after setTextSize above, since it is derived from that size.
        mMaxCellHeight = mPaint.getTextSize() * 1.6f;
    }

    public void setNavigators(List<String> navigators) {
        // The old index may point past the end of the new list, so it is cleared.
        mNavigators = navigators == null ? new ArrayList<>() : navigators;
        mTouchedIndex = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is twice the text size plus padding; resolveSize lets an exact or at-most
        // width from the parent win. The height is whatever the parent offers.
        int width = (int) (mPaint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * Letters share the height, each cell at most mMaxCellHeight, the column centred vertically.
     */
    private float cellHeight() {
        // The callers in onDraw and onTouchEvent check for an empty list first. Example: 520 px of
        // space and 26 letters give 20 px cells, under the cap; with 5 letters, 104 px is capped
        // to 38.4 px.
        int space = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min((float) space / mNavigators.size(), mMaxCellHeight);
    }

    private float columnTop() {
        int space = getHeight() - getPaddingTop() - getPaddingBottom();
        // Leftover space is split evenly above and below. With 5 letters in 520 px, the column is
        // 192 px tall and starts 164 px below the top padding.
        return getPaddingTop() + (space - cellHeight() * mNavigators.size()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mNavigators.isEmpty()) return;
        float cell = cellHeight();
        float top = columnTop();
        // This is the horizontal centre of the content area, which works because the paint aligns
        // text to its centre.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < mNavigators.size(); i++) {
            mPaint.setColor(i == mTouchedIndex ? TOUCHED_COLOR : TEXT_COLOR);
            mPaint.setFakeBoldText(i == mTouchedIndex);
            // The ascent is negative, so subtracting half of ascent plus descent puts the glyphs'
            // vertical middle on the cell's middle.
            float baseline = top + cell * i + cell / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mNavigators.get(i), x, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mNavigators.isEmpty()) return false;
        // This reverses the drawing geometry. The int cast truncates toward zero, and the next
        // line clamps touches above or below the column to the first or last letter.
        int index = (int) ((event.getY() - columnTop()) / cellHeight());
        index = Math.max(0, Math.min(index, mNavigators.size() - 1));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture while the finger drags
                // along the bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                mTouchedIndex = index;
                if (mListener != null) {
                    mListener.onTouchingStart(mNavigators.get(index));
                    mListener.onTouchingLetterChanged(mNavigators.get(index));
                }
                invalidate();
                // Returning true for the down event is what makes this view receive the following
                // move and up events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Reports only when the finger crosses into another cell; movement inside one cell
                // fires nothing.
                if (index != mTouchedIndex) {
                    mTouchedIndex = index;
                    if (mListener != null) mListener.onTouchingLetterChanged(mNavigators.get(index));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchedIndex = -1;
                // Reports the letter under the final position, clamped like every other index,
                // after the highlight has been cleared.
                if (mListener != null) mListener.onTouchingEnd(mNavigators.get(index));
                invalidate();
                return true;
            default:
                return true;
        }
    }

    public interface OnTouchingLetterChangeListener {
        void onTouchingLetterChanged(String s);

        void onTouchingStart(String s);

        void onTouchingEnd(String s);
    }
}
