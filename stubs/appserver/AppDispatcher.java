/*
 * Stand-in for the app's server: routes each request of the server replacement (see AppServer for
 * the endpoint list) to the logic behind it. Not the real server.
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * One Dispatcher for every host. Requests arrive through the JVM proxy setting, so the request line
 * holds the absolute URL; the path after the API prefix picks the handler.
 */
class AppDispatcher extends Dispatcher {

    private static final String[] API_PREFIXES = {"/gzapi/app", "/api/app"};
    static final String CONFIG_ROOT = "/ali-test-1/business/shared/";

    private final JSONObject data;
    private final ServerFiles files;
    /** Path suffix → how many more requests answer "under maintenance" (see AppServer.failNext). */
    final Map<String, Integer> maintenance = new LinkedHashMap<>();

    AppDispatcher(JSONObject data, ServerFiles files) {
        this.data = data;
        this.files = files;
    }

    /** What a handler gets: the parsed URL, the request and its body as text and as JSON. */
    static final class Call {
        final HttpUrl url;
        final RecordedRequest request;
        final byte[] body;
        JSONObject json;
        /** The user named by the Authorization token; null when no or an unknown token came. */
        JSONObject user;
        boolean tokenSent;

        Call(HttpUrl url, RecordedRequest request) {
            this.url = url;
            this.request = request;
            this.body = request.getBody().readByteArray();
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A field from the JSON body, else from a form body, else from the query. */
        String param(String name) {
            if (json != null && json.containsKey(name)) {
                return json.getString(name);
            }
            String value = ServerFiles.formValue(this, name);
            return value != null ? value : url.queryParameter(name);
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        MockResponse response = route(request);
        if ("HEAD".equals(request.getMethod()) && response.getBody() != null) {
            // Same headers as a GET, without the body.
            long length = response.getBody().size();
            response.setBody(new okio.Buffer()).setHeader("Content-Length", length);
        }
        return response;
    }

    private MockResponse route(RecordedRequest request) {
        String line = request.getRequestLine();
        String target = line.split(" ")[1];
        HttpUrl url = HttpUrl.parse(target.startsWith("/") ? "http://" + request.getHeader("Host") + target : target);
        if (url == null) {
            return new MockResponse().setResponseCode(400);
        }
        Call call = new Call(url, request);
        try {
            String text = call.text().trim();
            if (text.startsWith("{")) {
                call.json = JSON.parseObject(text);
            }
        } catch (RuntimeException ignore) {
            // not JSON: form or multipart bodies are read by param() and ServerFiles
        }
        synchronized (data) {
            String token = request.getHeader("Authorization");
            call.tokenSent = token != null && !token.isEmpty();
            if (call.tokenSent) {
                call.user = findUser(data, data.getJSONObject("tokens").getString(token));
            }
            String path = url.encodedPath();
            for (Map.Entry<String, Integer> entry : maintenance.entrySet()) {
                if (path.endsWith(entry.getKey()) && entry.getValue() > 0) {
                    entry.setValue(entry.getValue() - 1);
                    return json(result(503, false, "系统升级中，请稍后访问", null)).setResponseCode(503);
                }
            }
            for (String prefix : API_PREFIXES) {
                if (path.startsWith(prefix + "/")) {
                    return api(path.substring(prefix.length()), call);
                }
            }
            return files.serve(path, call);
        }
    }

    private MockResponse api(String path, Call call) {
        switch (path) {
            case "/oauth/refreshToken":
                return refreshToken(call);
            case "/exchange/getNewsListInfo":
                return page(select(data.getJSONArray("news"), call.param("channelId"), null), call);
            case "/exchange/getTradeListInfo":
                String noticeType = call.param("noticeType");
                String typeCode = noticeType == null ? null : noticeType.split(",")[0];
                return page(select(data.getJSONArray("trades"), call.param("channelId"), typeCode), call);
            case "/openbid/getNowOpenBids":
                return bids();
            case "/usermoreapp/getAppList":
                return appList(call);
            case "/usermoreapp/saveOrUpApp":
                return saveApps(call);
            case "/scan/scanQrCode":
                return scanQrCode(call);
            case "/user-version/getAppUserVersion":
                return versions(call);
            default:
                break;
        }
        if (call.user == null) {
            // A device reports its regId before anyone signs in; that report is kept unbound.
            if (!call.tokenSent && (path.equals("/mi-push/saveMiRegId") || path.equals("/user/updatePushToken"))) {
                return saveRegId(call);
            }
            // The app reads an HTTP 200 with code 401 as "token expired" and refreshes the token.
            return json(result(401, false, "登录已失效，请重新登录", null));
        }
        switch (path) {
            case "/notification/getNotificationSummary":
                return messageSummary(call.user);
            case "/cuser/getMyUserById":
                JSONObject user = findUser(data, call.param("userId"));
                return user == null ? json(result(1, false, "用户不存在", null)) : ok(userView(user));
            case "/cuser/uploadFile":
                return files.upload(call);
            case "/single/singlePortVerify":
                return singlePortVerify(call);
            case "/mi-push/saveMiRegId":
            case "/user/updatePushToken":
                return saveRegId(call);
            case "/tender/upFileDownStatus":
                return downloadReport(call);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse refreshToken(Call call) {
        JSONObject user = findUser(data, call.param("username"));
        if (user == null) {
            return json(result(1, false, "用户不存在", null));
        }
        JSONObject info = userView(user);
        info.put("access_token", AppServer.issueToken(data, user.getString("userId")));
        return ok(info);
    }

    /** Items of a channel (and notice type), newest first. */
    private static List<JSONObject> select(JSONArray items, String channelId, String noticeType) {
        List<JSONObject> list = new ArrayList<>();
        for (Object item : items) {
            JSONObject entry = (JSONObject) item;
            if ((channelId == null || channelId.equals(entry.getString("channelId")))
                    && (noticeType == null || noticeType.equals(entry.getString("noticeType")))) {
                list.add(entry);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.getString("publishDate").compareTo(a.getString("publishDate"));
            }
        });
        return list;
    }

    /** One page (pageNumber from 1) in the {content,totalElements,totalPages,number,size} shape. */
    private MockResponse page(List<JSONObject> list, Call call) {
        int pageNumber = Math.max(1, parseInt(call.param("pageNumber"), 1));
        int pageSize = Math.max(1, parseInt(call.param("pageSize"), 10));
        int from = Math.min(list.size(), (pageNumber - 1) * pageSize);
        int to = Math.min(list.size(), from + pageSize);
        JSONObject page = new JSONObject(true);
        page.put("content", new JSONArray(new ArrayList<Object>(list.subList(from, to))));
        page.put("totalElements", list.size());
        page.put("totalPages", (list.size() + pageSize - 1) / pageSize);
        page.put("number", pageNumber);
        page.put("size", pageSize);
        return ok(page);
    }

    private MockResponse bids() {
        List<JSONObject> list = new ArrayList<>();
        for (Object item : data.getJSONArray("bids")) {
            list.add((JSONObject) item);
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return minutes(a.getString("time")) - minutes(b.getString("time"));
            }
        });
        return ok(new JSONArray(new ArrayList<Object>(list)));
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return parseInt(parts[0], 0) * 60 + (parts.length > 1 ? parseInt(parts[1], 0) : 0);
    }

