/*
 * Stand-in for the vendor's native document engine (libAutoDallaVexUtil behind
 * dallaVex.DallaVexUtil), applied as a Robolectric shadow through robolectric.properties. The
 * static initializer (System.loadLibrary) is skipped. The natives the document view and
 * DJSOInterface rely on are done in their plainest form, with PDFBox for the document: open a PDF
 * file, temp file or bytes, or (empty path) a new blank A4 page; page count and size; draw a region
 * of the current page at the set scale into the attached bitmap; the current page through
 * setValue(SET_CURRPDF_PAGE); insert a blank page; merge another PDF's pages in at an index; the
 * document's bytes (getData / getAIPData, both plain PDF here); save (saveFile closes, saveFileEx
 * keeps it open; an empty path never rewrites the file) and isSaved (no change since open or save).
 * Pen strokes are kept per page and drawn over the rendered page; undo / undoAll take them back.
 * Notes and field values are kept in memory for the open document and read back. Where the view
 * parses a string answer, "none" is the engine's "errorcode=-3" ("0" where it reads a number, ""
 * where it walks a list). The licence natives always refuse, so there are no seals. The rest
 * (pictures, attachments, node copy/paste and positions, seal data) keep Robolectric's default 0 /
 * null, which the view does not dereference.
 * It lives outside the instrumented package dallaVex so that it is not instrumented itself.
 */
package shadow.dallavex;

import android.graphics.Bitmap;

import dallaVex.DallaVexUtil;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(value = DallaVexUtil.class, isInAndroidSdk = false)
public class ShadowDallaVexUtil {
    private static final AtomicInteger HANDLES = new AtomicInteger();
    /** 引擎的“没有”答复 */
    private static final String NONE = "errorcode=-3";
    /** getValueEx 中视图按整数读的信息类别（复选状态、位置大小、页码、标志位） */
    private static final List<Integer> NUMBER_INFOS = Arrays.asList(3, 6, 7, 8, 9, 20, 25, 50, 51);

    private PDDocument document;
    private PDFRenderer renderer;
    private int handle;
    private int currentPage;
    private float scale = 1f;
    private int srcX;
    private int srcY;
    private int width;
    private int height;
    /** 页面在位图上的位置（setAndroidPageInfoEx / drawDraftPageEx），用来把笔迹点换成页面坐标 */
    private int dstX;
    private int dstY;
    private Bitmap target;
    /** 上次渲染的整页图像（页号和缩放不变时复用） */
    private BufferedImage pageImage;
    private int pageImageIndex = -1;
    private float pageImageScale;
    private boolean saved = true;
    /** 字段和批注的文字（名称到值），批注另记所在页 */
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, Integer> notes = new LinkedHashMap<>();
    private int noteSerial;
    private final List<Stroke> strokes = new ArrayList<>();
    /** 正在写的一笔，抬笔后为 null */
    private Stroke pen;
    private int penColor = 0xFF000000;
    private float penWidth = 2f;

    @Implementation
    protected static void __staticInitializer__() {
        // 不加载原生库
    }

    @Implementation
    protected int openObj(String path, int bReadOnly) {
        close();
        try {
            document = path.isEmpty() ? new PDDocument() : PDDocument.load(new File(path));
            if (path.isEmpty()) {
                document.addPage(new PDPage(PDRectangle.A4));
            }
        } catch (IOException e) {
            return -1;
        }
        return opened();
    }

    /** 新打开的文档从第一页开始，得到一个新句柄。 */
    private int opened() {
        renderer = new PDFRenderer(document);
        currentPage = 0;
        handle = HANDLES.incrementAndGet();
        return handle;
    }

    /** 临时文件（AIP）在这里也只认 PDF。 */
    @Implementation
    protected int openTempObj(String path) {
        return openObj(path, 0);
    }

    @Implementation
    protected int openData(byte[] data) {
        return openTempData(data);
    }

    @Implementation
    protected int openTempData(byte[] data) {
        close();
        try {
            document = PDDocument.load(data);
        } catch (IOException e) {
            return -1;
        }
        return opened();
    }

    /**
     * 把 srcPath 的各页插到 mergePage 之前（mergePage 等于页数时接在末尾），成功返回 1。
     */
    @Implementation
    protected int mergeFile(int docHandle, String srcPath, int mergePage) {
        int count = isOpen(docHandle) ? document.getNumberOfPages() : -1;
        if (mergePage < 0 || mergePage > count) {
            return 0;
        }
        try (PDDocument source = PDDocument.load(new File(srcPath))) {
            new PDFMergerUtility().appendDocument(document, source);
        } catch (IOException e) {
            return 0;
        }
        PDPageTree pages = document.getPages();
        for (int i = count; i < pages.getCount() && mergePage < count; i++) {
            PDPage page = pages.get(i);
            pages.remove(i);
            pages.insertBefore(page, pages.get(mergePage + i - count));
        }
        renderer = new PDFRenderer(document);
        pageImage = null;
        saved = false;
        return 1;
    }

