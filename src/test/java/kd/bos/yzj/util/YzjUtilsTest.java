/*
 * Runs YzjUtils against a YzjServiceStub that is started once on a free local port and shared by
 * every test, so persons stored by one test stay visible to later ones. Before each test, handlers
 * are hung on the YzjUtils logger and on LogServiceHelper's logger, and the test then checks the
 * lines they captured. Requests are built through config, user, persons and post, and are read
 * back as JSON maps through json and openIds.
 */
package kd.bos.yzj.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.util.JSONUtils;
import kd.bos.yzj.model.YzjConfig;
import kd.bos.yzj.model.YzjData;
import kd.bos.yzj.model.user.YzjUserModel;
import stub.YzjServiceStub;

public class YzjUtilsTest {
    private static final String EID = "test-eid";
    private static final String KEY = "MDEyMzQ1Njc4OWFiY2RlZg==";
    private static final String TOKEN_API = "/gateway/oauth2/token/getAccessToken";
    /**
     * Expected texts, matched exactly: MSG_0 and MSG_1 are msg values, for a key that can't
     * encrypt and for a failed exchange, and MSG_2 and MSG_3 are what the stub's error field for
     * an unknown eid and for undecryptable data is turned into.
     */
    private static final String MSG_0 = "\u52a0\u5bc6\u53d1\u9001\u6d88\u606f\u5230\u4e91\u4e4b\u5bb6\u7684\u53c2\u6570\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u5bc6\u94a5\u662f\u5426\u6b63\u786e\u3002";
    private static final String MSG_1 = "\u4e0e\u4e91\u4e4b\u5bb6\u901a\u4fe1\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002";
    private static final String MSG_2 = "\u975e\u6cd5eid\uff0c\u672a\u5728mcloud\u6ce8\u518c\uff0c\u8bf7\u5728\u82cd\u7a79\u7684\u7cfb\u7edf\u53c2\u6570\u586b\u5199\u6b63\u786e\u7684\u5de5\u4f5c\u5708EID\u3002";
    private static final String MSG_3 = "\u6570\u636e\u89e3\u5bc6\u51fa\u9519\uff0c\u8bf7\u5728\u82cd\u7a79\u7684\u7cfb\u7edf\u53c2\u6570\u586b\u5199\u6b63\u786e\u7684\u5de5\u4f5c\u5708EID\u548c\u7cfb\u7edf\u96c6\u6210\u5bc6\u94a5\u3002";
    /**
     * Started once for the class, so the persons and tokens it stores carry over between tests.
     */
    private static YzjServiceStub service;
    /**
     * Thread-safe lists, since awaitOpLog reads opLogLines while records may still be arriving
     * from other threads.
     */
    private final List<String> logLines = new CopyOnWriteArrayList<>();
    private final List<String> opLogLines = new CopyOnWriteArrayList<>();
    private final Handler logHandler = collect(logLines);
    private final Handler opLogHandler = collect(opLogLines);