    /** Saved lists are kept per signed-in user, else per device regId. */
    private String appListKey(Call call) {
        if (call.user != null) {
            return "user:" + call.user.getString("userId");
        }
        String regId = call.param("regId");
        return regId == null || regId.isEmpty() || "null".equals(regId) ? null : "regId:" + regId;
    }

    private MockResponse appList(Call call) {
        if (call.tokenSent && call.user == null) {
            return json(result(401, false, "登录已失效，请重新登录", null));
        }
        String key = appListKey(call);
        JSONObject saved = key == null ? null : data.getJSONObject("savedApps").getJSONObject(key);
        List<String> home = new ArrayList<>();
        for (Object code : saved != null ? saved.getJSONArray("homeLists") : data.getJSONArray("defaultHomeApps")) {
            home.add((String) code);
        }
        JSONArray result = new JSONArray();
        if ("1".equals(call.param("appType"))) {
            // More apps: the saved order first, then every other app of the catalogue.
            List<String> order = new ArrayList<>();
            if (saved != null) {
                for (Object code : saved.getJSONArray("moreLists")) {
                    order.add((String) code);
                }
            }
            for (Object app : data.getJSONArray("apps")) {
                String code = ((JSONObject) app).getString("appCode");
                if (!order.contains(code)) {
                    order.add(code);
                }
            }
            order.removeAll(home);
            home = order;
        }
        for (String code : home) {
            JSONObject app = findApp(code);
            if (app != null) {
                result.add(app);
            }
        }
        return ok(result);
    }

