/*
 * Adapts a Retrofit callback to an RxJava SingleEmitter, so each call ends the Single with exactly
 * one success or error.
 */
package com.quariren.android.network2

import com.quariren.domain.exceptions.ErrorMapper
import io.reactivex.SingleEmitter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
* Eats whole response except success body if any and forwards it to emitter.
*/
internal class ResponseEmitterCallback<T : Any>(private val emitter: SingleEmitter<T>) : Callback<T> {

    /**
     * Success needs both a 2xx status and a non-null body; an empty successful body, like an error
     * status, becomes an error built by ErrorMapper.
     */
    override fun onResponse(call: Call<T>, response: Response<T>) =
        response.body()
            .takeIf { response.isSuccessful && it != null }
            ?.run { emitter.onSuccess(this) }
            ?: emitter.onError(ErrorMapper.fromResponse(response))

    override fun onFailure(call: Call<T>, error: Throwable) =
        emitter.onError(error)
}
