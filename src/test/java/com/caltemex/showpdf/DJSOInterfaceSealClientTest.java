/*
 * Two Robolectric tests. The first checks DJSOInterface with no view: it opens a PDF built with
 * PDFBox, merges two files, saves the result, and handles a failed merge. The second checks
 * SealClient's list and current-seal lookups against a running AppServer. The expected seal ids
 * and names are not written into the test; they are read from stubs/appserver/data.json, so they
 * follow that file. Pages and output files are counted and measured with PDFBox.
 */
package com.caltemex.showpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

import appserver.AppServer;
import dallaVex.SealClient;

/**
 * The headless document API over the engine stand-in (open, page count, merge, save), and
 * SealClient against the seal server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DJSOInterfaceSealClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds blank pages of the given size in points, one size for every page, in a file under the
     * temporary folder.
     */
    private File pdf(String name, int pages, float width, float height) throws Exception {
        File file = folder.newFile(name);
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage(new PDRectangle(width, height)));
            }
            document.save(file);
        }
        return file;
    }

    @Test
    public void opensMergesAndSavesHeadless() throws Exception {
        File first = pdf("first.pdf", 2, 595, 842);
        File second = pdf("second.pdf", 1, 300, 400);
        byte[] firstBytes = Files.readAllBytes(first.toPath());
        DJSOInterface document = new DJSOInterface();

        assertTrue(document.openTempFile(first.getAbsolutePath()) > 0);
        assertEquals(2, document.getPageCount());
        // getFile is the document's working file; PDFBox reads it with the same 2 pages.
        try (PDDocument read = PDDocument.load(document.getFile())) {
            assertEquals(2, read.getNumberOfPages());
        }

        String target = new File(folder.getRoot(), "merged.pdf").getAbsolutePath();
        // On success mergeFiles returns the target path it was given, and the document then holds
        // the merged pages, 2 + 1 = 3.
        assertEquals(target, document.mergeFiles(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath()), target));
        assertEquals(3, document.getPageCount());
        try (PDDocument merged = PDDocument.load(new File(target))) {
            assertEquals(3, merged.getNumberOfPages());
            // Page order follows the list order: index 1 is the second page of first.pdf (595
            // wide) and index 2 is the single page of second.pdf (300 wide).
            assertEquals(595, merged.getPage(1).getMediaBox().getWidth(), 0.01);
            assertEquals(300, merged.getPage(2).getMediaBox().getWidth(), 0.01);
        }

        String saved = new File(folder.getRoot(), "saved.pdf").getAbsolutePath();
        // saveFile returns 1 when it succeeds; the saved file keeps all three merged pages.
        assertEquals(1, document.saveFile(saved));
        try (PDDocument read = PDDocument.load(new File(saved))) {
            assertEquals(3, read.getNumberOfPages());
        }
        // the source is only read: reopening it for the merge left it as it was
        assertTrue(Arrays.equals(firstBytes, Files.readAllBytes(first.toPath())));
        // a first file that does not open gives the engine no merged data: a message, not a crash
        String missing = new File(folder.getRoot(), "missing.pdf").getAbsolutePath();
        // The failure comes back as a returned string, with a leading space, instead of an
        // exception.
        assertEquals(" 文档保存失败", new DJSOInterface().mergeFiles(Arrays.asList(missing), target));
    }

    @Test
    public void sealListAndCurrentSealFromSealServer() throws Exception {
        // The first entry of data.json's "seals" array is an owner with an sn, a dn and its own
        // "seals" list.
        JSONObject owner = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/appserver/data.json")),
                StandardCharsets.UTF_8)).getJSONArray("seals").getJSONObject(0);
        JSONObject seal1 = owner.getJSONArray("seals").getJSONObject(0);
        JSONObject seal2 = owner.getJSONArray("seals").getJSONObject(1);
        // The expected list puts each sid and name together with KEY_VALUE_SEPARATOR and joins the
        // seals with FIELD_SEPARATOR. For seals A and B that gives A, separator, name of A, field
        // separator, B, separator, name of B.
        String list = seal1.getString("sid") + SealClient.KEY_VALUE_SEPARATOR + seal1.getString("name")
                + SealClient.FIELD_SEPARATOR + seal2.getString("sid") + SealClient.KEY_VALUE_SEPARATOR + seal2.getString("name");
        // the seal server's address is the caller's argument; the JVM proxy takes it to the replacement
        String server = "http://seal.service.example";
        AppServer appServer = AppServer.start();
        try {
            SealClient client = new SealClient();
            // The owner can be found by sn alone or by dn alone, and both give the same list.
            assertEquals(list, client.getSealList(server, owner.getString("sn"), null));
            assertEquals(list, client.getSealList(server, null, owner.getString("dn")));
            // An unknown sn gives a string starting "error-", not an exception.
            assertTrue(client.getSealList(server, "0000 0000", null).startsWith("error-"));
            // When both sn and dn are empty, the exact error text is expected.
            assertEquals("error-SN,DN均为空值", client.getSealList(server, "", ""));

            // The answer is sid, name and a Base64 image joined by KEY_VALUE_SEPARATOR; split
            // takes the regex form of that separator.
            String[] current = client.getCurrentSeal(server, owner.getString("sn"), owner.getString("dn"),
                    seal2.getString("sid")).split(SealClient.KEY_VALUE_SEPARATOR_REGEX);
            assertEquals(seal2.getString("sid"), current[0]);
            assertEquals(seal2.getString("name"), current[1]);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(current[2])));
            // The image part decodes to a 96 px wide picture.
            assertEquals(96, image.getWidth());
            // An sid the owner does not have gives an error string.
            assertTrue(client.getCurrentSeal(server, owner.getString("sn"), null, "S999").startsWith("error-"));
        } finally {
            // The server is shut down in finally, so a failed assertion does not leave it running.
            appServer.shutdown();
        }
    }
}
