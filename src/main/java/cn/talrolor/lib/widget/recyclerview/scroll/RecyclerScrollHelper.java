/*
 * Reports a running vertical scroll total for a RecyclerView to a ScrollYListener. Each call to
 * addScrollYListener adds a new scroll listener with its own counters.
 */
package cn.talrolor.lib.widget.recyclerview.scroll;

import android.support.v7.widget.RecyclerView;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;

public class RecyclerScrollHelper {

    /**
     * Null-checks the view and delegates; addScrollYListener repeats the check, so both accept a
     * null view.
     */
    public static void attachScrollYListener(RecyclerView recyclerView, ScrollYListener listener) {
        if (recyclerView != null) {
            addScrollYListener(recyclerView, listener);
        }
    }

    public static void addScrollYListener(RecyclerView recyclerView, final ScrollYListener listener) {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                // The totals are sums of dy since this listener was added, not the view's absolute
                // offset, so attaching after the list has scrolled starts counting from zero.
                int scrollX = 0;
                int scrollY = 0;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scrollX += dx;
                    // Example: scrolls of dy 30 then -10 report 30 then 20, and every onScrolled
                    // call reports, even one with dy 0.
                    scrollY += dy;

                    Logger.logInfo(LogModule.RECYCLERVIEW, "scrollY: " + scrollY);

                    recyclerView.computeVerticalScrollOffset();
                    // A null listener is allowed, and the total is still kept and logged.
                    if (listener != null) {
                        listener.onScrollY(scrollY);
                    }
                }
            });
        }
    }
    
    public interface ScrollYListener {
        void onScrollY(int scrollY);
    }

}
