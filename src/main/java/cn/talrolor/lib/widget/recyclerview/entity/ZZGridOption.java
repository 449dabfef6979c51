/*
 * Mutable bag of per-item grid settings: item type, column count, edges, frame, measured size,
 * margins, colors, gravity and decoration margins. The layout manager and GridSizeHelper read
 * these values and also write some back, such as the frame, width, height and margin. Most setters
 * return this for chaining, while the color, background, gravity and decoration setters return
 * void. Parcel support writes a fixed subset of fields in one order. diffItemType, bgColor,
 * childLayout, allItemCount and curItemPos are not written, so after a round trip they hold their
 * default 0.
 */
package cn.talrolor.lib.widget.recyclerview.entity;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;

public class ZZGridOption implements Parcelable {

    /**
     * Marker for a decoration margin that was never given, so an explicit 0 can be told apart from
     * no value. It is the start value of all four decoration margin fields.
     */
    public static final int NOT_SET = -1;

    /**
     * Holds a layout resource id. ZZGridEntity's lookups match on it, and the layout manager joins
     * it with maxColumn to build its height cache key.
     */
    @LayoutRes
    private int itemType;

    private int diffItemType;

    /**
     * Starts at 1 because GridSizeHelper divides by it, and 0 would throw ArithmeticException
     * there. The layout manager caches measured heights only when this is above 1.
     */
    private int maxColumn = 1;

    private int topEdge;
    private int bottomEdge;

    /**
     * Item position in content coordinates, without scrolling. It stays null until the layout
     * manager creates it on the first layout, and that same Rect is reused afterward.
     */
    private Rect frame;

    /**
     * Measured height without margins. A value of 0 means unmeasured, and the layout manager then
     * measures the view. width stores the content width divided by the item's span.
     */
    private int height;
    private int width;

    /**
     * Copy of the item view's layout-param margins from its last measurement. The layout manager
     * adds its top and bottom to the height.
     */
    private Rect margin;
    /**
     * GridSizeHelper subtracts this from the screen width before dividing by maxColumn.
     */
    private int horizontalMargin;

    /**
     * Annotated as a color resource id. bgColor carries no such annotation.
     */
    @ColorRes
    private int color;
    private int bgColor;

    private int childLayout;

    private int allItemCount;
    private int curItemPos;

    private int gravity = 0;

    private int decorationBottomMargin = NOT_SET;
    private int decorationTopMargin = NOT_SET;
    private int decorationLeftMargin = NOT_SET;
    private int decorationRightMargin = NOT_SET;

    public ZZGridOption() {
    }

    /**
     * Reads must keep exactly writeToParcel's order, because the Parcel has no field names. A Rect
     * written as null comes back null.
     */
    protected ZZGridOption(Parcel in) {
        itemType = in.readInt();
        maxColumn = in.readInt();

        topEdge = in.readInt();
        bottomEdge = in.readInt();

        frame = in.readParcelable(Rect.class.getClassLoader());

        height = in.readInt();
        width = in.readInt();

        margin = in.readParcelable(Rect.class.getClassLoader());
        horizontalMargin = in.readInt();

        color = in.readInt();
        gravity = in.readInt();

        decorationBottomMargin = in.readInt();
        decorationTopMargin = in.readInt();
        decorationLeftMargin = in.readInt();
        decorationRightMargin = in.readInt();
    }

    /**
     * Returns this so calls chain, as in new ZZGridOption().setItemType(id).setMaxColumn(2).
     */
    public ZZGridOption setItemType(@LayoutRes int itemType) {
        this.itemType = itemType;
        return this;
    }

    public ZZGridOption setDiffItemType(int diffItemType) {
        this.diffItemType = diffItemType;
        return this;
    }

    public ZZGridOption setMaxColumn(int maxColumn) {
        this.maxColumn = maxColumn;
        return this;
    }

    public ZZGridOption setChildLayout(int childLayout) {
        this.childLayout = childLayout;
        return this;
    }

    public ZZGridOption setHorizontalMargin(int horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
        return this;
    }

    public ZZGridOption setAllItemCount(int allItemCount) {
        this.allItemCount = allItemCount;
        return this;
    }

    public ZZGridOption setCurItemPos(int curItemPos) {
        this.curItemPos = curItemPos;
        return this;
    }

    public ZZGridOption setTopEdge(int topEdge) {
        this.topEdge = topEdge;
        return this;
    }

    public ZZGridOption setBottomEdge(int bottomEdge) {
        this.bottomEdge = bottomEdge;
        return this;
    }