    @BeforeClass
    public static void startService() throws IOException {
        service = new YzjServiceStub(0, EID, KEY);
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Before
    public void listen() {
        // Removed again after each test so that handlers of earlier test instances don't keep
        // filling their old lists.
        Logger.getLogger(YzjUtils.class.getName()).addHandler(logHandler);
        Logger.getLogger(LogServiceHelper.class.getName()).addHandler(opLogHandler);
    }

    @After
    public void stopListening() {
        Logger.getLogger(YzjUtils.class.getName()).removeHandler(logHandler);
        Logger.getLogger(LogServiceHelper.class.getName()).removeHandler(opLogHandler);
    }

    @Test
    public void postSendsEncryptedPersonsAndNormalizesTheAnswer() throws IOException {
        YzjData add = post(config(KEY), "/person/add", persons(user("a1", "+86-1"), user("a2", "+86-2")));
        assertTrue(add.isSuccess());
        assertEquals(Arrays.asList("a1", "a2"), openIds(add));
        YzjData getAll = new YzjData();
        getAll.setApi("/person/getall");
        getAll.setGetAll(true);
        // The get-all answer lists every person stored so far, including other tests' persons,
        // hence containsAll rather than equals.
        YzjUtils.post(config(KEY), getAll);
        assertTrue(openIds(getAll).containsAll(Arrays.asList("a1", "a2")));
    }

    @Test
    public void postInTokenModeNeedsAnIssuedToken() throws IOException {
        YzjData token = postToken();
        assertTrue(token.isSuccess());
        // Token mode sends the data plain, so the key is never used.
        YzjConfig config = config("not-a-key");
        config.setApiUseToken(true);
        config.setToken((String) ((Map<?, ?>) json(token).get("data")).get("accessToken"));
        assertEquals(Collections.singletonList("t1"), openIds(post(config, "/token/add", persons(user("t1", null)))));
        config.setToken("never-issued");
        // The stub's 401 error text for an unknown token comes back unchanged.
        assertEquals("invalid accessToken", json(post(config, "/token/add", persons(user("t2", null)))).get("error"));
    }

    @Test
    public void postReportsItsErrors() throws IOException {
        Object params = persons(user("e1", null));
        // Encryption fails on a key that isn't Base64 AES text, giving MSG_0 and a null response.
        YzjData badKey = post(config("not-a-key"), "/errors/add", params);
        assertFalse(badKey.isSuccess());
        assertEquals(MSG_0, badKey.getMsg());
        assertNull(badKey.getResponse());

        YzjConfig unreachable = config(KEY);
        // A port bound and then released at once has nothing listening on it, so the post's
        // exchange fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            unreachable.setUrl("http://127.0.0.1:" + socket.getLocalPort());
        }
        YzjData failed = post(unreachable, "/errors/add", params);
        assertFalse(failed.isSuccess());
        assertEquals(MSG_1, failed.getMsg());
        // Unlike the bad-key case, a failed exchange leaves response as "" rather than null.
        assertEquals("", failed.getResponse());

        YzjConfig noTries = config(KEY);
        // With no tries allowed nothing is sent, yet the result reads the same as a failed
        // exchange.
        noTries.setRetryCount(0);
        YzjData none = post(noTries, "/errors/add", params);
        assertEquals(MSG_1, none.getMsg());
        assertEquals("", none.getResponse());

        YzjConfig otherEid = config(KEY);
        otherEid.setEid("other-eid");
        Map<?, ?> unknownEid = json(post(otherEid, "/errors/add", params));
        assertEquals(MSG_2, unknownEid.get("error"));
        // The stub sends data as null here, and the normalized answer has an empty list instead.
        assertEquals(Collections.emptyList(), unknownEid.get("data"));
        // A valid Base64 key other than the stub's: encryption works but the stub can't decrypt,
        // so its error becomes MSG_3.
        Map<?, ?> wrongKey = json(post(config("MTIzNDU2Nzg5MGFiY2RlZg=="), "/errors/add", params));
        assertEquals(MSG_3, wrongKey.get("error"));
        assertEquals(Collections.emptyList(), wrongKey.get("data"));
    }

    @Test
    public void personalDataStaysOutOfTheLogs() {
        post(config(KEY), "/privacy/add", persons(user("p1", "+86-13900000001")));
        Map<String, Object> person = new HashMap<>();
        person.put("openId", "m1");
        person.put("phone", "13900000009");
        person.put("email", "m1@example.com");
        person.put("contact", "[{\"type\":\"tel\",\"value\":\"13900000002\"}]");
        // A plain map with phone, email and a contact list held as a JSON string, to check masking
        // beyond YzjUserModel.
        YzjData maps = post(config(KEY), "/privacy/add", persons(person));
        // Masking must leave the caller's map untouched, and the stub must still get and echo the
        // real values.
        assertEquals("13900000009", person.get("phone"));
        assertEquals("m1@example.com", person.get("email"));
        assertTrue(maps.getResponse().contains("13900000009") && maps.getResponse().contains("m1@example.com"));

        String logged = String.join("\n", logLines);
        // The model request shows up in the log as just name and openId.
        assertTrue(logged.contains("{\"persons\":[{\"name\":\"Name p1\",\"openId\":\"p1\"}]}"));
        // None of the phones, emails or photo paths sent in either request may appear anywhere in
        // the captured log.
        for (String secret : Arrays.asList("13900000001", "p1@example.com", "photos/", "13900000009", "m1@example.com")) {
            assertFalse(secret, logged.contains(secret));
        }
        assertTrue(logged.contains("\"photoUrl\":\"***\",\"phone\":\"***\""));
        // Inside the contact string the nested value is masked too, and shows here with its quotes
        // escaped.
        assertTrue(logged.contains("\\\"value\\\":\\\"***\\\""));
    }

