package com.duowan.bi.net;

import com.duowan.bi.net.Address.AddressType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a ProtoRequest2 fills in before it is sent.
 */
public class RequestBuilder2 {
    /** Relative to the server's root, may carry a query ("doutu/apiEmoticon.php?funcName=X"); a full http(s) URL is used as is. */
    public String path;
    public RequestMethod method = RequestMethod.GET;
    /** Which server: see AddressRegistry. */
    public AddressType addressType = AddressType.NORMAL;
    /** Where the answer is stored for CachePolicy.ONLY_CACHE / CACHE_NET; empty: not stored. */
    public String cacheKey;
    /** False: the answer is neither stored nor read back, whatever the cache key. */
    public boolean cacheEnabled = true;
    /** Adds the app's version and platform to the parameters. */
    public boolean commonParamsEnabled = true;
    /** The signed-in user's token, sent as the parameter "accessToken" when set. */
    public String accessToken;
    /** Set by some requests; the layer does not read it. */
    public boolean requestFlag;
    /** Seconds. */
    public int connectTimeout = 30;
    public int readTimeout = 30;
    public int writeTimeout = 30;

    final Map<String, String> params = new LinkedHashMap<String, String>();

    /** A null value is left out; other values are sent as their text. */
    public void addParam(String name, Object value) {
        if (value != null) {
            params.put(name, String.valueOf(value));
        }
    }
}
