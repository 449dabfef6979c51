/*
 * Exercises the request library under Robolectric against a per-test AppServer. The tests cover
 * plain GET, JSON and form POST, the token header, multipart upload with progress, resumable
 * download, the retry policy, a serial group after a failure, destroyed groups and token refresh.
 * run builds a request whose SimpleCallback collects every response, executes it, and hands the
 * list to waitFor. waitFor idles the main looper until some response body contains a marker, or
 * until any response arrives when the marker is null, for up to 60 seconds. signIn stores a token
 * from server.login in AuthStore, and the later requests rely on it being sent.
 */
package cn.talrolor.lib.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;
import cn.talrolor.lib.network.core.api.RequestInterceptor;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.RequestBodies;
import cn.talrolor.lib.network.core.model.RequestType;
import cn.talrolor.lib.network.core.model.ResultCode;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.group.GroupListener;
import cn.talrolor.lib.network.group.RequestGroup;
import cn.talrolor.lib.network.group.data.ResultSet;
import cn.talrolor.lib.network.group.impl.RequestGroupFactory;
import cn.talrolor.lib.network.http.model.BodyType;
import cn.talrolor.lib.network.http.model.HttpMethod;
import cn.talrolor.lib.network.http.request.SimpleCallback;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;

/**
 * The request library against the server replacement, with the client that NetworkExtension (run
 * at app start) builds: its header provider and its global interceptor.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRequestTest {

    /**
     * A new server for each test, started in setUp and shut down in tearDown.
     */
    private AppServer server;

    @Before
    public void setUp() {
        server = AppServer.start();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Runs the request and returns every response its callback got once one matches. */
    private static List<HttpResponse> run(Request.RequestBuilder builder, String until) {
        final List<HttpResponse> responses = new ArrayList<>();
        builder.callback(new SimpleCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                responses.add(response);
            }
        }).build().execute();
        // The list may hold several responses, such as a 401 followed by the resent success, so
        // callers pick by index or take the last.
        waitFor(responses, until);
        return responses;
    }

    private static void waitFor(List<HttpResponse> responses, @Nullable String until) {
        // Deadline of 60 seconds of wall time; when it passes, the error reports how many
        // responses did arrive.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Idling first lets callbacks posted to the main looper add their responses before the
            // list is checked.
            shadowOf(Looper.getMainLooper()).idle();
            for (HttpResponse response : responses) {
                // A response with a null body never matches a non-null marker; a null marker
                // accepts the first response of any kind.
                if (until == null || (response.getBody() != null && response.getBody().contains(until))) {
                    return;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no response containing " + until + ", got " + responses.size());
    }

    private static HttpResponse last(List<HttpResponse> responses) {
        // Never empty here, because run only returns after waitFor has seen at least one response.
        return responses.get(responses.size() - 1);
    }

    private void signIn() {
        // Logs in as user 1001 on the server and stores the returned token where the header
        // provider reads it.
        AuthStore.setAuthToken(server.login("1001", null));
    }

    @Test
    public void stringGetJsonPostAndFormPostReachTheServer() {
        // Parameters of a GET go into the query string.
        HttpResponse get = last(run(new Request.RequestBuilder()
                .url(DomainManager.getApiUrl("/user-version/getAppUserVersion"))
                .addParam("type", 1), null));
        assertEquals(ResultCode.Success, get.resultCode);
        assertTrue(get.getBody(), get.getBody().contains("\"versionName\""));

        HttpResponse json = last(run(new Request.RequestBuilder()
                .url(DomainManager.getApiUrl("/exchange/getNewsListInfo")).method(HttpMethod.HttpPost)
                .body(RequestBodies.create(BodyType.JSON, "{\"pageNumber\":1,\"pageSize\":1}")), null));
        // The server's page size of 1 echoes pageSize from the JSON body.
        assertEquals(1, JSON.parseObject(json.getBody()).getJSONObject("data").getIntValue("size"));

        HttpResponse form = last(run(new Request.RequestBuilder()
                .url(DomainManager.getApiUrl("/exchange/getNewsListInfo")).method(HttpMethod.HttpPost)
                .addParam("pageNumber", 1).addParam("pageSize", 2).addParam("channelId", null), null));
        // Form parameters are read as well: two items come back, and channelId is not applied.
        assertEquals(2, JSON.parseObject(form.getBody()).getJSONObject("data").getJSONArray("content").size());

        // A null parameter is left out of the query as of the form (not sent as "null": no channel).
        HttpResponse query = last(run(new Request.RequestBuilder()
                .url(DomainManager.getApiUrl("/exchange/getNewsListInfo"))
                .addParam("pageSize", 2).addParam("channelId", null), null));
        assertEquals(2, JSON.parseObject(query.getBody()).getJSONObject("data").getJSONArray("content").size());
    }

    @Test
    public void headerProviderSendsTheStoredToken() {
        signIn();
        // This call only returns the user's data when the stored token is sent.
        HttpResponse response = last(run(new Request.RequestBuilder()
                .url(DomainManager.getApiUrl("/cuser/getMyUserById")).addParam("userId", "1001"), null));
        assertEquals("张三", JSON.parseObject(response.getBody()).getJSONObject("data").getString("realName"));
    }

    @Test
    public void multipartUploadReportsProgressAndIsStored() throws Exception {
        signIn();
        File file = File.createTempFile("avatar", ".jpg");
        // A 64 KiB file of zero bytes.
        Files.write(file.toPath(), new byte[64 * 1024]);
        // progress[0] holds the latest bytes sent and progress[1] the total.
        final long[] progress = new long[2];
        final List<HttpResponse> responses = new ArrayList<>();
        new Request.RequestBuilder().url(DomainManager.getApiUrl("/cuser/uploadFile"))
                .requestType(RequestType.UploadFile).method(HttpMethod.HttpPost)
                .addParam("userId", "1001").file(file).fileParamName("file").mediaType("image/jpeg")
                .callback(new SimpleCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        responses.add(response);
                    }

                    @Override
                    public void onProgress(long currentLength, long totalLength) {
                        progress[0] = currentLength;
                        progress[1] = totalLength;
                    }
                }).build().execute();
        // Waits for the response whose body carries the server's upload success message.
        waitFor(responses, "上传成功");
        // The total counts the whole multipart body, whose part headers and boundaries make it
        // larger than the file alone.
        assertTrue(progress[1] > file.length());
        // The last progress report covers the whole body.
        assertEquals(progress[1], progress[0]);
        // The server records each upload for user 1001 with the file name and content type as
        // sent.
        assertEquals(file.getName(), server.getUploads("1001").getJSONObject(0).getString("fileName"));
        assertEquals("image/jpeg", server.getUploads("1001").getJSONObject(0).getString("contentType"));
    }

    @Test
    public void downloadResumesFromAPartialFile() throws Exception {
        String url = DomainManager.getImageUrl("/files/tender-P2026-001.pdf");
        File whole = File.createTempFile("whole", ".pdf");
        // A full download first provides the expected bytes.
        run(new Request.RequestBuilder().url(url).requestType(RequestType.DownloadFile).file(whole), null);
        byte[] expected = Files.readAllBytes(whole.toPath());
        assertTrue(new String(expected, "ISO-8859-1").startsWith("%PDF"));

        File partial = File.createTempFile("partial", ".pdf");
        Files.write(partial.toPath(), expected);
        try (RandomAccessFile cut = new RandomAccessFile(partial, "rw")) {
            // Truncates to half; for a 10000-byte file, 5000 bytes remain and the resumed request
            // must carry "bytes=5000-".
            cut.setLength(expected.length / 2);
        }
        HttpResponse resumed = last(run(new Request.RequestBuilder().url(url)
                .requestType(RequestType.DownloadFile).file(partial).resumable(true), null));
        assertEquals(ResultCode.Success, resumed.resultCode);
        // The resumed file matches the full download byte for byte, so the appended part starts
        // exactly at the cut.
        assertArrayEquals(expected, Files.readAllBytes(partial.toPath()));
        assertEquals("bytes=" + expected.length / 2 + "-", lastRangeHeader());
    }

    private String lastRangeHeader() {
        String range = null;
        // Drains the recorded requests and keeps the last Range value seen; header names are
        // matched without regard to case.
        for (okhttp3.mockwebserver.RecordedRequest request = server.takeRequest(100); request != null;
             request = server.takeRequest(100)) {
            if (request.getHeader("RANGE") != null) {
                range = request.getHeader("RANGE");
            }
        }
        return range;
    }

    @Test
    public void retryPolicySendsAgainAfterAFailedTry() {
        final int[] tries = new int[1];
        // retryCount 3 allows up to three sends.
        HttpResponse response = last(run(new Request.RequestBuilder()
                .url(DomainManager.getApiUrl("/cuser/getMyUserById")).addParam("userId", "1001")
                .retryCount(3)
                .retryPolicy(result -> {
                    tries[0]++;
                    boolean expired = JSON.parseObject(result.getBody()).getIntValue("code") == 401;
                    if (expired) {
                        signIn();
                    }
                    return expired;
                }), "张三"));
        // Exactly two checks: the 401 answer and then the success, on which the policy answers
        // false.
        assertEquals(2, tries[0]);
        assertEquals(ResultCode.Success, response.resultCode);
    }

    @Test
    public void serialGroupFailsTheRestAfterAFailure() throws Exception {
        final List<ResultSet> results = new ArrayList<>();
        GroupListener listener = new GroupListener() {
            @Override
            public void onGroupStart(RequestGroup requestGroup) {
            }

            @Override
            public void onRequestComplete(RequestGroup requestGroup, Request request, HttpResponse result,
                                          @Nullable Request.RequestBuilder nextBuilder) {
            }

            @Override
            public void onGroupComplete(RequestGroup requestGroup, ResultSet result) {
                results.add(result);
            }
        };
        RequestGroup group = RequestGroupFactory.serial("serial");
        group.setListener(listener);
        // The group's results are keyed by URL: the first request succeeds, the second fails
        // because the file does not exist, and the third follows it.
        String first = DomainManager.getApiUrl("/user-version/getAppUserVersion?type=1");
        String missing = DomainManager.getImageUrl("/files/missing.pdf");
        String third = DomainManager.getApiUrl("/openbid/getNowOpenBids");
        group.addRequests(new Request.RequestBuilder().url(first),
                new Request.RequestBuilder().url(missing).requestType(RequestType.DownloadFile)
                        .file(File.createTempFile("missing", ".pdf")),
                new Request.RequestBuilder().url(third));
        long end = System.currentTimeMillis() + 60000;
        // Polls the main looper until onGroupComplete delivers a result set, for up to 60 seconds.
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(ResultCode.Success, results.get(0).getResponses().get(first).resultCode);
        assertNotEquals(ResultCode.Success, results.get(0).getResponses().get(missing).resultCode);
        HttpResponse skipped = results.get(0).getResponses().get(third);
        // After the failure the third request is never answered: its entry keeps the Default code
        // and an empty body.
        assertEquals(ResultCode.Default, skipped.resultCode);
        assertEquals("", skipped.getBody());
    }

    @Test
    public void destroyedGroupsStayQuietWhenTheirRequestAnswers() {
        // The same check runs for a serial and a parallel group.
        for (RequestGroup group : new RequestGroup[]{RequestGroupFactory.serial("s"), RequestGroupFactory.parallel("p")}) {
            final List<Object> completions = new ArrayList<>();
            GroupListener listener = new GroupListener() {
                @Override
                public void onGroupStart(RequestGroup requestGroup) {
                }

                @Override
                public void onRequestComplete(RequestGroup requestGroup, Request request, HttpResponse result,
                                              @Nullable Request.RequestBuilder nextBuilder) {
                    completions.add(result);
                }

                @Override
                public void onGroupComplete(RequestGroup requestGroup, ResultSet result) {
                    completions.add(result);
                }
            };
            group.setListener(listener);
            // The request interceptor hears the answer just before the group would.
            final List<HttpResponse> answered = new ArrayList<>();
            // The request's own interceptor records the answer, which shows the request did
            // complete after the group was gone.
            group.addRequests(new Request.RequestBuilder().url(DomainManager.getApiUrl("/openbid/getNowOpenBids"))
                    .setRequestInterceptor(new RequestInterceptor() {
                        public boolean beforeRequest(@NonNull Request request) {
                            return false;
                        }

                        public void afterRequest(@NonNull Request request) {
                        }

                        public void onResult(@NonNull Request request, @NonNull HttpResponse response) {
                            answered.add(response);
                        }
                    }));
            // Destroyed straight after the request is added, before any answer can arrive.
            group.destroy();
            waitFor(answered, null);
            // Neither per-request nor group completion reached the listener once the group was
            // destroyed.
            assertEquals(0, completions.size());
        }
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestSentAgain() {
        // Stores user 1001's record together with a token the server rejects, so the first answer
        // is a 401.
        AuthStore.setUserInfo("{\"userId\":\"1001\"}");
        AuthStore.setAuthToken("expired");
        List<HttpResponse> responses = run(new Request.RequestBuilder()
                .url(DomainManager.getApiUrl("/cuser/getMyUserById")).addParam("userId", "1001"), "张三");
        assertEquals(401, JSON.parseObject(responses.get(0).getBody()).getIntValue("code"));
        // The stored token has been replaced by the refresh before the request was sent again.
        assertNotEquals("expired", AuthStore.getAuthToken());
        // The last response carries user 1001's data, received with the new token.
        JSONObject user = JSON.parseObject(last(responses).getBody()).getJSONObject("data");
        assertEquals("1001", user.getString("userId"));
    }
}
