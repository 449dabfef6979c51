/*
 * Turns RecyclerView scroll callbacks into direction and edge events for an EdgeListener.
 * Distances build up only during a gesture that began with a drag, including its fling. They are
 * cleared when scrolling goes idle, and the top and bottom edges are checked at that point.
 */
package cn.talrolor.lib.widget.recyclerview.scroll;

import android.support.v7.widget.RecyclerView;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;

public class ScrollEdgeHelper {

    public interface EdgeListener {

        void onScrolledDown(RecyclerView rv, int dy);

        void onScrolledUp(RecyclerView rv, int dy);


        void onReachBottom();

        void onReachTop();

        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }

    /**
     * The dy travel in pixels that a drag must cover in one direction before direction events
     * start firing.
     */
    public static final int scrollThreshold = 20;

    /**
     * 监听recyclerView是否滚动到最顶部或最底部
     *
     */
    public static void addEdgeListener(RecyclerView recyclerView, final EdgeListener listener) {
        if (listener == null || recyclerView == null) return;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean dragging;
            private boolean downScrollArmed;
            private int upDistance;
            private int downDistance;

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Once downDistance reaches the threshold, every further downward call fires with
                // that call's dy. Example: dy 8, 8, 8 gives totals 8, 16, 24, so only the third
                // call fires.
                if (dy > 0) {
                    if (downScrollArmed) {
                        downDistance += dy;
                    }
                    if (Math.abs(downDistance) >= scrollThreshold) {
                        listener.onScrolledDown(rv, dy);
                    }
                } else {
                    // This branch also takes dy 0, so once upward travel has reached the
                    // threshold, a zero-dy call fires onScrolledUp with dy 0. upDistance is
                    // negative, which is why the absolute value is used.
                    if (dragging) {
                        upDistance += dy;
                    }
                    if (Math.abs(upDistance) >= scrollThreshold) {
                        listener.onScrolledUp(rv, dy);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The raw state is passed on before the counters are reset.
                listener.onScrollStateChanged(recyclerView, newState);

                // Idle ends the gesture and resets both flags and distances, so a scroll that did
                // not start with a drag, such as a programmatic one, never builds distance.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Logger.logInfo(LogModule.RECYCLERVIEW, "SCROLL_STATE_IDLE--------");
                    dragging = false;
                    downScrollArmed = false;
                    downDistance = 0;
                    upDistance = 0;

                    // Both edge callbacks can fire together when the content fits without
                    // scrolling.
                    if (!recyclerView.canScrollVertically(1)) {
                        listener.onReachBottom();
                    }

                    if (!recyclerView.canScrollVertically(-1)) {
                        listener.onReachTop();
                    }

                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Logger.logInfo(LogModule.RECYCLERVIEW, "SCROLL_STATE_DRAGGING");

                    // Both flags are set only here, and they stay set through the settle that
                    // follows until the view goes idle.
                    dragging = true;
                    downScrollArmed = true;
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Logger.logInfo(LogModule.RECYCLERVIEW, "SCROLL_STATE_SETTLING");

                }
            }
        });
    }
}
