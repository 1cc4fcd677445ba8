package com.gjiazhe.wavesidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the WaveSideBar library: a plain column of index letters (A-Z, #) without the wave
 * effect. Touching it reports the letter under the touch to the listener.
 */
public class WaveSideBar extends View {
    private static final String[] INDEX_ITEMS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectIndexItemListener mListener;

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getHeight() / (float) INDEX_ITEMS.length;
        mPaint.setTextSize(Math.min(itemHeight, getWidth()) * 0.8f);
        for (int i = 0; i < INDEX_ITEMS.length; i++) {
            canvas.drawText(INDEX_ITEMS[i], getWidth() / 2f, itemHeight * (i + 0.8f), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int index = (int) (event.getY() / getHeight() * INDEX_ITEMS.length);
            index = Math.max(0, Math.min(INDEX_ITEMS.length - 1, index));
            if (mListener != null) {
                mListener.onSelectIndexItem(INDEX_ITEMS[index]);
            }
        }
        return true;
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        mListener = listener;
    }

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }
}
