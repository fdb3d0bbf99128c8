package velrolia.tech.pasarind.api.payload;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The outcome of one Retrofit call as the LiveData call adapter delivers it: the envelope's data when the server
 * answered SUCCESS, else its message and code (an HTTP error or a failed connection gives "500"/"503"-style codes
 * too, so the screens can tell a server that is down from a refused request).
 */
public class ApiResponse<T> {

    private static final String STATUS_SUCCESS = "SUCCESS";

    private final boolean successful;
    private final T data;
    private final String message;
    private final String code;

    private ApiResponse(boolean successful, T data, String message, String code) {
        this.successful = successful;
        this.data = data;
        this.message = message;
        this.code = code;
    }

    public static <T> ApiResponse<T> create(Throwable error) {
        String message = error.getMessage() != null ? error.getMessage() : error.toString();
        return new ApiResponse<>(false, null, message, "503");
    }

    public static <T> ApiResponse<T> create(Response<ApiWrapper<T>> response) {
        ApiWrapper<T> body = response.body();
        if (!response.isSuccessful() || body == null) {
            ApiWrapper<?> error = readError(response.errorBody());
            if (error != null && error.getStatus() != null) {
                return new ApiResponse<>(false, null, error.getMessage(), error.getCode());
            }
            return new ApiResponse<>(false, null, response.message(), String.valueOf(response.code()));
        }
        if (STATUS_SUCCESS.equals(body.getStatus())) {
            return new ApiResponse<>(true, body.getData(), body.getMessage(), body.getCode());
        }
        return new ApiResponse<>(false, body.getData(), body.getMessage(), body.getCode());
    }

    private static ApiWrapper<?> readError(ResponseBody errorBody) {
        if (errorBody == null) {
            return null;
        }
        try {
            return new Gson().fromJson(errorBody.string(), ApiWrapper.class);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }
}
