/*
 * Lays out five items in a RecyclerView with ZZGridLayoutManager and checks each child's box. The
 * manager is built from the row sizes 2 and 3 and a lookup that returns each item's row size. The
 * expected total span count is 6, and each item must take an equal share of its row's width. The
 * test then checks that a same-count data change binds every item again, that a wider measure
 * widens the items, and that the ZZGridEntity type lookups find a type set on the first element.
 */
package cn.talrolor.lib.widget.recyclerview.layoutmanager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import cn.talrolor.lib.widget.recyclerview.base.BaseItemAdapter;
import cn.talrolor.lib.widget.recyclerview.entity.ZZGridEntity;

@RunWith(RobolectricTestRunner.class)
public class ZZGridLayoutManagerTest {

    /** Two items in a row of 2, then three in a row of 3. */
    private final List<Integer> columns = Arrays.asList(2, 2, 3, 3, 3);
    /**
     * Counts onBindViewHolder calls; it is reset before the data change so only rebinds are
     * counted.
     */
    private int binds;

    /**
     * An exact measure and layout run the layout pass at once instead of waiting for a frame; the
     * height of 1000 fits all five 100px rows of items.
     */
    private static void layOut(RecyclerView recyclerView, int width) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, width, 1000);
    }

    @Test
    public void itemsShareRowsByTheirSpanAndWidthIsSplitEvenly() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        final ZZGridEntity[] entities = new ZZGridEntity[columns.size()];
        for (int i = 0; i < entities.length; i++) {
            entities[i] = new ZZGridEntity();
        }
        BaseItemAdapter<ZZGridEntity> adapter = new BaseItemAdapter<ZZGridEntity>() {
            @Override
            public ZZGridEntity getItem(int position) {
                return entities[position];
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                // Every item is 100px tall; its width comes from the layout manager.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The position tag maps each child to its expected box whatever order the children
                // are attached in.
                holder.itemView.setTag(position);
                binds++;
            }

            @Override
            public int getItemCount() {
                return entities.length;
            }
        };
        ZZGridLayoutManager manager = ZZGridLayoutManager.create(activity, Arrays.asList(2, 3),
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return columns.get(position);
                    }
                }, adapter);
        // Rows of 2 and 3 items must share a span count of 6.
        assertEquals(6, manager.getSpanCount());

        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        layOut(recyclerView, 600);

        // Each triple is left, top and width. At 600px the first row's two items are 600/2 = 300
        // wide at x 0 and 300. The second row starts at y 100, below the first row's 100px items,
        // with three items 600/3 = 200 wide at x 0, 200 and 400.
        int[][] expected = {{0, 0, 300}, {300, 0, 300}, {0, 100, 200}, {200, 100, 200}, {400, 100, 200}};
        assertEquals(expected.length, recyclerView.getChildCount());
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int[] box = expected[(Integer) child.getTag()];
            assertEquals(box[0], child.getLeft());
            assertEquals(box[1], child.getTop());
            assertEquals(box[2], child.getWidth());
            assertEquals(100, child.getHeight());
        }

        // Changed data with the same count is bound again; a wider list gets wider items.
        binds = 0;
        adapter.notifyDataSetChanged();
        layOut(recyclerView, 600);
        // The count did not change, yet all five items are bound again.
        assertEquals(entities.length, binds);
        layOut(recyclerView, 900);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // At 900px the first row's items are 900/2 = 450 wide and the second row's 900/3 =
            // 300.
            assertEquals(900 / columns.get((Integer) child.getTag()), child.getWidth());
        }

        // The type lookups reach the first element.
        entities[0].option.setItemType(7);
        // Both overloads, the second with end position 3, must return index 0 for the type set on
        // the first element.
        assertEquals(0, ZZGridEntity.getTypePosByListAndEndPos(Arrays.asList(entities), 7));
        assertEquals(0, ZZGridEntity.getTypePosByListAndEndPos(Arrays.asList(entities), 7, 3));
        // The activity is taken down to destroy so it does not outlive the test.
        controller.pause().stop().destroy();
    }
}
