/*
 * Stand-in for the app's server (every DomainManager host: portal.example, app.example,
 * config.service.example, image.service.example, and the seal/licence server the document view
 * names). It is a small working replacement on okhttp's MockWebServer; it is not the real server.
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Starts the server replacement on 127.0.0.1 (free port) and points the JVM proxy settings at it,
 * so the app's own http:// URLs reach it unchanged. State lives in memory, seeded from
 * stubs/appserver/data.json (override: system property {@code appserver.data}).
 *
 * <p>Endpoints ({api} = /gzapi/app on portal.example or /api/app on app.example; "token" = the
 * Authorization header must name an issued token, else HTTP 200 with JSON code 401):
 * <pre>
 * POST {api}/oauth/refreshToken        {"username":userId} → new token for a known user: data{access_token,userId,…}
 * POST {api}/exchange/getNewsListInfo  {channelId,pageNumber,pageSize} → data{content[],totalElements,totalPages,number,size}
 * POST {api}/exchange/getTradeListInfo {channelId,noticeType:"1,招标公告",pageNumber,pageSize} → same page shape
 * GET  {api}/openbid/getNowOpenBids    → data[] {projectName,room,time} sorted by time
 * POST {api}/usermoreapp/getAppList    {appType:"0"|"1",loginStatus,regId} → data[] home (0) or more (1) apps,
 *                                        saved per user (token) or per regId, else the default home list
 * POST {api}/usermoreapp/saveOrUpApp   {homeLists[],moreLists[],regId} → stores the order (home ≤ maxHomeApps), code 0
 * GET  {api}/notification/getNotificationSummary  token → data{backlogList[],secretaryList[],backlogNum,secretaryNum,unReadCount}
 * GET  {api}/cuser/getMyUserById?userId=  token → data{userId,realName,companyName,photoUrl,telephone,…}
 * POST {api}/cuser/uploadFile          token, multipart (file part "file", userId) → message "上传成功", data = upload id;
 *                                        the upload becomes the user's avatar, served at /upload/&lt;id&gt;.jpg
 * GET  {api}/single/singlePortVerify?userId=  token → success, data{regId,bindingDate,phoneName,isUpPhone}
 *                                        from the user's bound regId; isUpPhone when another user holds the phone
 * POST {api}/mi-push/saveMiRegId, {api}/user/updatePushToken  {regId[,phoneName]} → report stored; with a
 *                                        token the regId is bound to the user
 * POST {api}/scan/scanQrCode           token, {qrCode,token,userId} → success, data{systemInfo,entname,qrCodeType}
 * POST {api}/tender/upFileDownStatus   token, {fileDownStatus,projectId,userId} → report recorded per user, data{projectId,downCount}
 * GET  {api}/user-version/getAppUserVersion?type=  → data[] versions of that type, newest first
 * GET  /ali-test-1/business/shared/dir.config      → {dirList{dir:md5},fileList{name:md5}} computed from configFiles
 * GET  /ali-test-1/business/shared/&lt;dir&gt;/dir.config → {fileList{name:md5}}
 * GET  /ali-test-1/business/shared/[&lt;dir&gt;/]&lt;name&gt;.config → the file text
 * GET  /files/&lt;name&gt;                      → PDF (made with PDFBox) or APK bytes, Range supported, throttled by the file's bytesPerSecond
 * GET  *.png referenced by the data, /upload/&lt;id&gt;.jpg → generated placeholder images, stored uploads
 * POST /Seal/general/interface/GetSealList.jsp  KEY_SN/KEY_DN → "a::0::sid&lt;|&gt;name&lt;+&gt;…::b"
 * POST /Seal/general/interface/GetCurSeal.jsp   KEY_SN/KEY_DN/S_ID → "a::0::sid&lt;|&gt;name&lt;|&gt;base64 png::b"
 * POST /KeyAuth/manage/getLicAndriod.jsp, /Seal/general/interface/androidlogin.jsp → licence server: always refuses
 * GET  /Paperless/servlet/TestSign      → signing service not rebuilt: HTTP 403
 * any path put under maintenance by failNext → HTTP 503 with JSON code 503
 * </pre>
 */
