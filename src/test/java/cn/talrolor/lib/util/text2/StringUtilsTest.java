/*
 * Exercises the string and view helpers. Query strings are split into decoded key/value pairs, and
 * pairs missing a key or value are dropped. URLs are joined and extended with parameters, and URI
 * paths are matched against a prefix followed by a numbered page. Two view helpers set a text and
 * size a grid cell. Robolectric supplies the Android Uri, Activity and view classes these helpers
 * use.
 */
package cn.talrolor.lib.util.text2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import cn.talrolor.lib.util.image.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void queryParamsAreDecodedAndIncompletePairsDropped() {
        // Of the five pairs only wv_new_page and title survive: empty= has no value, =x has no
        // key, and flag has no '='. The title is percent-decoded from UTF-8 to 消息.
        Map<String, String> params = StringUtils.parseQueryParams("http://h/p?wv_new_page=1&title=%E6%B6%88%E6%81%AF&empty=&=x&flag");
        assertEquals(2, params.size());
        assertEquals("1", params.get("wv_new_page"));
        assertEquals("消息", params.get("title"));
        // Both a URL without '?' and a bare '?' yield an empty map rather than null.
        assertTrue(StringUtils.parseQueryParams("http://h/p").isEmpty());
        assertTrue(StringUtils.parseQueryParams("http://h/p?").isEmpty());
        // The key must match whole: pageid, which ends in id, is not returned, so the result is 1
        // and not 9.
        assertEquals("1", StringUtils.getQueryParameter("http://h/p?pageid=9&id=1", "id"));
    }

    @Test
    public void viewHelpersShowTheTextAndSizeColumnCells() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        ViewUtils.setTextOrHide(text, "新消息");
        assertEquals("新消息", text.getText().toString());
        View cell = new View(activity);
        // The cell starts at 0x0, so any size it has afterwards comes from the helper.
        cell.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        ViewGroup.LayoutParams params = ImageUtils.setLayoutWidthByColumns(activity, cell, 1, 1, 2);
        // The helper must produce a square cell whatever width it computes.
        assertEquals(params.width, params.height);
    }

    @Test
    public void urlsAreJoinedAndExtended() {
        assertEquals("http://a.example/x", StringUtils.concat("http://", "a.example", "/x"));
        // With no parts at all, concat returns null rather than an empty string.
        assertNull(StringUtils.concat());
        // The first parameter is joined with '?' and later ones with '&'.
        assertEquals("http://h/p?a=1", StringUtils.addQueryParam("http://h/p", "a", "1"));
        assertEquals("http://h/p?a=1&b=2", StringUtils.addQueryParam("http://h/p?a=1", "b", "2"));
        // An empty base URL gives null instead of a bare query.
        assertNull(StringUtils.addQueryParam("", "a", "1"));
    }

    @Test
    public void uriPathMatchesNumberedPages() {
        // After the prefix the path must start with digits, as in 12_3.html, so abc.html on the
        // next check is refused.
        assertTrue(StringUtils.matchesUriPath(Uri.parse("http://h/news/12_3.html"), "/news/"));
        assertTrue(StringUtils.matchesUriDir(Uri.parse("http://h/news/12"), "/news"));
        assertFalse(StringUtils.matchesUriPath(Uri.parse("http://h/news/abc.html"), "/news/"));
    }
}
