/*
 * Sends requests to the remote service over HTTP and normalises the replies. The public post
 * builds a form body from the config's eid, a fresh nonce and the params as JSON, which is
 * encrypted with the config key unless token mode is on. It hands that body to the private post,
 * which retries up to the configured count, logs masked copies of request and reply, and makes a
 * blank data field an empty list. The private post then stores success, message and response back
 * on the YzjData. postToken skips body building and sends the params map unchanged, and an
 * operation log entry is written on a pooled thread after each call unless the API ends in
 * "getall".
 */
package kd.bos.yzj.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;
import kd.bos.util.EncryptUtils;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.JSONUtils;
import kd.bos.yzj.model.YzjConfig;
import kd.bos.yzj.model.YzjData;
import kd.bos.yzj.model.user.YzjUserModel;
import kd.bos.yzj.model.user.YzjUsersResponseModel;

public class YzjUtils {
    private static Log logger = LogFactory.getLog(YzjUtils.class);
    /**
     * Timeouts in milliseconds: 60 s to connect and 180 s to read for calls marked getAll, and 10
     * s and 30 s for all others.
     */
    private static final int DEFAULT_CONNECTIONTIMEOUT = 60000;
    private static final int DEFAULT_READTIMEOUT = 180000;
    private static final int DEFAULT_CONNECTIONTIMEOUT_SINGLETON = 10000;
    private static final int DEFAULT_READTIMEOUT_SINGLETON = 30000;
    /**
     * An international number is written as country code, "-", then local number, optionally led
     * by "+"; the two phone formatters below add or strip that "+".
     */
    public static final String GLOBAL_PHONE_START = "+";
    public static final String GLOBAL_PHONE_SPLIT = "-";
    /**
     * Reply keys that nullDataToEmptyList inspects for the 103 and 104 codes.
     */
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR = "error";
    /**
     * Compared with the lower-cased API path, so "/x/getAll" also matches; calls whose path
     * matches write no operation log.
     */
    private static final String API_GET_ALL = "getall";
    /**
     * Replaces personal values in the logged copy of a reply; the stored response keeps the real
     * values.
     */
    private static final String PRIVATE_SYMBOL = "***";

