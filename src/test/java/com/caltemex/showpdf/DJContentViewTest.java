package com.caltemex.showpdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.telephony.TelephonyManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * DJContentView over the engine stand-in: a real PDF is opened and drawn, licence calls refuse,
 * a note and a field value set through the view are read back.
 */
@RunWith(RobolectricTestRunner.class)
public class DJContentViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File pdf;
    private DJContentView view;

    /** Three 595 x 842 pt pages; page 2 has a black square in its upper left quarter. */
    @Before
    public void setUp() throws Exception {
        pdf = folder.newFile("doc.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                document.addPage(new PDPage(new PDRectangle(595, 842)));
            }
            try (PDPageContentStream content = new PDPageContentStream(document, document.getPage(1))) {
                content.setNonStrokingColor(0f, 0f, 0f);
                // PDF y runs upwards: 100..300 from the top of an 842 high page
                content.addRect(100, 542, 200, 200);
                content.fill();
            }
            document.save(pdf);
        }
        view = new DJContentView(RuntimeEnvironment.getApplication());
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 1080, 1920);
    }

    @Test
    public void opensPdfAndDrawsPageWithoutRewritingFile() throws Exception {
        byte[] before = Files.readAllBytes(pdf.toPath());

        assertTrue(view.openFileSYN(pdf.getAbsolutePath()) > 0);
        assertEquals(3, view.getPageCount());

        // page 2 (index 1), 595 pt wide, drawn 1190 px wide: scale 2
        Bitmap page = view.getBitmap(1, 1190, 0, 0);
        assertEquals(1190, page.getWidth());
        assertEquals(1684, page.getHeight());
        assertEquals(Color.BLACK, page.getPixel(400, 400));
        assertEquals(Color.WHITE, page.getPixel(800, 400));
        assertEquals(Color.WHITE, page.getPixel(400, 1000));

        assertEquals(1, view.saveFile(""));
        assertArrayEquals(before, Files.readAllBytes(pdf.toPath()));
    }

    @Test
    public void licenceCallsRefuse() {
        view.openFileSYN(pdf.getAbsolutePath());
        assertNotEquals(1, view.login("user", 2, ""));
        // with a device id the licence reaches the engine (-999 would mean it never got there)
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("860000000000001");
        shadowOf(phone).setImei("860000000000001");
        int result = view.verifyLic("licence");
        assertNotEquals(-999, result);
        assertNotEquals(1, result);
    }

    @Test
    public void noteAndFieldAreReadBack() {
        view.openFileSYN(pdf.getAbsolutePath());
        assertEquals(1, view.insertNote("请核对金额", 1, 0, 1000, 1000, 0, 0));
        assertTrue(view.isHasData());
        assertEquals("请核对金额", view.getValueEx(view.getNoteByIndex(1, 0), 2, "", 0, ""));
        assertEquals(1, view.setValue("Page1.custname", "张三"));
        assertEquals("张三", view.getValue("Page1.custname"));
    }

    /** Blank page 1 fills a page-sized surface: nothing to cut; page 2's ink spans 100..299. */
    @Test
    public void cutsToTheInkAndKeepsABlankPage() {
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 595, 842);
        view.openFileSYN(pdf.getAbsolutePath());
        assertEquals(595, view.getHandWriteBitmap(true, false).getWidth());
        assertNotNull(view.getCutPngBase64());
        view.gotoPage(1);
        assertEquals(200, view.getHandWriteBitmap(true, false).getWidth());
    }

    @Test
    public void amountBelowOneYuan() {
        assertEquals("伍角", view.amountInWord("0.5"));
        assertEquals("壹拾元伍角", view.amountInWord("10.5"));
    }

    @Test
    public void openHttpFileReportsTheOpenedDocument() throws Exception {
        assertTrue(view.openHttpFile(pdf.toURI().toString(), "pdf") > 0);
        assertEquals(3, view.getPageCount());
    }

    /** Last page zoomed to twice the screen width: a 100 px swipe left shows more of its right part. */
    @Test
    public void lastPageWiderThanScreenPansRight() {
        view.setPageMode(PageMode.SinglePage);
        view.openFileSYN(pdf.getAbsolutePath());
        view.setZoom(view.getCurrZoom() * 2);
        view.gotoPage(2);
        int left = view.getPageXY(0, 900)[0];
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 800, 900, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 700, 900, 0));
        assertTrue(view.getPageXY(0, 900)[0] > left);
    }
}
