/*
 * Lets Retrofit return LiveData<ApiResponse<T>>. The factory checks the declared return type and
 * tells the converter to parse an ApiWrapper of the inner type. The adapter then wraps each Call
 * in a LiveData that enqueues it on first activation and posts the result converted by
 * ApiResponse.create.
 */
package velrolia.tech.pasarind.api

import androidx.lifecycle.LiveData
import com.google.gson.reflect.TypeToken
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import velrolia.tech.pasarind.api.payload.ApiResponse
import velrolia.tech.pasarind.api.payload.ApiWrapper
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Lets the Retrofit interfaces return `LiveData<ApiResponse<T>>`: the body is read as the backend's envelope
 * `ApiWrapper<T>`, and the call starts when the LiveData first becomes active.
 */
class LiveDataCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try its other adapters for return types that are not
        // LiveData.
        if (getRawType(returnType) != LiveData::class.java) return null
        val observableType = getParameterUpperBound(0, returnType as ParameterizedType)
        // A LiveData holding anything but a parameterized ApiResponse fails with
        // IllegalArgumentException when the service method is set up. For
        // LiveData<ApiResponse<Store>>, bodyType is Store and the converter parses
        // ApiWrapper<Store>.
        require(getRawType(observableType) == ApiResponse::class.java && observableType is ParameterizedType) {
            "LiveData must hold ApiResponse<T>"
        }
        val bodyType = getParameterUpperBound(0, observableType)
        return LiveDataCallAdapter<Any>(TypeToken.getParameterized(ApiWrapper::class.java, bodyType).type)
    }

    private class LiveDataCallAdapter<T>(private val responseType: Type) :
        CallAdapter<ApiWrapper<T>, LiveData<ApiResponse<T>>> {

        override fun responseType(): Type = responseType

        override fun adapt(call: Call<ApiWrapper<T>>): LiveData<ApiResponse<T>> {
            return object : LiveData<ApiResponse<T>>() {
                /**
                 * Makes each returned LiveData run its call only once. Becoming active again does
                 * not re-enqueue it, so a fresh fetch needs a new call to the interface method.
                 */
                private val started = AtomicBoolean(false)

                override fun onActive() {
                    super.onActive()
                    if (started.compareAndSet(false, true)) {
                        call.enqueue(object : Callback<ApiWrapper<T>> {
                            override fun onResponse(call: Call<ApiWrapper<T>>, response: Response<ApiWrapper<T>>) {
                                postValue(ApiResponse.create(response))
                            }

                            override fun onFailure(call: Call<ApiWrapper<T>>, throwable: Throwable) {
                                postValue(ApiResponse.create(throwable))
                            }
                        })
                    }
                }
            }
        }
    }
}
