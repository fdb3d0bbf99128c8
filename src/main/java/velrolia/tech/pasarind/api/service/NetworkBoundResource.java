package velrolia.tech.pasarind.api.service;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import velrolia.tech.pasarind.AppExecutors;
import velrolia.tech.pasarind.api.payload.ApiResponse;
import velrolia.tech.pasarind.api.payload.Resource;

/**
 * A backend call cached in Room: the stored rows are shown while LOADING; when shouldFetch asks for it the answer
 * is stored by saveCallResult and the rows are read again for SUCCESS, or kept beside the server's message and
 * code for ERROR. Built and observed on the main thread. Written in Java so that subclasses may declare the data
 * nullable or not.
 */
public abstract class NetworkBoundResource<ResultType, RequestType> {

    private final MediatorLiveData<Resource<ResultType>> result = new MediatorLiveData<>();

    public NetworkBoundResource(AppExecutors appExecutors) {
        result.setValue(Resource.loading(null));
        LiveData<ResultType> dbSource = loadFromDb();
        if (dbSource == null) {
            fetchFromNetwork(null);
            return;
        }
        result.addSource(dbSource, data -> {
            result.removeSource(dbSource);
            if (shouldFetch(data)) {
                fetchFromNetwork(dbSource);
            } else {
                result.addSource(dbSource, newData -> result.setValue(Resource.success(newData)));
            }
        });
    }

    private void fetchFromNetwork(LiveData<ResultType> dbSource) {
        LiveData<ApiResponse<RequestType>> apiResponse = createCall();
        if (dbSource != null) {
            result.addSource(dbSource, newData -> result.setValue(Resource.loading(newData)));
        }
        if (apiResponse == null) {
            return;
        }
        result.addSource(apiResponse, response -> {
            result.removeSource(apiResponse);
            if (dbSource != null) {
                result.removeSource(dbSource);
            }
            if (response.isSuccessful()) {
                saveCallResult(response.getData());
                LiveData<ResultType> stored = loadFromDb();
                if (stored != null) {
                    result.addSource(stored, newData -> result.setValue(Resource.success(newData)));
                }
            } else if (dbSource != null) {
                result.addSource(dbSource, newData ->
                        result.setValue(Resource.error(response.getMessage(), response.getCode(), newData)));
            } else {
                result.setValue(Resource.error(response.getMessage(), response.getCode(), null));
            }
        });
    }

    protected abstract void saveCallResult(RequestType item);

    protected abstract boolean shouldFetch(ResultType data);

    protected abstract LiveData<ResultType> loadFromDb();

    protected abstract LiveData<ApiResponse<RequestType>> createCall();

    public LiveData<Resource<ResultType>> asLiveData() {
        return result;
    }
}