    public ZZGridOption setFrame(Rect frame) {
        this.frame = frame;
        return this;
    }

    public ZZGridOption setHeight(int height) {
        this.height = height;
        return this;
    }

    public ZZGridOption setWidth(int width) {
        this.width = width;
        return this;
    }

    public ZZGridOption setMargin(Rect margin) {
        this.margin = margin;
        return this;
    }

    public int getChildLayout() {
        return childLayout;
    }

    public int getColor() {
        return color;
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * Unlike the setters above, this one and the color, gravity and decoration setters return void
     * and cannot be chained.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getItemType() {
        return itemType;
    }

    public int getDiffItemType() {
        return diffItemType;
    }

    public int getMaxColumn() {
        return maxColumn;
    }

    public int getAllItemCount() {
        return allItemCount;
    }

    public int getCurItemPos() {
        return curItemPos;
    }

    public int getTopEdge() {
        return topEdge;
    }

    public int getBottomEdge() {
        return bottomEdge;
    }

    public Rect getFrame() {
        return frame;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public Rect getMargin() {
        return margin;
    }

    public int getDecorationBottomMargin() {
        return decorationBottomMargin;
    }

    public void setDecorationBottomMargin(int decorationBottomMargin) {
        this.decorationBottomMargin = decorationBottomMargin;
    }

    public int getDecorationTopMargin() {
        return decorationTopMargin;
    }

    public void setDecorationTopMargin(int decorationTopMargin) {
        this.decorationTopMargin = decorationTopMargin;
    }

    public int getDecorationLeftMargin() {
        return decorationLeftMargin;
    }

    public void setDecorationLeftMargin(int decorationLeftMargin) {
        this.decorationLeftMargin = decorationLeftMargin;
    }

    public int getDecorationRightMargin() {
        return decorationRightMargin;
    }

    public void setDecorationRightMargin(int decorationRightMargin) {
        this.decorationRightMargin = decorationRightMargin;
    }

    public int getHorizontalMargin() {
        return horizontalMargin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must also be read at the same place in the Parcel constructor, or
        // every later value shifts by one.
        dest.writeInt(itemType);
        dest.writeInt(maxColumn);

        dest.writeInt(topEdge);
        dest.writeInt(bottomEdge);

        dest.writeParcelable(frame, flags);

        dest.writeInt(height);
        dest.writeInt(width);

        dest.writeParcelable(margin, flags);
        dest.writeInt(horizontalMargin);

        dest.writeInt(color);
        dest.writeInt(gravity);

        dest.writeInt(decorationBottomMargin);
        dest.writeInt(decorationTopMargin);
        dest.writeInt(decorationLeftMargin);
        dest.writeInt(decorationRightMargin);
    }

    /**
     * Parcelable needs this static CREATOR. Reading goes through createOption to the protected
     * Parcel constructor, and arrays come from createOptionArray.
     */
    public static final Parcelable.Creator<ZZGridOption> CREATOR = new Parcelable.Creator<ZZGridOption>() {

        @Override
        public ZZGridOption createFromParcel(Parcel in) {
            return createOption(in);
        }

        @Override
        public ZZGridOption[] newArray(int size) {
            return createOptionArray(size);
        }

        public ZZGridOption createOption(Parcel in) {
            return new ZZGridOption(in);
        }

        public ZZGridOption[] createOptionArray(int size) {
            return new ZZGridOption[size];
        }
    };

    @Override
    public String toString() {
        // Lists every field, including those a parcel round trip does not keep. Rects print as
        // null until set.
        return "ZZGridOption{" +
                "itemType=" + itemType +
                ", diffItemType=" + diffItemType +
                ", maxColumn=" + maxColumn +
                ", topEdge=" + topEdge +
                ", bottomEdge=" + bottomEdge +
                ", frame=" + frame +
                ", height=" + height +
                ", width=" + width +
                ", margin=" + margin +
                ", horizontalMargin=" + horizontalMargin +
                ", color=" + color +
                ", bgColor=" + bgColor +
                ", gravity=" + gravity +
                ", decorationBottomMargin=" + decorationBottomMargin +
                ", decorationTopMargin=" + decorationTopMargin +
                ", decorationLefMargin=" + decorationLeftMargin +
                ", decorationRightMargin=" + decorationRightMargin +
                ", childLayout=" + childLayout +
                ", allItemCount=" + allItemCount +
                ", curItemPos=" + curItemPos +
                '}';
    }
}
