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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the vendor's native document engine (libAutoDallaVexUtil behind
 * dallaVex.DallaVexUtil), applied as a Robolectric shadow through robolectric.properties.
 * The static initializer (System.loadLibrary) is skipped. Only the viewing natives are done,
 * with PDFBox: open a PDF file, page count and size, draw a region of the current page at the
 * set scale into the attached bitmap, the current page through setValue(SET_CURRPDF_PAGE), save
 * (closes; an empty path never rewrites the file, a path gets the document written to it). For the
 * headless DJSOInterface: open a PDF as temp file or from bytes, merge another PDF's pages in at an
 * index, and the document's bytes (getData / getAIPData, both plain PDF here). The licence
 * natives always refuse. Every other native keeps Robolectric's default (0 / null).
 * It lives outside the instrumented package dallaVex so that it is not instrumented itself.
 */
@Implements(value = DallaVexUtil.class, isInAndroidSdk = false)
public class ShadowDallaVexUtil {
    private static final AtomicInteger HANDLES = new AtomicInteger();

    private PDDocument document;
    private PDFRenderer renderer;
    private int handle;
    private int currentPage;
    private float scale = 1f;
    private int srcX;
    private int srcY;
    private int width;
    private int height;
    private Bitmap target;
    /** 上次渲染的整页图像（页号和缩放不变时复用） */
    private BufferedImage pageImage;
    private int pageImageIndex = -1;
    private float pageImageScale;

    @Implementation
    protected static void __staticInitializer__() {
        // 不加载原生库
    }

    @Implementation
    protected int openObj(String path, int bReadOnly) {
        close();
        try {
            document = PDDocument.load(new File(path));
        } catch (IOException e) {
            return -1;
        }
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
    protected int openTempData(byte[] data) {
        close();
        try {
            document = PDDocument.load(data);
        } catch (IOException e) {
            return -1;
        }
        renderer = new PDFRenderer(document);
        currentPage = 0;
        handle = HANDLES.incrementAndGet();
        return handle;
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
     * 只认 SET_CURRPDF_PAGE（设为当前页），其余键不处理。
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
        return 0;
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
        return draw(docHandle, sealID, setLocation);
    }

    @Implementation
    protected int drawAndroidPage(int docHandle) {
        return draw(docHandle, 0, 0);
    }

    /**
     * 关闭文档，返回 1；路径为空时不改写原文件，否则把文档写到该路径（写失败返回 0）。
     */
    @Implementation
    protected int saveFile(int docHandle, String path) {
        if (!isOpen(docHandle)) {
            return 0;
        }
        byte[] data = path == null || path.isEmpty() ? null : getData(docHandle);
        close();
        if (data != null) {
            try {
                Files.write(new File(path).toPath(), data);
            } catch (IOException e) {
                return 0;
            }
        }
        return 1;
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
        int[] pixels = pageImage.getRGB(x0, y0, w, h, null, 0, w);
        target.setPixels(pixels, 0, w, x0 - srcX + dstX, y0 - srcY + dstY, w, h);
        return 1;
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
    }
}
