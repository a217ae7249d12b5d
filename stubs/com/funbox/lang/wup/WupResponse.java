// Replacement for the funbox WUP client, written from its callers: one delivery of a batch's answers.
package com.funbox.lang.wup;

import java.util.List;

public class WupResponse {
    /** Result code of a request that got no answer (or is not in the batch). */
    public static final int NO_RESULT = -1000000;

    private final int responseCode;
    private final DataFrom dataFrom;
    private final List<WupRequest<?>> requests;
    private final int[] resultCodes;
    private final Object[] results;

    WupResponse(int responseCode, DataFrom dataFrom, List<WupRequest<?>> requests, int[] resultCodes, Object[] results) {
        this.responseCode = responseCode;
        this.dataFrom = dataFrom;
        this.requests = requests;
        this.resultCodes = resultCodes;
        this.results = results;
    }

    /** The batch's outcome, one of {@link ResponseCode}. */
    public int getResponseCode() {
        return responseCode;
    }

    public DataFrom getDataFrom() {
        return dataFrom;
    }

    private int indexOf(Class<?> requestClass) {
        for (int i = 0; i < requests.size(); i++) {
            if (requestClass.isInstance(requests.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The server's result code for the first request of this class (negative: failed). */
    public int getResultCode(Class<?> requestClass) {
        int i = indexOf(requestClass);
        return i < 0 ? NO_RESULT : resultCodes[i];
    }

    /** What parseResponse made of the answer to the first request of this class, or null. */
    @SuppressWarnings("unchecked")
    public <T> T getResponse(Class<? extends WupRequest<T>> requestClass) {
        int i = indexOf(requestClass);
        return i < 0 ? null : (T) results[i];
    }
}
