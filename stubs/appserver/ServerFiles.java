/*
 * Stand-in for the app's server: the file side of the server replacement (config tree with MD5
 * lists, PDF/APK downloads, images, uploads, and the seal/licence server paths). Not the real
 * server.
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Serves everything that is not under the API prefix. Generated files are made once, on first
 * request, and kept in memory.
 */
class ServerFiles {

    private final JSONObject data;
    private final Map<String, byte[]> madeFiles = new HashMap<>();
    private final Map<String, byte[]> uploadBytes = new HashMap<>();

    ServerFiles(JSONObject data) {
        this.data = data;
    }

    MockResponse serve(String path, AppDispatcher.Call call) {
        try {
            if (path.startsWith(AppDispatcher.CONFIG_ROOT)) {
                return config(path.substring(AppDispatcher.CONFIG_ROOT.length()));
            }
            if (path.startsWith("/Seal/general/interface/GetSealList.jsp")
                    || path.startsWith("/Seal/general/interface/GetCurSeal.jsp")) {
                return seal(path.contains("GetCurSeal"), call);
            }
            if (path.startsWith("/KeyAuth/manage/getLicAndriod.jsp") || path.startsWith("/Seal/general/interface/androidlogin.jsp")) {
                // Licence server stand-in: it always refuses.
                return text("android:x-授权服务不可用", "UTF-8");
            }
            if (path.startsWith("/Paperless/servlet/TestSign")) {
                // The signing service is not rebuilt.
                return new MockResponse().setResponseCode(403);
            }
            byte[] bytes = file(path);
            if (bytes == null) {
                return new MockResponse().setResponseCode(404);
            }
            MockResponse response = ranged(bytes, contentType(path), call.request.getHeader("Range"));
            // A listed file with "bytesPerSecond" comes as over a slow line (downloads that run long enough to pause).
            JSONObject listed = data.getJSONObject("files").getJSONObject(path);
            return listed != null && listed.containsKey("bytesPerSecond")
                    ? response.throttleBody(listed.getIntValue("bytesPerSecond"), 1, TimeUnit.SECONDS) : response;
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    /** The bytes behind a path: an upload, a listed file, or an image the data refers to. */
    private byte[] file(String path) throws IOException {
        if (uploadBytes.containsKey(path)) {
            return uploadBytes.get(path);
        }
        if (madeFiles.containsKey(path)) {
            return madeFiles.get(path);
        }
        JSONObject listed = data.getJSONObject("files").getJSONObject(path);
        byte[] bytes = null;
        if (listed != null && "pdf".equals(listed.getString("type"))) {
            bytes = pdf(listed.getJSONArray("pages"));
        } else if (listed != null && "apk".equals(listed.getString("type"))) {
            bytes = apk(listed);
        } else if (path.endsWith(".png") && JSON.toJSONString(data).contains(path)) {
            bytes = png(path, false);
        }
        if (bytes != null) {
            madeFiles.put(path, bytes);
        }
        return bytes;
    }

    /** dir.config lists (MD5 of each served file, and of each sub directory's list) and .config files. */
    private MockResponse config(String name) {
        Map<String, String> texts = configTexts();
        if (texts.containsKey(name)) {
            return text(texts.get(name), "UTF-8");
        }
        if (!name.equals("dir.config") && !name.endsWith("/dir.config")) {
            return new MockResponse().setResponseCode(404);
        }
        String dir = name.equals("dir.config") ? "" : name.substring(0, name.length() - "dir.config".length());
        String list = dirConfig(texts, dir);
        return list == null ? new MockResponse().setResponseCode(404) : text(list, "UTF-8");
    }

    private Map<String, String> configTexts() {
        Map<String, String> texts = new TreeMap<>();
        for (Map.Entry<String, Object> entry : data.getJSONObject("configFiles").entrySet()) {
            Object value = entry.getValue();
            texts.put(entry.getKey(), value instanceof String ? (String) value : JSON.toJSONString(value));
        }
        return texts;
    }

    /** The MD5 list of one directory ("" = root, else "name/"); null when it holds nothing. */
    private String dirConfig(Map<String, String> texts, String dir) {
        Map<String, String> fileList = new TreeMap<>();
        Map<String, String> dirList = new TreeMap<>();
        for (Map.Entry<String, String> entry : texts.entrySet()) {
            if (!entry.getKey().startsWith(dir) || !entry.getKey().endsWith(".config")) {
                continue;
            }
            String rest = entry.getKey().substring(dir.length());
            int slash = rest.indexOf('/');
            if (slash < 0) {
                fileList.put(rest.substring(0, rest.length() - ".config".length()), md5(entry.getValue().getBytes(StandardCharsets.UTF_8)));
            } else if (dir.isEmpty()) {
                String sub = rest.substring(0, slash);
                dirList.put(sub, md5(dirConfig(texts, sub + "/").getBytes(StandardCharsets.UTF_8)));
            }
        }
        if (fileList.isEmpty() && dirList.isEmpty()) {
            return null;
        }
        JSONObject list = new JSONObject(true);
        if (dir.isEmpty()) {
            list.put("dirList", dirList);
        }
        list.put("fileList", fileList);
        return JSON.toJSONString(list, SerializerFeature.MapSortField);
    }

    /** Stores a multipart upload under the token's user; it becomes that user's avatar. */
    MockResponse upload(AppDispatcher.Call call) {
        List<Part> parts = multipart(call);
        Part file = null;
        JSONObject params = new JSONObject(true);
        for (Part part : parts) {
            if (part.fileName != null && file == null) {
                file = part;
            } else if (part.fileName == null) {
                params.put(part.name, new String(part.bytes, StandardCharsets.UTF_8));
            }
        }
        if (file == null || file.bytes.length == 0) {
            return AppDispatcher.json(AppDispatcher.result(1, false, "上传失败，文件为空", null));
        }
        JSONArray uploads = data.getJSONArray("uploads");
        String id = "U" + (uploads.size() + 1);
        String servedPath = "/upload/" + id + ".jpg";
        JSONObject entry = new JSONObject(true);
        entry.put("id", id);
        entry.put("userId", call.user.getString("userId"));
        entry.put("fileName", file.fileName);
        entry.put("contentType", file.contentType);
        entry.put("size", file.bytes.length);
        entry.put("path", servedPath);
        entry.put("params", params);
        uploads.add(entry);
        uploadBytes.put(servedPath, file.bytes);
        call.user.put("photoUrl", servedPath);
        return AppDispatcher.json(AppDispatcher.result(0, true, "上传成功", id));
    }

    /** Seal server: seals listed per certificate (SN or DN); the current one with its image. */
    private MockResponse seal(boolean current, AppDispatcher.Call call) throws IOException {
        String sn = formValue(call, "KEY_SN", "GB2312");
        String dn = formValue(call, "KEY_DN", "GB2312");
        String sid = formValue(call, "S_ID", "GB2312");
        List<String> found = new ArrayList<>();
        for (Object item : data.getJSONArray("seals")) {
            JSONObject owner = (JSONObject) item;
            if ((sn != null && sn.equals(owner.getString("sn"))) || (dn != null && dn.equals(owner.getString("dn")))
                    || (sn == null && dn == null)) {
                for (Object seal : owner.getJSONArray("seals")) {
                    JSONObject s = (JSONObject) seal;
                    if (!current) {
                        found.add(s.getString("sid") + "<|>" + s.getString("name"));
                    } else if (sid == null || sid.equals(s.getString("sid"))) {
                        String image = okio.ByteString.of(png(s.getString("sid"), true)).base64();
                        found.add(s.getString("sid") + "<|>" + s.getString("name") + "<|>" + image);
                        break;
                    }
                }
            }
        }
        if (found.isEmpty()) {
            return text("a::1::" + (current ? "印章不存在" : "未找到该证书的印章") + "::b", "GB2312");
        }
        String payload = String.join("<+>", current ? found.subList(0, 1) : found);
        return text("a::0::" + payload + "::b", "GB2312");
    }

    static String formValue(AppDispatcher.Call call, String name) {
        return formValue(call, name, "UTF-8");
    }

    /** A field of a url-encoded form body or a text part of a multipart body. */
    static String formValue(AppDispatcher.Call call, String name, String charset) {
        String type = call.request.getHeader("Content-Type");
        if (type == null) {
            return null;
        }
        try {
            if (type.startsWith("application/x-www-form-urlencoded")) {
                for (String pair : new String(call.body, StandardCharsets.ISO_8859_1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), charset).equals(name)) {
                        return URLDecoder.decode(pair.substring(eq + 1), charset);
                    }
                }
            } else if (type.startsWith("multipart/")) {
                for (Part part : multipart(call)) {
                    if (part.fileName == null && name.equals(part.name)) {
                        return new String(part.bytes, charset);
                    }
                }
            }
        } catch (UnsupportedEncodingException ignore) {
        }
        return null;
    }

