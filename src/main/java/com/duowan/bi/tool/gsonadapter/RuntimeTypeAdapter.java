package com.duowan.bi.tool.gsonadapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * 写出时按值的运行时类型选择TypeAdapter的包装
 * @param <T>
 */

public final class RuntimeTypeAdapter<T> extends TypeAdapter<T> {
    private final Gson gson;
    private final TypeAdapter<T> delegate;
    private final Type declaredType;

    /**
     * Package-private: created only by the adapter factories in this package.
     */
    RuntimeTypeAdapter(Gson context, TypeAdapter<T> delegate, Type declaredType) {
        this.gson = context;
        this.delegate = delegate;
        this.declaredType = declaredType;
    }

    /**
     * Reading always uses the delegate; the runtime type matters only for writing.
     */
    public T read(JsonReader in) throws IOException {
        return delegate.read(in);
    }

    public void write(JsonWriter out, T value) throws IOException {
        // Order of preference for choosing type adapters
        // First preference: a type adapter registered for the runtime type
        // Second preference: a type adapter registered for the declared type
        // Third preference: reflective type adapter for the runtime type (if it is a sub class of the declared type)
        // Fourth preference: reflective type adapter for the declared type
        TypeAdapter chosen = delegate;
        Type runtimeType = resolveRuntimeType(declaredType, value);
        // A reflective runtime-type adapter replaces the delegate only if the delegate is
        // reflective too, so a custom declared-type adapter wins over reflection.
        if (runtimeType != declaredType) {
            TypeAdapter runtimeTypeAdapter = gson.getAdapter(TypeToken.get(runtimeType));
            if (!(runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter)
                    || delegate instanceof ReflectiveTypeAdapterFactory.Adapter) {
                chosen = runtimeTypeAdapter;
            }
        }
        chosen.write(out, value);
    }

    private Type resolveRuntimeType(Type declaredType, Object value) {
        // Only Object, type variables and plain classes widen to the value's class; parameterized
        // types such as List<String>, and null values, keep the declared type. E.g. declared
        // Object holding "a" resolves to String.
        if (value == null || !(declaredType == Object.class || declaredType instanceof TypeVariable || declaredType instanceof Class)) {
            return declaredType;
        }
        return value.getClass();
    }
}