    @Test
    public void operationLogSkipsGetAllAndKeepsTokensOut() throws InterruptedException {
        YzjData getAll = new YzjData();
        // The getAll flag stays false, so only the api path can keep this request out of the
        // operation log.
        getAll.setApi("/oplog/person/getAll");
        YzjUtils.post(config(KEY), getAll);
        post(config(KEY), "/oplog/add", persons(user("o1", null)));
        postToken();
        String add = awaitOpLog("/oplog/add");
        assertTrue(add.contains("request: {\"persons\":[{") && add.contains("response: {\"success\":true"));
        assertFalse(awaitOpLog(TOKEN_API).contains("request:"));
        assertEquals(1, opLogLines.stream().filter(line -> line.contains("/oplog/")).count());
    }

    @Test
    public void phoneFormatsConvertBothWays() {
        // formatToYzjPhone turns white space into "", keeps a number with no country code, and
        // puts "+" before "86-". formatToCosmicPhone turns null into "", drops the "+" only from
        // "+86-", and leaves "+86" with no dash as it is.
        assertEquals("", YzjUtils.formatToYzjPhone(" "));
        assertEquals("13800000000", YzjUtils.formatToYzjPhone("13800000000"));
        assertEquals("+86-13800000000", YzjUtils.formatToYzjPhone("86-13800000000"));
        assertEquals("+86-13800000000", YzjUtils.formatToYzjPhone("+86-13800000000"));
        assertEquals("", YzjUtils.formatToCosmicPhone(null));
        assertEquals("+8613800000000", YzjUtils.formatToCosmicPhone("+8613800000000"));
        assertEquals("86-13800000000", YzjUtils.formatToCosmicPhone("86-13800000000"));
        assertEquals("86-13800000000", YzjUtils.formatToCosmicPhone("+86-13800000000"));
    }

    /**
     * Keeps only each record's raw message, so the tests compare against the text as YzjUtils
     * passed it.
     */
    private static Handler collect(List<String> lines) {
        return new Handler() {
            @Override
            public void publish(LogRecord record) {
                lines.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
    }

    /**
     * Polls every 50 ms up to 100 times, about five seconds, and returns the first captured line
     * naming api, otherwise the test fails.
     */
    private String awaitOpLog(String api) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String line : opLogLines) {
                if (line.contains(api)) {
                    return line;
                }
            }
            Thread.sleep(50);
        }
        fail("no operation log for " + api);
        return null;
    }

    private static YzjConfig config(String key) {
        YzjConfig config = new YzjConfig();
        config.setUrl("http://127.0.0.1:" + service.getPort());
        config.setEid(EID);
        config.setKey(key);
        config.setRetryCount(1);
        return config;
    }

    /**
     * Photo path and email both carry the openId, which is what the privacy test searches the log
     * for.
     */
    private static YzjUserModel user(String openId, String phone) {
        return new YzjUserModel("Name " + openId, "photos/" + openId + ".png", phone, openId + "@example.com", "ID1",
                1L, "Sales", "Clerk", 3, "1", "1990-01-01", "0", openId, "E1");
    }

    private static Map<String, Object> persons(Object... persons) {
        return Collections.singletonMap("persons", Arrays.asList(persons));
    }

    private static YzjData post(YzjConfig config, String api, Object params) {
        YzjData data = new YzjData();
        data.setApi(api);
        data.setParams(params);
        YzjUtils.post(config, data);
        return data;
    }

    private static YzjData postToken() {
        Map<String, Object> params = new HashMap<>();
        params.put("eid", EID);
        params.put("scope", "app");
        YzjData token = new YzjData();
        token.setApi(TOKEN_API);
        token.setParams(params);
        YzjUtils.postToken(config(KEY), token);
        return token;
    }

    private static Map<?, ?> json(YzjData data) throws IOException {
        return JSONUtils.cast(data.getResponse(), Map.class);
    }

    private static List<Object> openIds(YzjData data) throws IOException {
        return ((List<?>) json(data).get("data")).stream().map(person -> ((Map<?, ?>) person).get("openId"))
                .collect(Collectors.toList());
    }
}
