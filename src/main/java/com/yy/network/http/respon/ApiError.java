/*
 * Holds a code and message for failed requests, either parsed from a server error body or built
 * for client-side conditions. parseError returns null for a missing body or malformed JSON, and
 * the caller then picks a fallback. The factories use -10000 for unknown, -10001 for no network
 * and -10002 for service errors, with messages from string resources.
 */
package com.yy.network.http.respon;

import com.dralavo.commonutil.android.ResourceUtils;
import com.yy.network.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 错误实体类
 */

public class ApiError {

    public int code;
    public String msg;

    public ApiError() {
    }

    /**
     * 解析后端返回的错误数据
     *
     * @param error 请求结果
     * @return ApiError 错误对象
     */
    public static ApiError parseError(Response<HttpResponse> error) {
        try {
            if (error.errorBody() != null) {
                // string() reads the OkHttp body stream to its end, so the body can be read only
                // once.
                String errorResult = error.errorBody().string();
                // Expects a shape like {"text":{"code":401,"msg":"..."}}; a missing key throws
                // JSONException, which makes the method return null.
                JSONObject result = new JSONObject(errorResult).getJSONObject("text");
                ApiError baseError = new ApiError();
                baseError.code = result.getInt("code");
                baseError.msg = result.getString("msg");
                return baseError;
            }
        } catch (JSONException | java.io.IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 构造客户端错误对象
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    @SuppressWarnings("WeakerAccess")
    public ApiError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static ApiError createNullNetworkError() {
        ApiError error = new ApiError();
        error.code = -10001;
        error.msg = ResourceUtils.getString(R.string.str_error_null_network);
        return error;
    }

    public static ApiError createServiceError() {
        ApiError error = new ApiError();
        error.code = -10002;
        error.msg = ResourceUtils.getString(R.string.str_error_service);
        return error;
    }

    public static ApiError createUnknownError() {
        ApiError error = new ApiError();
        error.code = -10000;
        error.msg = ResourceUtils.getString(R.string.str_error_unknown);
        return error;
    }

}
