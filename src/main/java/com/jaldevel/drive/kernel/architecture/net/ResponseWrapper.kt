package com.jaldevel.drive.kernel.architecture.net

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.JsonAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.lang.reflect.ParameterizedType

/**
 * Holds a response's payload of type [T]. In JSON it is the payload itself (the wrapper adds no
 * level); a JSON null gives a wrapper whose [value] is null.
 */
@JsonAdapter(ResponseWrapper.AdapterFactory::class)
class ResponseWrapper<T>(private val payload: T?) {

    fun value(): T? = payload

    class AdapterFactory : TypeAdapterFactory {
        override fun <R> create(gson: Gson, type: TypeToken<R>): TypeAdapter<R>? {
            if (type.rawType != ResponseWrapper::class.java) return null
            val valueType = (type.type as? ParameterizedType)?.actualTypeArguments?.firstOrNull() ?: Any::class.java
            @Suppress("UNCHECKED_CAST")
            val valueAdapter = gson.getAdapter(TypeToken.get(valueType)) as TypeAdapter<Any?>
            @Suppress("UNCHECKED_CAST")
            return object : TypeAdapter<ResponseWrapper<Any?>>() {
                override fun write(out: JsonWriter, wrapper: ResponseWrapper<Any?>?) {
                    valueAdapter.write(out, wrapper?.payload)
                }

                override fun read(reader: JsonReader): ResponseWrapper<Any?> = ResponseWrapper(valueAdapter.read(reader))
            } as TypeAdapter<R>
        }
    }
}

/** The same wrapper under the name the membership server's callers use. */
typealias P2pTaskInfo<T> = ResponseWrapper<T>
