package com.almetia.ecalllite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Draws a bar with the group's letter above the first row of each group, and keeps the bar of
 * the group at the top pinned there. The map (position of a group's first row to its letter) is
 * shared with the caller, who refills it before each data change.
 */
public class FloatingBarItemDecoration extends RecyclerView.ItemDecoration {

    private static final int BAR_COLOR = Color.parseColor("#F2F2F2");
    private static final int TEXT_COLOR = Color.parseColor("#666666");

    private final LinkedHashMap<Integer, String> mList;
    private final Paint mBarPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mBarHeight;
    private final int mTextStart;

    public FloatingBarItemDecoration(Context context, LinkedHashMap<Integer, String> list) {
        mList = list;
        mBarHeight = dp(context, 28);
        mTextStart = dp(context, 16);
        mBarPaint.setColor(BAR_COLOR);
        mTextPaint.setColor(TEXT_COLOR);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, mList.containsKey(position) ? mBarHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            String letter = mList.get(parent.getChildAdapterPosition(child));
            if (letter == null) continue;
            int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
            drawBar(c, letter, left, right, bottom - mBarHeight);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) return;
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        String letter = letterOf(position);
        if (letter == null) return;
        int top = parent.getPaddingTop();
        // The next group's bar pushes the pinned one up as it arrives.
        if (mList.containsKey(position + 1)) {
            top = Math.min(top, first.getBottom() - mBarHeight);
        }
        drawBar(c, letter, parent.getPaddingLeft(), parent.getWidth() - parent.getPaddingRight(), top);
    }

    /**
     * The letter of the group holding the position: the one of the last group starting at or
     * before it.
     */
    private String letterOf(int position) {
        String letter = null;
        for (Map.Entry<Integer, String> entry : mList.entrySet()) {
            if (entry.getKey() > position) break;
            letter = entry.getValue();
        }
        return letter;
    }

    private void drawBar(Canvas c, String letter, int left, int right, int top) {
        c.drawRect(left, top, right, top + mBarHeight, mBarPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = top + mBarHeight / 2f - (fm.ascent + fm.descent) / 2;
        c.drawText(letter, left + mTextStart, baseline, mTextPaint);
    }
}