    /**
     * Returns at once on null data and touches nothing. If turning the params into JSON, masking
     * them or encrypting the body fails, the call ends with success false and a message about the
     * key, and no request is sent.
     */
    public static void post(YzjConfig yzjConfig, YzjData yzjData) {
        if (yzjData == null) {
            return;
        }
        Object paramMap = yzjData.getParams();
        // Missing params go out as an empty JSON object.
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }
        String api = yzjData.getApi();
        String paramJson = "";
        Map<String, Object> body = null;
        try {
            // paramJson is the full text that goes into the body; only the masked paramLog reaches
            // the log.
            paramJson = JSONUtils.toString(paramMap);
            String paramLog = YzjUtils.filterPrivateMsg(paramMap);
            logger.info(String.format("\u8c03\u7528\u4e91\u4e4b\u5bb6\u63a5\u53e3[%s]\uff0c\u53c2\u6570\uff1a%s", api, paramLog));
            body = YzjUtils.getHttpRequestBody(yzjConfig, paramJson);
        } catch (Exception e) {
            yzjData.setSuccess(false);
            yzjData.setMsg(ResManager.loadKDString("\u52a0\u5bc6\u53d1\u9001\u6d88\u606f\u5230\u4e91\u4e4b\u5bb6\u7684\u53c2\u6570\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u5bc6\u94a5\u662f\u5426\u6b63\u786e\u3002", "YzjUtils_0", "bos-yunzhijia", new Object[0]));
            logger.info("\u52a0\u5bc6\u53d1\u9001\u6d88\u606f\u5230\u4e91\u4e4b\u5bb6\u7684\u53c2\u6570\u5931\u8d25\uff1a" + api + " \u53c2\u6570\uff1a" + yzjData + " \u5f02\u5e38\uff1a" + e.getMessage());
            return;
        }
        YzjUtils.post(yzjConfig, yzjData, body);
    }

    /**
     * Builds the logged text for request params. When params is a Map whose "persons" entry is a
     * List of YzjUserModel, only each person's openId and name are kept and every other params key
     * is dropped. For example, {"persons":[u1,u2],"x":1} logs as
     * {"persons":[{"openId":..,"name":..},..]}. Any other params are logged whole.
     */
    private static String filterPrivateMsg(Object paramMap) throws IOException {
        try {
            Object person;
            if (paramMap instanceof Map && (person = ((Map) paramMap).get("persons")) instanceof List) {
                List<?> personList = (List) person;
                Map<String, List<Map<String, String>>> logMap = new HashMap<>(((Map) paramMap).size());
                List<Map<String, String>> users = new ArrayList<>(personList.size());
                for (Object userObj : personList) {
                    // Checked element by element: one foreign element discards the users already
                    // collected and hands the whole params to filterPhoneAndEmail.
                    if (!(userObj instanceof YzjUserModel)) {
                        return YzjUtils.filterPhoneAndEmail(paramMap);
                    }
                    YzjUserModel user = (YzjUserModel) userObj;
                    Map<String, String> userMap = new HashMap<>(2);
                    userMap.put("openId", user.getOpenId());
                    userMap.put("name", user.getName());
                    users.add(userMap);
                }
                logMap.put("persons", users);
                return JSONUtils.toString(logMap);
            }
            return JSONUtils.toString(paramMap);
        }
        catch (Exception e) {
            logger.error("YzjUtils.filterPrivateMsg ERROR", e);
            return JSONUtils.toString(paramMap);
        }
    }

    /**
     * Works on a JSON copy of the params, so the caller's persons keep their data. From the first
     * element it removes "phone" and "email". It stops at the first person that is not a JSON
     * object, so persons before it are stripped and later ones are not.
     */
    private static String filterPhoneAndEmail(Object paramMap) throws IOException {
        paramMap = JSONUtils.cast(JSONUtils.toString(paramMap), Map.class);
        List<?> personList = (List<?>) ((Map<?, ?>) paramMap).get("persons");
        for (Object userObj : personList) {
            if (!(userObj instanceof Map)) {
                return JSONUtils.toString(paramMap);
            }
            Map<?, ?> user = (Map) userObj;
            // Only these two keys are removed; name, openId and every other person field stay in
            // the logged text.
            user.remove("phone");
            user.remove("email");
        }
        return JSONUtils.toString(paramMap);
    }

    /**
     * Builds the logged text for a reply. Non-null photoUrl, phone and email values in each data
     * map become "***", and each entry of contact, parsed as a JSON list of maps, has its "value"
     * masked. The masked model is then serialised again. A reply whose data is "" or an empty
     * list, or one that fails to parse, is returned unchanged.
     */
    private static String filterPrivateMsgForRes(String response) {
        try {
            Map<?, ?> resMap = JSONUtils.cast(response, Map.class);
            Object dataMsg = resMap.get("data");
            if ("".equals(dataMsg)) {
                return response;
            }
            YzjUsersResponseModel responseModel = JSONUtils.cast(response, YzjUsersResponseModel.class);
            List<Map<String, Object>> dataList = responseModel.getData();
            if (CollectionUtils.isEmpty(dataList)) {
                return response;
            }
            for (Map<String, Object> dataMap : dataList) {
                // Keys are overwritten only when present with a non-null value, so absent fields
                // do not show up as "***" in the log.
                Optional.ofNullable(dataMap.get("photoUrl")).ifPresent(photoUrl -> dataMap.put("photoUrl", PRIVATE_SYMBOL));
                Optional.ofNullable(dataMap.get("phone")).ifPresent(phone -> dataMap.put("phone", PRIVATE_SYMBOL));
                Optional.ofNullable(dataMap.get("email")).ifPresent(email -> dataMap.put("email", PRIVATE_SYMBOL));
                Object contact = dataMap.get("contact");
                Optional.ofNullable(contact).ifPresent(contactObj -> {
                    String contactStr;
                    try {
                        // contact is re-parsed from its toString form and stored back as a JSON
                        // string, so in the logged text it is a string even when the reply held an
                        // array.
                        List<Map<String, String>> contactList = JSONUtils.cast(contactObj.toString(), List.class);
                        for (Map<String, String> contactMap : contactList) {
                            contactMap.put("value", PRIVATE_SYMBOL);
                        }
                        contactStr = JSONUtils.toString(contactList);
                    }
                    catch (IOException e) {
                        logger.error("YzjUtils.filterPrivateMsgForRes.contactStr ERROR", e.getMessage());
                        contactStr = contactObj.toString();
                    }
                    dataMap.put("contact", contactStr);
                });
            }
            response = JSONUtils.toString(responseModel);
        }
        catch (IOException e) {
            logger.error("YzjUtils.filterPrivateMsgForRes.responseModel ERROR", e.getMessage());
        }
        return response;
    }

    /**
     * Sends the params map itself as the form body, with no eid, nonce or encryption, and logs
     * only its "scope" entry. Params must be a Map or null; anything else fails the cast.
     */
    public static void postToken(YzjConfig yzjConfig, YzjData yzjData) {
        if (yzjData == null) {
            return;
        }
        Object paramMap = yzjData.getParams();
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }
        logger.info(String.format("\u8c03\u7528\u4e91\u4e4b\u5bb6\u63a5\u53e3[%s]\uff0c\u53c2\u6570\uff1a%s", yzjData.getApi(), ((Map) paramMap).get("scope")));
        YzjUtils.post(yzjConfig, yzjData, (Map<String, Object>) paramMap);
    }

    /**
     * Makes up to getRetryCount() attempts and stops at the first one that yields non-blank text
     * after nullDataToEmptyList; an exception only moves on to the next attempt. With a count of
     * 3, the attempts blank, exception, JSON succeed on the third; with a count of 0 or less no
     * request is made and the call is marked failed. The same body, nonce included, is reused for
     * every attempt.
     */
    private static void post(YzjConfig yzjConfig, YzjData yzjData, Map<String, Object> body) {
        String api = yzjData.getApi();
        // The token endpoint's reply is never written to the info or debug log; a short success
        // line is logged instead.
        boolean isPostToken = "/gateway/oauth2/token/getAccessToken".equals(api);
        Map<String, String> header = YzjUtils.getHttpRequestHeader();
        boolean isSuccess = false;
        String response = "";
        String url = yzjConfig.getUrl() + api;
        // In token mode the token rides in the query string, and getHttpRequestBody puts the
        // params in the body as plain JSON.
        if (yzjConfig.isApiUseToken()) {
            url = url + "?accessToken=" + yzjConfig.getToken();
        }
        int tryCount = yzjConfig.getRetryCount();
        long startTime = System.currentTimeMillis();
        String originalResponse = null;
        for (int i = 1; i <= tryCount; ++i) {
            try {
                if (yzjData.isGetAll()) {
                    response = HttpClientUtils.post(url, header, body, DEFAULT_CONNECTIONTIMEOUT, DEFAULT_READTIMEOUT);
                } else {
                    response = HttpClientUtils.post(url, header, body, DEFAULT_CONNECTIONTIMEOUT_SINGLETON, DEFAULT_READTIMEOUT_SINGLETON);
                }
                // Keeps the raw reply of the latest attempt that returned, for the operation log;
                // response itself is rewritten below.
                originalResponse = response;
                if (isPostToken) {
                    logger.info(String.format("\u8c03\u7528\u4e91\u4e4b\u5bb6\u63a5\u53e3[%s]\u6210\u529f\u3002", api));
                } else {
                    String responseLog = YzjUtils.filterPrivateMsgForRes(response);
                    logger.info(String.format("\u8c03\u7528\u4e91\u4e4b\u5bb6\u63a5\u53e3[%s]\uff0c\u539f\u59cb\u7ed3\u679c\uff1a%s", api, responseLog));
                }
                // Success here only means a non-blank reply: a reply that carries errorCode still
                // counts, while a blank one leads to another attempt. Callers must inspect the
                // stored response.
                response = YzjUtils.nullDataToEmptyList(response);
                if (StringUtils.isNotBlank(response)) {
                    isSuccess = true;
                    break;
                }
            }
            catch (Exception e) {
                logger.info("\u7b2c" + i + "\u6b21\u5c1d\u8bd5\u53d1\u9001\u6d88\u606f\u5230\u4e91\u4e4b\u5bb6\u5931\u8d25\uff1a" + api + " \u53c2\u6570\uff1a" + yzjData + " \u5f02\u5e38\uff1a" + e.getMessage());
            }
        }
        long spendTime = System.currentTimeMillis() - startTime;
        logger.debug(String.format("\u8c03\u7528\u4e91\u4e4b\u5bb6\u901a\u4fe1\u63a5\u53e3\u8017\u65f6[%s]\uff1a%s(ms)", api, spendTime));
        // The failure message is set only when every attempt failed; on success any earlier
        // message is left as it was.
        yzjData.setSuccess(isSuccess);
        if (!isSuccess) {
            yzjData.setMsg(ResManager.loadKDString("\u4e0e\u4e91\u4e4b\u5bb6\u901a\u4fe1\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002", "YzjUtils_1", "bos-yunzhijia", new Object[0]));
        }
        // Runs after success is set, because the log entry reads it; originalResponse is null when
        // no attempt returned.
        YzjUtils.recordApiOperationLog(yzjData, originalResponse, isPostToken);
        if (!isPostToken) {
            logger.debug(String.format("\u8c03\u7528\u4e91\u4e4b\u5bb6\u63a5\u53e3[%s]\uff0c\u8fd4\u56de\u7ed3\u679c\uff1a%s", api, response));
        }
        // Stores the normalised reply; after total failure this is "" or the last blank reply.
        yzjData.setResponse(response);
    }

    /**
     * Writes one operation log entry on a pooled thread, so the caller never waits and errors
     * there are only logged. For the token call the request and response detail is omitted;
     * otherwise the detail reads "request: <params JSON>\r\nresponse: <raw reply>". The
     * description reports success or failure from yzjData.isSuccess().
     */
    private static void recordApiOperationLog(YzjData yzjData, String response, boolean isPostToken) {
        if (yzjData.getApi().toLowerCase(Locale.ENGLISH).endsWith(API_GET_ALL)) {
            return;
        }
        ThreadPools.executeOnce("kd.bos.yzj.util.YzjUtils.recordApiOperationLog", () -> {
            try {
                OpLogAppInfo appLogInfo = new OpLogAppInfo();
                appLogInfo.setBizAppID("83bfebc8000037ac");
                appLogInfo.setBizObjID("bos_yzj_synctask");
                String api = yzjData.getApi();
                MultiLangEnumBridge opName = new MultiLangEnumBridge("\u4e91\u4e4b\u5bb6\u540c\u6b65", "YzjUtils_6", "bos-yunzhijia");
                appLogInfo.setOpName(api, opName);
                if (!isPostToken) {
                    String params = yzjData.getParams() == null ? "" : SerializationUtils.toJsonString(yzjData.getParams());
                    StringBuilder detail = new StringBuilder();
                    detail.append("request: ").append(params).append("\r\n").append("response: ").append(response);
                    appLogInfo.setModifyContent(detail.toString());
                    appLogInfo.setModifyContentTag(detail.toString());
                }
                MultiLangEnumBridge opDesc = yzjData.isSuccess() ? new MultiLangEnumBridge("\u63a5\u53e3\u8c03\u7528\u6210\u529f\uff1a%s", "YzjUtils_4", "bos-yunzhijia") : new MultiLangEnumBridge("\u63a5\u53e3\u8c03\u7528\u5931\u8d25\uff1a%s", "YzjUtils_5", "bos-yunzhijia");
                appLogInfo.setOpDesc(opDesc, new String[]{api});
                LogServiceHelper.addLog(appLogInfo);
            }
            catch (Exception e) {
                logger.error("\u8bb0\u5f55\u4e91\u4e4b\u5bb6\u63a5\u53e3\u8c03\u7528\u64cd\u4f5c\u65e5\u5fd7\u51fa\u73b0\u5f02\u5e38.", e);
            }
        });
    }

    private static Map<String, String> getHttpRequestHeader() {
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
        return header;
    }

    /**
     * Builds the form fields eid, nonce and data, with a new random UUID as nonce on each call.
     * data is the params JSON as is in token mode, and otherwise it is encrypted with the config
     * key and Base64 encoded. An encryption error propagates to the public post, which reports it.
     */
    private static Map<String, Object> getHttpRequestBody(YzjConfig yzjConfig, String sJSON) throws Exception {
        HashMap<String, Object> mpBody = new HashMap<String, Object>(4);
        mpBody.put("eid", yzjConfig.getEid());
        mpBody.put("nonce", UUID.randomUUID().toString());
        if (yzjConfig.isApiUseToken()) {
            mpBody.put("data", sJSON);
        } else {
            mpBody.put("data", EncryptUtils.encryptWithEncodeBase64UTF8(sJSON, yzjConfig.getKey()));
        }
        return mpBody;
    }

    /**
     * Makes sure data is never blank: a missing, null or blank data becomes an empty list, and
     * code 103 or 104 in errorCode or error replaces error with a localised explanation. For
     * example, {"errorCode":"103","data":null} comes back with data [] and that explanation under
     * error. Blank input, a null parse result or unparsable text is returned unchanged.
     */
    private static String nullDataToEmptyList(String sHttpResponse) {
        if (StringUtils.isBlank(sHttpResponse)) {
            logger.error("\u4e91\u4e4b\u5bb6\u54cd\u5e94\u5185\u5bb9\u4e3a\u7a7a\u3002");
            return sHttpResponse;
        }
        try {
            Map<String, Object> resMap = JSONUtils.cast(sHttpResponse, HashMap.class, true);
            if (resMap == null) {
                return sHttpResponse;
            }
            if (StringUtils.isBlank(resMap.get("data"))) {
                resMap.put("data", new ArrayList<>());
                // String.valueOf turns a missing key into "null", which is not blank, so the test
                // below always passes once data was blank; only the values 103 and 104 change
                // anything.
                String errorCode = String.valueOf(resMap.get(ERROR_CODE));
                String error = String.valueOf(resMap.get(ERROR));
                if (StringUtils.isNotBlank(errorCode) || StringUtils.isNotBlank(error)) {
                    if ("103".equals(errorCode) || "103".equals(error)) {
                        resMap.put(ERROR, ResManager.loadKDString("\u975e\u6cd5eid\uff0c\u672a\u5728mcloud\u6ce8\u518c\uff0c\u8bf7\u5728\u82cd\u7a79\u7684\u7cfb\u7edf\u53c2\u6570\u586b\u5199\u6b63\u786e\u7684\u5de5\u4f5c\u5708EID\u3002", "YzjUtils_2", "bos-yunzhijia", new Object[0]));
                    } else if ("104".equals(errorCode) || "104".equals(error)) {
                        resMap.put(ERROR, ResManager.loadKDString("\u6570\u636e\u89e3\u5bc6\u51fa\u9519\uff0c\u8bf7\u5728\u82cd\u7a79\u7684\u7cfb\u7edf\u53c2\u6570\u586b\u5199\u6b63\u786e\u7684\u5de5\u4f5c\u5708EID\u548c\u7cfb\u7edf\u96c6\u6210\u5bc6\u94a5\u3002", "YzjUtils_3", "bos-yunzhijia", new Object[0]));
                    }
                }
            }
            return JSONUtils.toString(resMap);
        }
        catch (IOException e) {
            logger.info(e.getMessage());
            return sHttpResponse;
        }
    }

    /**
     * Adds "+" to an international number that has "-" but no leading "+", e.g. "1-5550100"
     * becomes "+1-5550100". Numbers without "-" and numbers already led by "+" pass unchanged, and
     * blank or null input gives "".
     */
    public static String formatToYzjPhone(String phone) {
        if (StringUtils.isBlank(phone)) {
            return "";
        }
        if (phone.indexOf(GLOBAL_PHONE_SPLIT) == -1) {
            return phone;
        }
        if (phone.startsWith(GLOBAL_PHONE_START)) {
            return phone;
        }
        return GLOBAL_PHONE_START + phone;
    }

    /**
     * Reverses formatToYzjPhone: "+1-5550100" becomes "1-5550100". A number without "-" keeps any
     * "+" it has, e.g. "+15550100" stays as is, and blank or null input gives "".
     */
    public static String formatToCosmicPhone(String phone) {
        if (StringUtils.isBlank(phone)) {
            return "";
        }
        if (phone.indexOf(GLOBAL_PHONE_SPLIT) == -1) {
            return phone;
        }
        if (phone.startsWith(GLOBAL_PHONE_START)) {
            return StringUtils.substringAfter(phone, GLOBAL_PHONE_START);
        }
        return phone;
    }
}
