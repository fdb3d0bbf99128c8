package velrolia.tech.pasarind.api.service;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import velrolia.tech.pasarind.AppExecutors;
import velrolia.tech.pasarind.api.payload.ApiResponse;
import velrolia.tech.pasarind.api.payload.Resource;

/**
 * One call to the backend, with no local cache: LOADING, then SUCCESS with what handleCallResult makes of the
 * answer's data (it may store it in Room first), or ERROR with the server's message and code. Built and observed
 * on the main thread. Written in Java so that subclasses may declare the data nullable or not.
 */
public abstract class NetworkOnlyResource<ResultType, RequestType> {

    private final MediatorLiveData<Resource<ResultType>> result = new MediatorLiveData<>();

    public NetworkOnlyResource(AppExecutors appExecutors) {
        result.setValue(Resource.loading(null));
        LiveData<ApiResponse<RequestType>> apiResponse = createCall();
        if (apiResponse == null) {
            result.setValue(Resource.error("No call", null, null));
            return;
        }
        result.addSource(apiResponse, response -> {
            result.removeSource(apiResponse);
            if (response.isSuccessful()) {
                result.setValue(Resource.success(handleCallResult(response.getData())));
            } else {
                result.setValue(Resource.error(response.getMessage(), response.getCode(), null));
            }
        });
    }

    protected abstract LiveData<ApiResponse<RequestType>> createCall();

    protected abstract ResultType handleCallResult(RequestType item);

    public LiveData<Resource<ResultType>> asLiveData() {
        return result;
    }
}
