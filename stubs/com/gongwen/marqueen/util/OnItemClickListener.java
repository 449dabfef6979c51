/*
 * Stand-in for the marquee library's item click listener (the library is not served here): called
 * with the tapped item view, its data and its position.
 */
package com.gongwen.marqueen.util;

import android.view.View;

public interface OnItemClickListener<V extends View, E> {

    void onItemClickListener(V mView, E mData, int mPosition);
}
