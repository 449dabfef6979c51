/*
 * Layout manager that extends GridLayoutManager but does its own layout and vertical scrolling for
 * ZZGridEntity items supplied by a BaseItemAdapter. A full layout walks every position. It gets
 * each item's height from the option, a type-and-column cache or a real measurement, and its width
 * from content width / span. It breaks rows when the width runs out or the span changes, and
 * stores each frame on the entity's option. Only items whose frames meet the visible window,
 * shifted by scrollY, are then attached. LayoutState holds the shared scroll offset, total height,
 * caches and attached flags. Without a provider every entity is null, so no frame is stored and
 * nothing is laid out.
 */
package cn.talrolor.lib.widget.recyclerview.layoutmanager;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;

import cn.talrolor.lib.util.numeric.NumberUtils;
import cn.talrolor.lib.widget.recyclerview.base.BaseItemAdapter;
import cn.talrolor.lib.widget.recyclerview.entity.ZZGridEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述： GridLayoutManager 实现
 */
public class ZZGridLayoutManager<T extends ZZGridEntity> extends GridLayoutManager {

    /**
     * laidOut marks positions currently attached. Both caches use the key "itemType_maxColumn".
     * scrollX is only read, and only scrollY changes. totalWidth is reset but never accumulated.
     */
    static class LayoutState {
        SparseBooleanArray laidOut = new SparseBooleanArray();
        Map<String, Integer> heightCache = new HashMap<>();
        Map<String, Rect> rectCache = new HashMap<>();
        int scrollX = 0;
        int scrollY = 0;
        int totalWidth = 0;
        int totalHeight = 0;
        boolean horizontalScrollEnabled = true;
        boolean verticalScrollEnabled = true;
    }

    /**
     * In onLayoutChildren the RecyclerView.State parameter shadows this field, which is why that
     * method reaches the layout state through getState().
     */
    private LayoutState state;
    /**
     * Together with lastRect and the content size, this lets onLayoutChildren skip a full relayout
     * when nothing has moved or changed.
     */
    private int lastItemCount = 0;
    /**
     * Decorated bounds of the first child after the last fill. A null value forces the next
     * onLayoutChildren to do a full layout.
     */
    private Rect lastRect = null;
    private int lastWidth = 0;
    private int lastHeight = 0;

    private static final boolean DEBUG = false;

    /**
     * Source of entities by position. It stays null when the two-argument or attribute
     * constructors are used.
     */
    private BaseItemAdapter<T> provider;

    public ZZGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ZZGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public ZZGridLayoutManager(Context context, int spanCount, BaseItemAdapter<T> provider) {
        super(context, spanCount);
        this.provider = provider;
    }

    public static ZZGridLayoutManager create(final Context context, List<Integer> spans,
                                             final GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        // The span count comes from NumberUtils.lcmOfList over the span sizes. An empty list gives
        // a span count of 1.
        int maxSpan = spans.size() > 0 ? NumberUtils.lcmOfList(spans, spans.size()) : 1;

        // This variant has no provider, so getEntity returns null for every position.
        ZZGridLayoutManager manager = new ZZGridLayoutManager<>(context, maxSpan);
        manager.setSpanSizeLookup(spanSizeLookup);

        return manager;
    }

    public static <T extends ZZGridEntity> ZZGridLayoutManager create(final Context context, List<Integer> spans,
                                                                      final GridLayoutManager.SpanSizeLookup spanSizeLookup,
                                                                      BaseItemAdapter<T> provider) {

        int maxSpan = spans.size() > 0 ? NumberUtils.lcmOfList(spans, spans.size()) : 1;

        ZZGridLayoutManager manager = new ZZGridLayoutManager<>(context, maxSpan, provider);
        manager.setSpanSizeLookup(spanSizeLookup);

        return manager;
    }

    private ZZGridEntity getEntity(int position) {
        ZZGridEntity entity = null;

        if (provider != null) {
            entity = provider.getItem(position);
        }

        return entity;
    }