    private static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] bytes;
    }

    private static List<Part> multipart(AppDispatcher.Call call) {
        List<Part> parts = new ArrayList<>();
        String type = call.request.getHeader("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 maps each byte to one char, so the file bytes survive the split.
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        for (String chunk : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = chunk.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            Part part = new Part();
            for (String header : chunk.substring(0, headerEnd).trim().split("\r\n")) {
                String lower = header.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(header, "name");
                    part.fileName = attribute(header, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = header.substring("content-type:".length()).trim();
                }
            }
            String content = chunk.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            part.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
        }
        return parts;
    }

    private static String attribute(String header, String key) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    /** A whole file, or the part a "Range: bytes=from-[to]" header asks for (resumable downloads). */
    private static MockResponse ranged(byte[] bytes, String contentType, String range) {
        MockResponse response = new MockResponse().setHeader("Content-Type", contentType)
                .setHeader("Accept-Ranges", "bytes").setHeader("ETag", "\"" + md5(bytes) + "\"");
        if (range == null || !range.startsWith("bytes=")) {
            return response.setBody(new Buffer().write(bytes));
        }
        String[] span = range.substring("bytes=".length()).split("-", -1);
        int from = Integer.parseInt(span[0].trim());
        int to = span.length > 1 && !span[1].trim().isEmpty() ? Math.min(bytes.length - 1, Integer.parseInt(span[1].trim())) : bytes.length - 1;
        if (from >= bytes.length || from > to) {
            return response.setResponseCode(416).setHeader("Content-Range", "bytes */" + bytes.length);
        }
        byte[] slice = new byte[to - from + 1];
        System.arraycopy(bytes, from, slice, 0, slice.length);
        return response.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length)
                .setBody(new Buffer().write(slice));
    }

    private static MockResponse text(String body, String charset) {
        try {
            return new MockResponse().setHeader("Content-Type", "text/plain;charset=" + charset)
                    .setBody(new Buffer().write(body.getBytes(charset)));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".pdf")) {
            return "application/pdf";
        } else if (path.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        } else if (path.endsWith(".png")) {
            return "image/png";
        } else if (path.endsWith(".jpg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    /** A real PDF, one A4 page per line of text, made with PDFBox. */
    private static byte[] pdf(JSONArray pages) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (Object line : pages) {
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA_BOLD, 20);
                    content.newLineAtOffset(60, 760);
                    content.showText(String.valueOf(line));
                    content.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    /** A package file: a zip with a manifest entry naming the version it carries. */
    private static byte[] apk(JSONObject listed) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.gardevik.gzhjy\" versionCode=\"" + listed.getIntValue("versionCode")
                    + "\" versionName=\"" + listed.getString("versionName") + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write("Manifest-Version: 1.0\r\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** A 96×96 placeholder image: a square (or a red seal ring) in a colour taken from the name. */
    private static byte[] png(String name, boolean seal) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        if (seal) {
            g.setColor(new Color(0xD0, 0x10, 0x10));
            g.setStroke(new java.awt.BasicStroke(6));
            g.drawOval(6, 6, 84, 84);
        } else {
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
            g.fillRect(0, 0, 96, 96);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
