/*
 * Handles only Collection types, like the list factory, but wraps the adapter Gson would otherwise
 * use for the whole collection instead of reading the elements itself. If that adapter throws and
 * the token was a string, number or boolean, the value is skipped and null is returned. A JSON
 * null reads as null, and any other failure is passed on to the caller. When writing, null becomes
 * JSON null and any other value goes to the wrapped adapter.
 */
package com.duowan.bi.tool.gsonadapter;

import com.google.gson.Gson;
import com.google.gson.InstanceCreator;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;

public class MyEmptyStringToNullObjectAdapterFactory implements TypeAdapterFactory {
    private final ConstructorConstructor constructorConstructor;

    /**
     * 构造函数
     */
    public MyEmptyStringToNullObjectAdapterFactory() {
        this.constructorConstructor = new ConstructorConstructor(Collections.<Type, InstanceCreator<?>>emptyMap());
    }

    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Type type = typeToken.getType();
        Class<? super T> rawType = typeToken.getRawType();
        if (!Collection.class.isAssignableFrom(rawType)) {
            return null;
        }

        Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
        // getDelegateAdapter skips this factory and returns the next adapter for the same
        // collection type, whereas getAdapter would lead back to this factory.
        TypeAdapter<?> elementTypeAdapter = gson.getDelegateAdapter(this, typeToken);
        ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);

        TypeAdapter<T> result = new EmptyStringToNullObjectAdapter(gson, type, elementTypeAdapter, constructor);

        return result;
    }

    private static final class EmptyStringToNullObjectAdapter<E> extends TypeAdapter<E> {
        private final TypeAdapter<E> delegateAdapter;

        EmptyStringToNullObjectAdapter(Gson context, Type elementType,
                                       TypeAdapter<E> delegateAdapter, ObjectConstructor<? extends Collection<E>> constructor) {
            this.delegateAdapter = new RuntimeTypeAdapter<E>(
                    context, delegateAdapter, elementType);
        }

        public E read(JsonReader in) throws IOException {
            JsonToken type = in.peek();
            if (type == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            try {

                // The whole value goes to the delegate, and if it throws on a non-array token the
                // catch below handles it.
                E instance = delegateAdapter.read(in);

                return instance;

            } catch (Exception e) {//解析失败时，跳过字符串、数字、布尔值并返回null，其余继续抛出

                // The skip uses the token peeked before the delegate ran: for {"list": 0} the
                // peeked token is NUMBER, the delegate throws, skipValue consumes the 0, and read
                // returns null.
                switch (type) {
                    case STRING:
                        in.nextString();
                        break;
                    case NUMBER:
                        in.skipValue();
                        break;
                    case BOOLEAN:
                        in.nextBoolean();
                        break;
                    default: {
                        // Objects, arrays and any other tokens rethrow the original exception, so
                        // real shape errors still reach the caller.
                        throw e;
                    }
                }
            }

            // Reached only after a string, number or boolean was skipped.
            return null;
        }

        public void write(JsonWriter out, E e) throws IOException {
            // A null value is written as JSON null without calling the delegate.
            if (e == null) {
                out.nullValue();
                return;
            }

            delegateAdapter.write(out, e);

        }
    }
}
