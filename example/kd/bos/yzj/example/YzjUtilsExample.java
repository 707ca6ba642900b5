/*
 * Drives YzjUtils from main with one YzjConfig that every step shares and changes, so the order of
 * the steps matters. Most requests go through call, which fills a fresh YzjData with api, params
 * and the get-all flag, posts it and prints it. The token request is built by hand for
 * YzjUtils.postToken. Its data.accessToken is copied into the config before token mode is switched
 * on, and token mode is switched off again before the key is replaced.
 */
package kd.bos.yzj.example;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.util.JSONUtils;
import kd.bos.yzj.model.YzjConfig;
import kd.bos.yzj.model.YzjData;
import kd.bos.yzj.model.user.YzjUserModel;
import kd.bos.yzj.util.YzjUtils;

/**
 * Does the calling platform's part against the service: adds two persons, reads them back, gets a
 * token and posts with it, then posts with a wrong key. Arguments: the service's address, eid, key.
 */
public class YzjUtilsExample {
    private static final String ADD_API = "/openimport/person/add";
    private static final String GET_ALL_API = "/openimport/person/getall";
    private static final String TOKEN_API = "/gateway/oauth2/token/getAccessToken";

    public static void main(String[] args) throws IOException {
        YzjConfig config = new YzjConfig();
        config.setUrl(args[0]);
        config.setEid(args[1]);
        config.setKey(args[2]);
        config.setRetryCount(3);
        // formatToYzjPhone turns "86-13800000001" into "+86-13800000001", and the read-back below
        // undoes it with formatToCosmicPhone.
        List<YzjUserModel> persons = Arrays.asList(
                new YzjUserModel("Zhang San", "photos/u001.png", YzjUtils.formatToYzjPhone("86-13800000001"),
                        "zhangsan@example.com", "ID001", 1L, "Sales", "Manager", 3, "1", "1990-01-01", "0", "u001", "E001"),
                new YzjUserModel("Li Si", "photos/u002.png", YzjUtils.formatToYzjPhone("86-13800000002"),
                        "lisi@example.com", "ID002", 1L, "Sales", "Clerk", 2, "2", "1995-05-05", "0", "u002", "E002"));

        YzjData add = call(config, ADD_API, Collections.singletonMap("persons", persons), false);
        // Assumes the add succeeded and that data is a list of person maps, then reads the first
        // one's phone.
        Map<?, ?> first = (Map<?, ?>) ((List<?>) JSONUtils.cast(add.getResponse(), Map.class).get("data")).get(0);
        System.out.println("phone read back: " + YzjUtils.formatToCosmicPhone((String) first.get("phone")));

        call(config, GET_ALL_API, null, true);

        Map<String, Object> tokenParams = new HashMap<>();
        tokenParams.put("eid", args[1]);
        tokenParams.put("scope", "team");
        YzjData token = new YzjData();
        token.setApi(TOKEN_API);
        token.setParams(tokenParams);
        YzjUtils.postToken(config, token);
        print(token);
        config.setApiUseToken(true);
        config.setToken((String) ((Map<?, ?>) JSONUtils.cast(token.getResponse(), Map.class).get("data")).get("accessToken"));
        // Resends only the first person, authorised by the token instead of the key.
        call(config, ADD_API, Collections.singletonMap("persons", persons.subList(0, 1)), false);

        config.setApiUseToken(false);
        // A key that isn't Base64 AES text makes this post fail with no response, so print shows
        // response=null.
        config.setKey("not-a-key");
        call(config, ADD_API, Collections.singletonMap("persons", persons), false);
    }

    private static YzjData call(YzjConfig config, String api, Object params, boolean getAll) {
        YzjData data = new YzjData();
        data.setApi(api);
        data.setParams(params);
        data.setGetAll(getAll);
        YzjUtils.post(config, data);
        print(data);
        return data;
    }

    private static void print(YzjData data) {
        System.out.println(data.getApi() + ": success=" + data.isSuccess() + ", msg=" + data.getMsg() + ", response="
                + data.getResponse());
    }
}