    /**
     * Order of sources: a non-zero stored option height is returned as is, without margins. A
     * cached height for the type and column key gets the cached margin's top and bottom added.
     * Otherwise the view is measured, and the result includes its margins. It reads the state
     * field directly, so getState() must have created it first, which onLayoutChildren does before
     * its loop.
     */
    private int measureItemHeight(RecyclerView.Recycler recycler, int position, ZZGridEntity entity) {
        int height = 0;

        if (entity != null) {
            height = entity.option.getHeight();
        }

        if (height == 0) {
            String cacheKey = null;

            // 多列 item 按 类型_列数 缓存测量高度
            if (entity != null && entity.option.getMaxColumn() > 1) {
                // Example: item type 2131 with 3 columns gives the key "2131_3". Single-column
                // items are never cached and are measured whenever their stored height is 0.
                cacheKey = String.format("%s_%s", entity.option.getItemType(), entity.option.getMaxColumn());

                Integer cachedHeight = state.heightCache.get(cacheKey);
                if (cachedHeight != null) {
                    height = cachedHeight;

                    Rect cachedMargin = state.rectCache.get(cacheKey);
                    if (cachedMargin != null) {
                        height += cachedMargin.top + cachedMargin.bottom;
                    }
                }
            }

            if (height == 0) {
                // The view must be attached to measure it. It is obtained, added, measured and
                // read, which includes decoration insets, its margins are recorded, and it is then
                // removed and recycled so the measuring pass leaves no child behind.
                View view = recycler.getViewForPosition(position);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                int measuredHeight = getDecoratedMeasuredHeight(view);
                applyItemMargins(entity, view);
                removeAndRecycleView(view, recycler);

                if (entity != null) {
                    // Storing the height lets the next layout take the first branch and skip
                    // measuring.
                    entity.option.setHeight(measuredHeight);

                    if (cacheKey != null) {
                        state.heightCache.put(cacheKey, measuredHeight);
                        state.rectCache.put(cacheKey, entity.option.getMargin());
                    }
                }

                // The margin Rect here was just set by applyItemMargins, so it is not null.
                height = entity != null
                        ? measuredHeight + entity.option.getMargin().top + entity.option.getMargin().bottom
                        : measuredHeight;
            }
        }

        return height;
    }

    /**
     * Copies the view's four layout-param margins into a new Rect on the entity and returns the
     * left margin. The view's params must be RecyclerView.LayoutParams, or the cast throws.
     */
    private int applyItemMargins(ZZGridEntity entity, View view) {
        int leftMargin;

        RecyclerView.LayoutParams layoutParams =
                (RecyclerView.LayoutParams) view.getLayoutParams();

        leftMargin = layoutParams.leftMargin;
        Rect rect = new Rect(layoutParams.leftMargin,
                layoutParams.topMargin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin);

        if (entity != null) {
            entity.option.setMargin(rect);
        }

        return leftMargin;
    }

    /**
     * The width is content width / span with integer division (for example, 1040 / 3 = 346), kept
     * on the entity. A stored width from an earlier content width is replaced.
     */
    private int computeItemWidth(ZZGridEntity next, int width, int span) {
        int itemWidth;

        if (next != null) {
            itemWidth = next.option.getWidth();
        } else {
            itemWidth = 0;
        }

        // The span must be non-zero, or the division throws ArithmeticException.
        if (itemWidth != width / span) {
            itemWidth = width / span;

            if (next != null) {
                next.option.setWidth(itemWidth);
            }
        }

        return itemWidth;
    }