    private MockResponse saveApps(Call call) {
        if (call.tokenSent && call.user == null) {
            return json(result(401, false, "登录已失效，请重新登录", null));
        }
        String key = appListKey(call);
        if (key == null || call.json == null) {
            return json(result(1, false, "保存失败", null));
        }
        JSONArray home = appCodes(call.json.getJSONArray("homeLists"));
        JSONArray more = appCodes(call.json.getJSONArray("moreLists"));
        if (home == null || more == null) {
            return json(result(1, false, "应用不存在", null));
        }
        if (home.size() > data.getIntValue("maxHomeApps")) {
            return json(result(1, false, "首页最多可添加" + data.getIntValue("maxHomeApps") + "个功能", null));
        }
        JSONObject saved = new JSONObject(true);
        saved.put("homeLists", home);
        saved.put("moreLists", more);
        data.getJSONObject("savedApps").put(key, saved);
        return json(result(0, true, "保存成功", null));
    }

    /** The app codes of the given beans, or null when one names no known app. */
    private JSONArray appCodes(JSONArray beans) {
        JSONArray codes = new JSONArray();
        if (beans != null) {
            for (Object bean : beans) {
                String code = ((JSONObject) bean).getString("appCode");
                if (findApp(code) == null) {
                    return null;
                }
                if (!codes.contains(code)) {
                    codes.add(code);
                }
            }
        }
        return codes;
    }

    private JSONObject findApp(String code) {
        for (Object app : data.getJSONArray("apps")) {
            if (((JSONObject) app).getString("appCode").equals(code)) {
                return (JSONObject) app;
            }
        }
        return null;
    }

