/*
 * Shows a list of items in an internal ViewPager that advances itself every 3 seconds. setData
 * copies the list, installs a new adapter and starts autoplay. The adapter asks the factory for an
 * item per page and maps pages to data indexes through toDataIndex. In looping mode, pages 1 to
 * size are the real pages, a rule shared by the scroll listener and toDataIndex.
 */
package cn.talrolor.lib.widget.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：内部一个 ViewPager，自动播放。循环播放时首尾各多一页（第0页是最后一条，第 size+1 页是第一条），
 * 滑到这两页后无动画跳回对应的真实页
 *
 * @param <T> 每页的数据
 */
public class BannerWrapperView<T> extends FrameLayout {

    /**
     * 自动播放的间隔（毫秒）
     */
    private static final long AUTO_PLAY_INTERVAL = 3000;

    private final ViewPager viewPager;
    private final List<T> data = new ArrayList<>();
    private BannerItemFactory factory;
    private boolean playImageLoop = true;
    /**
     * autoPlayTask checks this flag, so clearing it ends the chain even if a post is already
     * queued.
     */
    private boolean autoPlaying;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (autoPlaying && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1) {
                // Without looping, with 3 items page 2 wraps to 0. With looping and 3 items (5
                // pages), it moves from 3 to 4, and the idle listener then jumps to 1.
                int next = (viewPager.getCurrentItem() + 1) % viewPager.getAdapter().getCount();
                viewPager.setCurrentItem(next, true);
                // Reposts only while the condition holds, so a single page or a missing adapter
                // ends the chain until startAutoPlay is called again.
                postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }
    };

    public BannerWrapperView(Context context) {
        this(context, null);
    }

    public BannerWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // 停在多出来的首尾页时，跳到它所代表的真实页
                if (state == ViewPager.SCROLL_STATE_IDLE && isLooping()) {
                    int position = viewPager.getCurrentItem();
                    if (position == 0) {
                        // Page 0 shows the last item, so it jumps to page size; with 3 items, page
                        // 0 becomes 3.
                        viewPager.setCurrentItem(data.size(), false);
                    } else if (position == data.size() + 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    /**
     * 设置数据并从第一条开始自动播放
     */
    public void setData(List<T> list, BannerItemFactory factory) {
        stopAutoPlay();
        this.data.clear();
        if (list != null) {
            this.data.addAll(list);
        }
        this.factory = factory;
        // The adapter is set after the data is copied, because getCount and instantiateItem read
        // data and isLooping directly.
        viewPager.setAdapter(new BannerAdapter());
        // Starts on page 1 when looping, the real first item, and on page 0 otherwise.
        viewPager.setCurrentItem(isLooping() ? 1 : 0, false);
        startAutoPlay();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * true 时首尾各多一页
     */
    public boolean getPlayImageLoop() {
        return playImageLoop;
    }

    public void setPlayImageLoop(boolean playImageLoop) {
        this.playImageLoop = playImageLoop;
    }

    public void startAutoPlay() {
        // Removes any pending post first, so repeated calls never queue two tasks.
        removeCallbacks(autoPlayTask);
        autoPlaying = true;
        postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        removeCallbacks(autoPlayTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private boolean isLooping() {
        // A single item never loops, so it gets one page and autoplay never advances.
        return playImageLoop && data.size() > 1;
    }

    /**
     * 页码对应的数据下标
     */
    private int toDataIndex(int position) {
        if (!isLooping()) {
            return position;
        }
        // With 3 items, page 1 gives index 0, page 3 gives 2, page 0 gives 2 and page 4 gives 0.
        // Adding size keeps page 0 from going negative.
        return (position - 1 + data.size()) % data.size();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return isLooping() ? data.size() + 2 : data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Creates a new item and view for every instantiated page, so factory must already
            // have been set by setData.
            BannerItemFactory.BannerItem<T> item = factory.createItem(container);
            View view = item.createView(container);
            int index = toDataIndex(position);
            item.bindData(data.get(index), index);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
