// Stand-in for L4 Digital's FastScroller (com.l4digital.fastscroll; not served by the registry), with
// the members the app calls. A thin strip beside a RecyclerView: it draws a handle at the list's
// scroll position, and dragging it scrolls the list; the section text of the row under the handle
// is shown in a bubble while dragging.
package com.l4digital.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Unlike the library, whose FastScroller is a LinearLayout holding separate handle and bubble
 * views that hides itself after a pause in scrolling, this stub is a single View that draws both
 * and keeps the handle shown whenever a RecyclerView is attached and the view is enabled.
 */
public class FastScroller extends View {

    /** Gives the text shown in the bubble for a row. */
    public interface SectionIndexer {
        CharSequence getSectionText(int position);
    }

    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private RecyclerView recyclerView;
    private SectionIndexer sectionIndexer;
    private float handleFraction;
    private boolean dragging;
    private CharSequence bubbleText;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (!dragging) {
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                handleFraction = range <= 0 ? 0f : rv.computeVerticalScrollOffset() / (float) range;
                invalidate();
            }
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attribute set only reaches the View superclass here, so no colour or hide settings come
     * from XML, unlike the library, which reads its own styleable attributes such as handle,
     * bubble and bubble text colours.
     */
    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handlePaint.setColor(Color.GRAY);
        bubblePaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSectionIndexer(SectionIndexer indexer) {
        sectionIndexer = indexer;
    }

    public void attachRecyclerView(RecyclerView view) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = view;
        if (view != null) {
            view.addOnScrollListener(scrollListener);
        }
    }

    public void detachRecyclerView() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }
    }

    public void setHandleColor(int color) {
        handlePaint.setColor(color);
        invalidate();
    }

    public void setBubbleColor(int color) {
        bubblePaint.setColor(color);
        invalidate();
    }

    public void setBubbleTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (recyclerView == null || !isEnabled()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float handleHeight = 48 * density;
        float handleWidth = Math.min(getWidth(), 6 * density);
        float top = handleFraction * Math.max(0, getHeight() - handleHeight);
        rect.set(getWidth() - handleWidth, top, getWidth(), top + handleHeight);
        canvas.drawRoundRect(rect, handleWidth / 2, handleWidth / 2, handlePaint);
        if (dragging && bubbleText != null && bubbleText.length() > 0) {
            float size = 56 * density;
            float cy = top + handleHeight / 2;
            canvas.drawCircle(getWidth() - handleWidth - size, cy, size / 2, bubblePaint);
            canvas.drawText(bubbleText.toString(), getWidth() - handleWidth - size,
                    cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || !isEnabled() || recyclerView.getAdapter() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                handleFraction = Math.max(0f, Math.min(1f, event.getY() / Math.max(1, getHeight())));
                int count = recyclerView.getAdapter().getItemCount();
                if (count > 0) {
                    int position = Math.min(count - 1, (int) (handleFraction * count));
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
                    } else {
                        recyclerView.scrollToPosition(position);
                    }
                    bubbleText = sectionIndexer != null ? sectionIndexer.getSectionText(position) : null;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
