/*
 * Lays out an adapter's views in a table with three per row and can fade them in one after
 * another. notifyDataChanged rebuilds the rows and itemList from the adapter and resets the
 * animation index. itemsAnim then walks itemList from curIndex: each step makes one item visible
 * and schedules the next, so it belongs after a rebuild.
 */
package com.alibaba.adi.collie.ui.wallpaper;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

import unnamed.DensityUtil;

public class ImageTableLayout extends TableLayout {
    private static final int COLUMNS_PER_ROW = 3;
    public ArrayList<View> itemList = new ArrayList<View>();
    private BaseAdapter mDataAdapter;
    private int curIndex = 0;

    public ImageTableLayout(Context context) {
        super(context);
    }

    public ImageTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        mDataAdapter = adapter;
    }

    /**
     * The first step runs at once and each later step runs 28 ms after the previous one. curIndex
     * is shared state advanced by each step, and the chain stops once it reaches itemList.size().
     */
    public void itemsAnim() {
        // 每一项出现的时间间隔，第一项不延迟
        int time = 28;
        if (curIndex == 0) {
            time = 0;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation popAm = new AlphaAnimation(0, 1);
                View curItem = itemList.get(curIndex);
                // Each item fades from transparent to opaque over 300 ms.
                popAm.setDuration(300);
                curItem.setVisibility(View.VISIBLE);
                curItem.startAnimation(popAm);
                // 处理完一项，则移动到下一项
                curIndex++;
                if (curIndex < itemList.size()) {
                    itemsAnim();
                }

            }
        }, time);
    }

    public void notifyDataChanged() {
        removeAllViews();
        itemList.clear();
        curIndex = 0;

        TableRow row = null;
        int numOfRows = 0;
        for (int i = 0; i < mDataAdapter.getCount(); i++) {
            // A row starts at i = 0, 3, 6 and is added to the table at i = 2, 5, 8. With four
            // views the rows are [0,1,2] and [3], and the trailing partial row is added after the
            // loop.
            if ((i + 1) % COLUMNS_PER_ROW == 1) {
                row = new TableRow(getContext());
            }
            View view = mDataAdapter.getView(i, null, this);
            row.addView(view, getItemLayoutParams());
            itemList.add(view);

            if ((i + 1) % COLUMNS_PER_ROW == 0) {
                addView(row, getTableRowLayoutParams());
                numOfRows++;
                row = null;
            }
        }

        // A partial last row still needs adding here, and it counts toward numOfRows.
        if (row != null) {
            addView(row, getTableRowLayoutParams());
            numOfRows++;
        }
        // A single row with fewer than three views is padded with invisible add-button cells so it
        // still holds three cells: one view gets two fillers and two views get one. The fillers
        // are not in itemList, so itemsAnim never touches them.
        if (numOfRows == 1) {
            if (mDataAdapter.getCount() == 1) {
                ImageGridItem inVisibleGridItem1 = new ImageGridItem(getContext(), null);
                ImageGridItem inVisibleGridItem2 = new ImageGridItem(getContext(), null);
                inVisibleGridItem1.setVisibility(INVISIBLE);
                inVisibleGridItem2.setVisibility(INVISIBLE);
                row.addView(inVisibleGridItem1, getItemLayoutParams());
                row.addView(inVisibleGridItem2, getItemLayoutParams());
            } else if (mDataAdapter.getCount() == 2) {
                ImageGridItem inVisibleGridItem1 = new ImageGridItem(getContext(), null);
                inVisibleGridItem1.setVisibility(INVISIBLE);
                row.addView(inVisibleGridItem1, getItemLayoutParams());
            }

        }
        requestLayout();
        invalidate();
    }

    private LayoutParams getTableRowLayoutParams() {
        LayoutParams rowLayoutParams = new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Half a dp above and below each row, and half a dp left and right of each cell, leave
        // about a 1 dp gap between neighbours.
        rowLayoutParams.setMargins(0, DensityUtil.dp2px(getContext(), 0.5f), 0, DensityUtil.dp2px(getContext(), 0.5f));
        return rowLayoutParams;
    }

    private TableRow.LayoutParams getItemLayoutParams() {
        TableRow.LayoutParams itemLayoutParams = new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(DensityUtil.dp2px(getContext(), 0.5f), 0, DensityUtil.dp2px(getContext(), 0.5f), 0);
        return itemLayoutParams;
    }
}