    /**
     * 在 index 处插入一页 width x height（pt）的空白页；视图按 insertBlankPage(宽, 高, 位置) 传参。
     */
    @Implementation
    protected int insertPage(int docHandle, int width, int height, int index) {
        if (!isOpen(docHandle) || index < 0 || index > document.getNumberOfPages()) {
            return 0;
        }
        PDPage page = new PDPage(new PDRectangle(width, height));
        if (index == document.getNumberOfPages()) {
            document.addPage(page);
        } else {
            document.getPages().insertBefore(page, document.getPage(index));
        }
        pageImage = null;
        saved = false;
        return 1;
    }

    @Implementation
    protected byte[] getData(int docHandle) {
        if (!isOpen(docHandle)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            document.save(out);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    @Implementation
    protected byte[] getAIPData(int docHandle) {
        return getData(docHandle);
    }

    @Implementation
    protected int getPageCount(int docHandle) {
        return isOpen(docHandle) ? document.getNumberOfPages() : 0;
    }

    @Implementation
    protected int gotoPage(int docHandle, int pageIndex) {
        if (!isOpen(docHandle) || pageIndex < 0 || pageIndex >= document.getNumberOfPages()) {
            return 0;
        }
        currentPage = pageIndex;
        return 1;
    }

    @Implementation
    protected float getPageWidth(int docHandle) {
        return isOpen(docHandle) ? pageSize()[0] : 0;
    }

    @Implementation
    protected float getPageHeight(int docHandle) {
        return isOpen(docHandle) ? pageSize()[1] : 0;
    }

    /**
     * SET_CURRPDF_PAGE 设为当前页，其余 SET_ 设置不处理；别的名称是字段（或批注），记下它的值。
     */
    @Implementation
    protected int setValue(int docHandle, String fieldName, String fieldValue) {
        if ("SET_CURRPDF_PAGE".equals(fieldName)) {
            try {
                return gotoPage(docHandle, Integer.parseInt(fieldValue));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        if (!isOpen(docHandle) || fieldName.startsWith("SET_")) {
            return 0;
        }
        values.put(fieldName, fieldValue);
        saved = false;
        return 1;
    }

    /** 字段的值取最后一个字符串参数，两个整数不用。 */
    @Implementation
    protected int setValueEx(int docHandle, String fieldName, int pageIndex, int subIndex, String value) {
        return setValue(docHandle, fieldName, value);
    }

    @Implementation
    protected String getValue(int docHandle, String fieldName) {
        return getValueEx(docHandle, fieldName, 2, "", 0, "");
    }

    /** 信息类别 2 是字段或批注的文字；别的类别没有记录。 */
    @Implementation
    protected String getValueEx(int docHandle, String fieldName, int info, String user, int index, String pwd) {
        if (info == 2 && values.containsKey(fieldName)) {
            return values.get(fieldName);
        }
        return NUMBER_INFOS.contains(info) ? "0" : NONE;
    }

    /** 第一个含 text 的字段或批注的名称，没有时为 ""。 */
    @Implementation
    protected String findText(int docHandle, String text, int matchCase, int wholeWord, int startPos, int direction) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getValue().contains(text)) {
                return entry.getKey();
            }
        }
        return "";
    }

    /** 视图按 (文字, 页, 类型, x, y, 宽, 高) 传参；批注名为 note1、note2…，文字同字段一样读取。 */
    @Implementation
    protected int insertNote(int docHandle, String text, int pageIndex, int type, int x, int y, int w, int h) {
        if (!isOpen(docHandle)) {
            return 0;
        }
        String name = "note" + (++noteSerial);
        notes.put(name, pageIndex);
        values.put(name, text);
        saved = false;
        return 1;
    }

    /** pageIndex 为 -1 时数全部页的批注。 */
    @Implementation
    protected int getNoteNum(int docHandle, int pageIndex, int bIsNode) {
        return notesOn(pageIndex).size();
    }

    @Implementation
    protected String getNoteByIndex(int docHandle, int pageIndex, int index) {
        List<String> names = notesOn(pageIndex);
        return index >= 0 && index < names.size() ? names.get(index) : "";
    }

    /** 记录方式的节点：批注名以 ; 相连。 */
    @Implementation
    protected String copyNodes(int docHandle) {
        return isOpen(docHandle) ? String.join(";", notes.keySet()) : NONE;
    }

    @Implementation
    protected int delNode(int docHandle, String name) {
        notes.remove(name);
        if (values.remove(name) == null) {
            return 0;
        }
        saved = false;
        return 1;
    }

    /** 没有节点命中。 */
    @Implementation
    protected String hitTest(int docHandle, int x, int y) {
        return NONE;
    }

    /** 没有印章（许可登录总是拒绝）。 */
    @Implementation
    protected String getNextSeal(int docHandle, String sealId) {
        return "";
    }

    /**
     * 缩放比例、缩放后页面内的起点和绘制区域大小。
     */
    @Implementation
    protected int setAndroidPageInfo(int docHandle, float screenWidth, float screenHeight, int scrOrientation,
                                     int orientWhenRotation, int scrDpi, int pageLayoutMode) {
        scale = screenWidth;
        srcX = scrOrientation;
        srcY = orientWhenRotation;
        width = scrDpi;
        height = pageLayoutMode;
        return 1;
    }

    /** 同 setAndroidPageInfo，另给页面在位图上的位置（落笔前视图会调用）。 */
    @Implementation
    protected int setAndroidPageInfoEx(int docHandle, float screenWidth, float screenHeight, int scrOrientation,
                                       int orientWhenRotation, int plotDpi, int pageLayoutMode, int spacingDistInPt,
                                       int imageLayoutMode) {
        dstX = spacingDistInPt;
        dstY = imageLayoutMode;
        return setAndroidPageInfo(docHandle, screenWidth, screenHeight, scrOrientation, orientWhenRotation, plotDpi,
                pageLayoutMode);
    }

    /**
     * 取值带 alpha 位的是笔的颜色（setPenAttr 按 BGR 传），其余取值是笔宽（pt）。
     */
    @Implementation
    protected int setPenProp(int docHandle, int penProp, int val) {
        if ((val & 0xFF000000) != 0) {
            penColor = 0xFF000000 | (val & 0xFF) << 16 | (val & 0xFF00) | (val >> 16 & 0xFF);
        } else {
            penWidth = val;
        }
        return 1;
    }

    /**
     * 视图按 (动作, x, y, 压力) 传屏幕坐标：动作 0 是笔上的一点（没有正在写的笔时开始新的一笔），1 抬笔，
     * 2（橡皮）不处理。点按落笔时的页面位置换成当前页的页面坐标，重画该页，返回页面所在区域。
     */
    @Implementation
    protected int[] drawPen(int docHandle, int action, float x, float y, int press) {
        if (!isOpen(docHandle) || action == 2) {
            return null;
        }
        if (pen == null) {
            pen = new Stroke(currentPage, penColor, penWidth, scale, dstX - srcX, dstY - srcY);
            pen.path.moveTo((x - pen.x0) / pen.scale, (y - pen.y0) / pen.scale);
            strokes.add(pen);
        }
        pen.path.lineTo((x - pen.x0) / pen.scale, (y - pen.y0) / pen.scale);
        if (action == 1) {
            pen = null;
        }
        saved = false;
        draw(docHandle, dstX, dstY);
        return new int[]{dstX, dstY, dstX + width, dstY + height};
    }

    @Implementation
    protected int undo(int docHandle) {
        if (!isOpen(docHandle) || strokes.isEmpty()) {
            return 0;
        }
        strokes.remove(strokes.size() - 1);
        pen = null;
        saved = false;
        return 1;
    }

    @Implementation
    protected int undoAll(int docHandle) {
        strokes.clear();
        pen = null;
        saved = false;
        return 1;
    }

    @Implementation
    protected int attachPageBmp(Bitmap bmp, int pageIndexStart0) {
        target = bmp;
        return 1;
    }

    @Implementation
    protected int detachPageBmp(Bitmap screenShotOut, int pageIndexStart0) {
        if (target == screenShotOut) {
            target = null;
        }
        return 1;
    }

    @Implementation
    protected int prepareDraftPage(int docHandle, int pageIndexStart0) {
        if (pageIndexStart0 == -1) {
            pageImage = null;
            pageImageIndex = -1;
        }
        return 1;
    }

    /**
     * 2：页面可以绘制。
     */
    @Implementation
    protected int getDraftPageState(int docHandle, int index) {
        return isOpen(docHandle) && index >= 0 && index < document.getNumberOfPages() ? 2 : 0;
    }

    @Implementation
    protected int drawDraftPageEx(int docHandle, int sealID, int setLocation) {
        dstX = sealID;
        dstY = setLocation;
        return draw(docHandle, sealID, setLocation);
    }

    @Implementation
    protected int drawAndroidPage(int docHandle) {
        return draw(docHandle, 0, 0);
    }

    /**
     * 保存后关闭文档（见 saveFileEx）。
     */
    @Implementation
    protected int saveFile(int docHandle, String path) {
        if (!isOpen(docHandle)) {
            return 0;
        }
        int result = saveFileEx(docHandle, path, 0);
        close();
        return result;
    }

    /**
     * 返回 1；路径为空时不改写原文件，否则把文档写到该路径（写失败返回 0）。文档保持打开。
     */
    @Implementation
    protected int saveFileEx(int docHandle, String path, int pageNo) {
        if (!isOpen(docHandle)) {
            return 0;
        }
        byte[] data = path == null || path.isEmpty() ? null : getData(docHandle);
        if (data != null) {
            try {
                Files.write(new File(path).toPath(), data);
            } catch (IOException e) {
                return 0;
            }
        }
        saved = true;
        return 1;
    }

    /** 打开或保存以来没有改动时为 1。 */
    @Implementation
    protected int isSaved(int docHandle) {
        return isOpen(docHandle) && saved ? 1 : 0;
    }

    @Implementation
    protected int verifyLic(String licKey, String verStr) {
        return -1;
    }

    @Implementation
    protected int login(int docHandle, String licKey, int implType, String licPath) {
        return -1;
    }

    private boolean isOpen(int docHandle) {
        return document != null && docHandle == handle;
    }

    private List<String> notesOn(int pageIndex) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Integer> note : notes.entrySet()) {
            if (pageIndex < 0 || note.getValue() == pageIndex) {
                names.add(note.getKey());
            }
        }
        return names;
    }

    private float[] pageSize() {
        PDPage page = document.getPage(currentPage);
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        return turned ? new float[]{box.getHeight(), box.getWidth()} : new float[]{box.getWidth(), box.getHeight()};
    }

    /**
     * 把当前页按 scale 缩放后从 (srcX, srcY) 起 width x height 的区域画到位图的 (dstX, dstY)。
     */
    private int draw(int docHandle, int dstX, int dstY) {
        if (!isOpen(docHandle) || target == null || target.isRecycled()) {
            return 0;
        }
        try {
            if (pageImage == null || pageImageIndex != currentPage || pageImageScale != scale) {
                pageImage = renderer.renderImage(currentPage, scale);
                pageImageIndex = currentPage;
                pageImageScale = scale;
            }
        } catch (IOException e) {
            return 0;
        }
        int x0 = Math.max(srcX, srcX - dstX);
        int y0 = Math.max(srcY, srcY - dstY);
        int x1 = Math.min(Math.min(srcX + width, pageImage.getWidth()), srcX - dstX + target.getWidth());
        int y1 = Math.min(Math.min(srcY + height, pageImage.getHeight()), srcY - dstY + target.getHeight());
        x0 = Math.max(x0, 0);
        y0 = Math.max(y0, 0);
        if (x1 <= x0 || y1 <= y0) {
            return 1;
        }
        int w = x1 - x0;
        int h = y1 - y0;
        int[] pixels = withStrokes().getRGB(x0, y0, w, h, null, 0, w);
        target.setPixels(pixels, 0, w, x0 - srcX + dstX, y0 - srcY + dstY, w, h);
        return 1;
    }

    /** 渲染好的当前页；有笔迹时是画上当前页笔迹的副本。 */
    private BufferedImage withStrokes() {
        if (strokes.isEmpty()) {
            return pageImage;
        }
        BufferedImage image = new BufferedImage(pageImage.getWidth(), pageImage.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.drawImage(pageImage, 0, 0, null);
        g.scale(scale, scale);
        for (Stroke stroke : strokes) {
            if (stroke.page == currentPage) {
                g.setColor(new Color(stroke.color, true));
                g.setStroke(new BasicStroke(stroke.width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.draw(stroke.path);
            }
        }
        g.dispose();
        return image;
    }

    private void close() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignored) {
                // 只读打开，关闭失败无影响
            }
        }
        document = null;
        renderer = null;
        pageImage = null;
        pageImageIndex = -1;
        handle = 0;
        saved = true;
        values.clear();
        notes.clear();
        strokes.clear();
        pen = null;
    }

    /** 一笔：所在页、颜色、笔宽（pt）和页面坐标下的路径；屏幕点减去 (x0, y0) 再除以 scale 即页面坐标。 */
    private static final class Stroke {
        final int page;
        final int color;
        final float width;
        final float scale;
        final float x0;
        final float y0;
        final Path2D.Float path = new Path2D.Float();

        Stroke(int page, int color, float width, float scale, float x0, float y0) {
            this.page = page;
            this.color = color;
            this.width = width;
            this.scale = scale;
            this.x0 = x0;
            this.y0 = y0;
        }
    }
}