public class AppServer {

    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};

    private final MockWebServer server = new MockWebServer();
    private final JSONObject data;
    private AppDispatcher dispatcher;
    private final String[] savedProxy = new String[PROXY_KEYS.length];

    private AppServer(JSONObject data) {
        this.data = data;
    }

    /**
     * Starts a server with fresh data from the data file and routes the JVM's http(s) traffic to it.
     */
    public static AppServer start() {
        try {
            File file = new File(System.getProperty("appserver.data", "stubs/appserver/data.json"));
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            AppServer appServer = new AppServer(JSON.parseObject(text, Feature.OrderedField));
            // MockWebServer logs every request at INFO; keep runs readable.
            Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
            appServer.dispatcher = new AppDispatcher(appServer.data, new ServerFiles(appServer.data));
            appServer.server.setDispatcher(appServer.dispatcher);
            appServer.server.start(InetAddress.getByName("127.0.0.1"), 0);
            String port = String.valueOf(appServer.server.getPort());
            for (int i = 0; i < PROXY_KEYS.length; i++) {
                appServer.savedProxy[i] = System.getProperty(PROXY_KEYS[i]);
                System.setProperty(PROXY_KEYS[i], i % 2 == 0 ? "127.0.0.1" : port);
            }
            return appServer;
        } catch (IOException e) {
            throw new IllegalStateException("app server failed to start", e);
        }
    }

    public int getPort() {
        return server.getPort();
    }

    /**
     * Stops the server and puts the JVM proxy settings back as they were.
     */
    public void shutdown() {
        for (int i = 0; i < PROXY_KEYS.length; i++) {
            if (savedProxy[i] == null) {
                System.clearProperty(PROXY_KEYS[i]);
            } else {
                System.setProperty(PROXY_KEYS[i], savedProxy[i]);
            }
        }
        try {
            server.shutdown();
        } catch (IOException ignore) {
        }
    }

    /**
     * Signs a known user in as the H5 login would: issues a token and, when regId is given, binds
     * that device to the user. Returns null for an unknown user.
     */
    public String login(String userId, String regId) {
        synchronized (data) {
            JSONObject user = AppDispatcher.findUser(data, userId);
            if (user == null) {
                return null;
            }
            if (regId != null) {
                AppDispatcher.bindRegId(user, regId, "Android");
            }
            return issueToken(data, userId);
        }
    }

    static String issueToken(JSONObject data, String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        data.getJSONObject("tokens").put(token, userId);
        return token;
    }

    /**
     * The live in-memory data (same shape as data.json); lock on it when changing it while the app
     * runs.
     */
    public JSONObject getData() {
        return data;
    }

    /** The user's saved app lists {homeLists[appCode], moreLists[appCode]}, or null if none saved. */
    public JSONObject getSavedApps(String userId) {
        synchronized (data) {
            return data.getJSONObject("savedApps").getJSONObject("user:" + userId);
        }
    }

    /** The regId bound to the user ("" when none). */
    public String getRegId(String userId) {
        synchronized (data) {
            JSONObject user = AppDispatcher.findUser(data, userId);
            return user == null ? null : user.getString("regId");
        }
    }

    /** PDF download reports {projectId,fileDownStatus,time} recorded for the user. */
    public JSONArray getDownloadReports(String userId) {
        return select("downloadReports", userId);
    }

    /** Uploads {id,userId,fileName,contentType,size,params} stored for the user (bytes left out). */
    public JSONArray getUploads(String userId) {
        return select("uploads", userId);
    }

    private JSONArray select(String list, String userId) {
        JSONArray result = new JSONArray();
        synchronized (data) {
            for (Object item : data.getJSONArray(list)) {
                JSONObject entry = (JSONObject) item;
                if (userId.equals(entry.getString("userId"))) {
                    result.add(entry);
                }
            }
        }
        return result;
    }

    /**
     * Stores a new unread message for the user (type "backlog" or "secretary"), as the server's own
     * senders do before a push refers to it; the summary counts it from then on.
     */
    public JSONObject addMessage(String userId, String type, String info) {
        synchronized (data) {
            JSONArray messages = data.getJSONArray("messages");
            JSONObject message = new JSONObject(true);
            message.put("id", messages.size() + 1);
            message.put("userId", userId);
            message.put("type", type);
            message.put("meaagseInfo", info);
            message.put("createDate", AppDispatcher.now());
            message.put("read", false);
            messages.add(message);
            return message;
        }
    }

    /**
     * Puts the paths ending with pathSuffix under maintenance for the next {@code times} requests:
     * they answer HTTP 503 with JSON code 503 ("系统升级中"), then work again.
     */
    public void failNext(String pathSuffix, int times) {
        synchronized (data) {
            dispatcher.maintenance.put(pathSuffix, times);
        }
    }

    /** Next request the server received, or null after the timeout. */
    public RecordedRequest takeRequest(long timeoutMillis) {
        try {
            return server.takeRequest(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