    /** Latest message of each kind plus the unread counts, from the user's stored messages. */
    private MockResponse messageSummary(JSONObject user) {
        Map<String, List<JSONObject>> lists = new LinkedHashMap<>();
        lists.put("backlog", new ArrayList<JSONObject>());
        lists.put("secretary", new ArrayList<JSONObject>());
        Map<String, Integer> unread = new LinkedHashMap<>();
        unread.put("backlog", 0);
        unread.put("secretary", 0);
        for (Object item : data.getJSONArray("messages")) {
            JSONObject message = (JSONObject) item;
            String type = message.getString("type");
            if (user.getString("userId").equals(message.getString("userId")) && lists.containsKey(type)) {
                lists.get(type).add(message);
                if (!message.getBooleanValue("read")) {
                    unread.put(type, unread.get(type) + 1);
                }
            }
        }
        JSONObject summary = new JSONObject(true);
        for (Map.Entry<String, List<JSONObject>> entry : lists.entrySet()) {
            List<JSONObject> list = entry.getValue();
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return b.getString("createDate").compareTo(a.getString("createDate"));
                }
            });
            summary.put(entry.getKey() + "List", new JSONArray(new ArrayList<Object>(list)));
            summary.put(entry.getKey() + "Num", unread.get(entry.getKey()));
        }
        summary.put("unReadCount", unread.get("backlog") + unread.get("secretary"));
        return ok(summary);
    }

    private MockResponse singlePortVerify(Call call) {
        JSONObject user = findUser(data, call.param("userId"));
        if (user == null || user.getString("regId") == null || user.getString("regId").isEmpty()) {
            return json(result(1, false, user == null ? "用户不存在" : "未绑定设备", null));
        }
        JSONObject bound = new JSONObject(true);
        bound.put("regId", user.getString("regId"));
        bound.put("bindingDate", user.getString("bindingDate"));
        bound.put("phoneName", user.getString("phoneName"));
        // The phone was re-bound when another account now holds this user's number.
        boolean isUpPhone = false;
        for (Object other : data.getJSONArray("users")) {
            JSONObject otherUser = (JSONObject) other;
            isUpPhone |= otherUser != user && user.getString("telephone") != null
                    && user.getString("telephone").equals(otherUser.getString("telephone"));
        }
        bound.put("isUpPhone", isUpPhone);
        return ok(bound);
    }

    private MockResponse saveRegId(Call call) {
        String regId = call.param("regId");
        if (regId == null || regId.isEmpty()) {
            return json(result(1, false, "regId为空", null));
        }
        String phoneName = call.param("phoneName");
        JSONObject report = new JSONObject(true);
        report.put("userId", call.user == null ? "" : call.user.getString("userId"));
        report.put("regId", regId);
        report.put("time", now());
        data.getJSONArray("regIdReports").add(report);
        if (call.user != null) {
            bindRegId(call.user, regId, phoneName == null ? "Android" : phoneName);
        }
        return json(result(0, true, "保存成功", null));
    }

    static void bindRegId(JSONObject user, String regId, String phoneName) {
        if (!regId.equals(user.getString("regId"))) {
            user.put("regId", regId);
            user.put("phoneName", phoneName);
            user.put("bindingDate", now());
        }
    }

    private MockResponse scanQrCode(Call call) {
        JSONObject user = call.user != null ? call.user : tokenUser(call.param("token"));
        if (user == null) {
            return json(result(401, false, "登录已失效，请重新登录", null));
        }
        String qrCode = call.param("qrCode");
        for (Object item : data.getJSONArray("qrCodes")) {
            JSONObject code = (JSONObject) item;
            if (code.getString("qrCode").equals(qrCode)) {
                code.put("scannedBy", user.getString("userId"));
                JSONObject answer = new JSONObject(true);
                answer.put("systemInfo", code.getString("systemInfo"));
                answer.put("entname", code.getString("entname"));
                answer.put("qrCodeType", code.getString("qrCodeType"));
                return ok(answer);
            }
        }
        return json(result(1, false, "二维码已失效", null));
    }

    private JSONObject tokenUser(String token) {
        return token == null ? null : findUser(data, data.getJSONObject("tokens").getString(token));
    }

    private MockResponse downloadReport(Call call) {
        String projectId = call.param("projectId");
        if (projectId == null || projectId.isEmpty() || "null".equals(projectId)) {
            return json(result(1, false, "项目不存在", null));
        }
        String userId = call.user.getString("userId");
        JSONObject report = new JSONObject(true);
        report.put("userId", userId);
        report.put("projectId", projectId);
        report.put("fileDownStatus", call.param("fileDownStatus"));
        report.put("time", now());
        data.getJSONArray("downloadReports").add(report);
        int count = 0;
        for (Object item : data.getJSONArray("downloadReports")) {
            count += projectId.equals(((JSONObject) item).getString("projectId")) ? 1 : 0;
        }
        JSONObject answer = new JSONObject(true);
        answer.put("projectId", projectId);
        answer.put("downCount", count);
        return ok(answer);
    }

    private MockResponse versions(Call call) {
        String type = call.param("type");
        List<JSONObject> list = new ArrayList<>();
        for (Object item : data.getJSONArray("versions")) {
            JSONObject version = (JSONObject) item;
            if (type == null || type.equals(version.getString("type"))) {
                list.add(version);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.getIntValue("versionCode") - a.getIntValue("versionCode");
            }
        });
        return ok(new JSONArray(new ArrayList<Object>(list)));
    }

    static JSONObject findUser(JSONObject data, String userId) {
        if (userId == null) {
            return null;
        }
        for (Object item : data.getJSONArray("users")) {
            if (userId.equals(((JSONObject) item).getString("userId"))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    /** The user as the app sees it (no device binding fields). */
    private static JSONObject userView(JSONObject user) {
        JSONObject view = new JSONObject(true);
        for (String key : new String[]{"userId", "userName", "realName", "companyName", "telephone", "photoUrl"}) {
            view.put(key, user.get(key));
        }
        return view;
    }

    static JSONObject result(int code, boolean success, String message, Object payload) {
        JSONObject result = new JSONObject(true);
        result.put("code", code);
        result.put("success", success);
        result.put("message", message);
        result.put("data", payload);
        return result;
    }

    static MockResponse ok(Object payload) {
        return json(result(0, true, "成功", payload));
    }

    static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(JSON.toJSONString(body, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
