/*
 * Gson target for the backend's envelope; its fields are read only through getters and filled only
 * by deserialization.
 */
package velrolia.tech.pasarind.api.payload;

import com.google.gson.annotations.SerializedName;

/**
 * The backend's envelope around every answer: {"status": "SUCCESS"|"ERROR", "code": …, "message": …, "data": …}.
 */
public class ApiWrapper<T> {

    @SerializedName("status")
    private String status;

    @SerializedName("code")
    private String code;

    @SerializedName("message")
    private String message;

    /**
     * Gson types data from the ApiWrapper<T> that the call adapter requests; when parsed as a raw
     * ApiWrapper, its generic type is unknown.
     */
    @SerializedName("data")
    private T data;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