    /**
     * Returns the entity's frame, creating and storing an empty Rect the first time. A null entity
     * gets a fresh Rect that is not kept, so layoutVisibleItems never places that position.
     */
    private Rect getItemRect(ZZGridEntity next) {
        Rect rect;

        if (next != null) {
            rect = next.option.getFrame();
        } else {
            rect = null;
        }

        if (rect == null) {
            rect = new Rect();

            if (next != null) {
                next.option.setFrame(rect);
            }
        }

        return rect;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsUpdated(recyclerView, positionStart, itemCount);
        // Changed items must be bound again, so the next layout is a full one.
        lastRect = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = getItemCount();

        // An empty adapter only scraps the children. The last-layout fields keep their old values.
        if (itemCount == 0) {
            detachAndScrapAttachedViews(recycler);
            return;
        }

        // Pre-layout passes place no views.
        if (state.isPreLayout()) {
            return;
        }

        // 数量、内容尺寸与首个子 View 位置均未变化且数据未变时无需重新布局
        if (itemCount == lastItemCount && lastRect != null && !state.didStructureChange()
                && getContentWidth() == lastWidth && getContentHeight() == lastHeight) {
            // If the first child sits exactly where it was after the last fill, nothing has moved,
            // and the current layout is kept.
            Rect firstChildRect = getFirstChildRect();
            if (firstChildRect != null && firstChildRect.equals(lastRect)) {
                return;
            }
        }
        // These are recorded before relayout so the next call can run the skip check above.
        lastItemCount = itemCount;
        lastWidth = getContentWidth();
        lastHeight = getContentHeight();

        // All children are scrapped, and layoutVisibleItems picks them back up from the scrap.
        detachAndScrapAttachedViews(recycler);

        getState().totalWidth = 0;
        getState().totalHeight = 0;

        int width = getContentWidth();

        int left = 0;
        int top = 0;
        int lineMaxHeight = 0;

        // left is the cursor within the row, top is the row's top, and lineMaxHeight is the
        // tallest item so far in the row.
        for (int index = 0; index < itemCount; index++) {
            ZZGridEntity next = getEntity(index);
            int span = spanSizeOf(index);

            int height = measureItemHeight(recycler, index, next);

            int itemWidth = computeItemWidth(next, width, span);
            Rect rect = getItemRect(next);

            int lastSpan = index > 0 ? spanSizeOf(index - 1) : 0;

            // Example: width 1080 and span 3 give width 360, so items go at left 0, 360 and 720.
            // The fourth has 1080 - 1080 = 0 < 360 and starts a row. A span change from 3 to 2
            // also starts a row, even with room left.
            if ((width - left) < itemWidth || lastSpan != span) {
                // new line
                top += lineMaxHeight;
                getState().totalHeight += lineMaxHeight;

                lineMaxHeight = 0;
                left = 0;
            }

            int right = left + itemWidth;
            rect.set(left, top, right, top + height);
            // The frame is set before any view is attached. Each position is flagged unattached
            // because all children were scrapped above.
            getState().laidOut.put(index, false);
            lineMaxHeight = Math.max(lineMaxHeight, height);

            if ((width - left) >= itemWidth) {
                left = right;
            }

            // A row's height is added only when the next row starts, so the last row is added
            // here.
            if (index == itemCount - 1) {
                getState().totalHeight += lineMaxHeight;
            }
        }

        // The total is kept at least the viewport height, so the largest scroll, totalHeight -
        // contentHeight, is never negative.
        getState().totalHeight = Math.max(getState().totalHeight, getContentHeight());

        if (getState().totalHeight == getContentHeight()) {
            getState().scrollY = 0;
        }
        // Pulls scrollY back when content shrank: total 1500, viewport 1000 and scrollY 800 become
        // 500.
        if (getState().scrollY > (getState().totalHeight - getContentHeight())) {
            getState().scrollY = getState().totalHeight - getContentHeight();
        }

        recycleAndFill(recycler, state);
    }

    private int spanSizeOf(int position) {
        return getSpanSizeLookup().getSpanSize(position);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        // Scrollbars read the tracked scrollY.
        return getState().scrollY;
    }

    public int getScrollOffset() {
        return getState().scrollY;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Returns false no matter what horizontalScrollEnabled holds.
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return getState().verticalScrollEnabled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no children attached, no scroll is consumed.
        if (getChildCount() == 0) {
            return 0;
        }

        int realDy = dy;

        // Clamps scrollY + dy to the range [0, totalHeight - contentHeight]. For example, scrollY
        // 100, max 300 and dy 250 give realDy 200.
        if ((getState().scrollY + dy) < 0) {
            realDy = -getState().scrollY;
        } else if ((getState().scrollY + dy)
                > (getState().totalHeight - getContentHeight())) {
            realDy = getState().totalHeight - getContentHeight() - getState().scrollY;
        }

        // Returning 0 at a bound tells RecyclerView none of dy was used.
        if (realDy == 0) {
            return 0;
        }

        getState().scrollY += realDy;
        // Attached children shift by -realDy to match the new scrollY. recycleAndFill then drops
        // the children that left the window and adds the ones that entered it.
        offsetChildrenVertical(-realDy);
        recycleAndFill(recycler, state);

        return realDy;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Both dimensions default to wrap_content, so measureChildWithMargins sizes the child by
        // its content.
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    private void recycleAndFill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }

