/*
 * Turns a JSON string into a list of T; both the input and the result may be null.
 */
package cn.talrolor.lib.network.parser;

import android.support.annotation.Nullable;

import java.util.List;

public interface ListParser<T> {
    @Nullable
    List<T> parse(@Nullable final String json);
}