        Rect visibleRect = getVisibleRect();

        recycleOutside(recycler, visibleRect);
        layoutVisibleItems(recycler, visibleRect);

        // The stored rect is what onLayoutChildren compares against to skip a relayout.
        lastRect = getFirstChildRect();
    }

    private Rect getFirstChildRect() {
        View child;
        if (getChildCount() > 0) {
            child = getChildAt(0);
        } else {
            child = null;
        }

        if (child != null) {
            Rect childRect = new Rect();

            childRect.left = getDecoratedLeft(child);
            childRect.top = getDecoratedTop(child);

            childRect.right = getDecoratedRight(child);

            childRect.bottom = getDecoratedBottom(child);

            return childRect;
        } else {
            return null;
        }
    }

    /**
     * A checked child whose decorated bounds do not meet the rect is recycled and flagged
     * unattached, so layoutVisibleItems attaches it again when its frame returns into view.
     */
    private void recycleOutside(RecyclerView.Recycler recycler, Rect rect) {
        Rect childRect = new Rect();

        int childCount = getChildCount();

        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);

            if (child != null) {
                int position = getPosition(child);

                childRect.left = getDecoratedLeft(child);
                childRect.top = getDecoratedTop(child);

                childRect.right = getDecoratedRight(child);
                childRect.bottom = getDecoratedBottom(child);

                if (!Rect.intersects(rect, childRect)) {
                    getState().laidOut.put(position, false);
                    removeAndRecycleView(child, recycler);
                }
            }
        }
    }

    /**
     * Walks every position on each fill and attaches those whose stored frame meets the
     * content-coordinate rect and which are not already flagged attached.
     */
    private void layoutVisibleItems(RecyclerView.Recycler recycler, Rect rect) {
        int count = getItemCount();

        for (int index = 0; index < count; index++) {
            ZZGridEntity entity = getEntity(index);
            Rect frame = null;
            if (entity != null) {
                frame = entity.option.getFrame();
            }
            if (frame != null && Rect.intersects(rect, frame)) {
                // do real layout
                if (!getState().laidOut.get(index)) {
                    View child = recycler.getViewForPosition(index);
                    measureChildWithMargins(child, 0, 0);
                    addView(child);

                    RecyclerView.LayoutParams layoutParams =
                            (RecyclerView.LayoutParams) child.getLayoutParams();

                    // The frame is inset by the margins and shifted by scroll: frame top 1200, top
                    // margin 10 and scrollY 1000 give a child top of 210.
                    layoutDecorated(child,
                            frame.left + layoutParams.leftMargin - getState().scrollX,
                            frame.top + layoutParams.topMargin - getState().scrollY,
                            frame.right - layoutParams.rightMargin - getState().scrollX,
                            frame.bottom - layoutParams.bottomMargin - getState().scrollY);

                    // The flag keeps later fills from adding the same position twice.
                    getState().laidOut.put(index, true);
                }
            }
        }
    }

    private Rect getVisibleRect() {
        // The window in content coordinates: scrollY 1000 and viewport height 1600 give top 1000
        // and bottom 2600.
        return new Rect(getState().scrollX,
                getState().scrollY,
                getState().scrollX + getContentWidth(),
                getState().scrollY + getContentHeight());
    }

    public LayoutState getState() {
        // Created lazily, so getState works before the first layout and from the scroll-flag
        // setters.
        if (state == null) {
            state = new LayoutState();
        }

        return state;
    }

    public ZZGridLayoutManager setHorizontalScrollEnabled(boolean enabled) {
        // Only stored: canScrollHorizontally does not read this flag.
        getState().horizontalScrollEnabled = enabled;
        return this;
    }

    public boolean isHorizontalScrollEnabled() {
        return getState().horizontalScrollEnabled;
    }

    public ZZGridLayoutManager setVerticalScrollEnabled(boolean enabled) {
        // canScrollVertically returns this flag.
        getState().verticalScrollEnabled = enabled;
        return this;
    }

    public boolean isVerticalScrollEnabled() {
        return getState().verticalScrollEnabled;
    }

    private int getContentWidth() {
        // Content size without padding. It feeds the per-span width and the visible window.
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }
}
