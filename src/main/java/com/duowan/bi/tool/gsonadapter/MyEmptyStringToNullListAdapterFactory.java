/*
 * Lets Gson read a collection field that arrives as a plain string, number or boolean instead of
 * an array, giving null for it rather than failing. The factory handles only Collection types. For
 * each one it builds an adapter that reads the elements through Gson's adapter for the element
 * type and creates the collection with Gson's constructor lookup. When writing, null becomes JSON
 * null and each element goes through the runtime-type wrapper.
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

public class MyEmptyStringToNullListAdapterFactory implements TypeAdapterFactory {
    private final ConstructorConstructor constructorConstructor;
    
    /**
     * 构造函数
     */
    public MyEmptyStringToNullListAdapterFactory() {
        // No custom instance creators are given, so collections are built with no-arg constructors
        // or with Gson's defaults for interfaces, such as ArrayList for List.
        this.constructorConstructor = new ConstructorConstructor(Collections.<Type, InstanceCreator<?>>emptyMap());
    }

    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Type type = typeToken.getType();
        Class<? super T> rawType = typeToken.getRawType();
        // Returning null tells Gson that this factory does not apply, so other factories handle
        // non-collection types.
        if (!Collection.class.isAssignableFrom(rawType)) {
            return null;
        }

        Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
        // The element adapter comes from Gson's full registry, so any adapter registered for the
        // element type still applies to each element.
        TypeAdapter<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
        ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);

        TypeAdapter<T> result = new EmptyStringToNullCollectionAdapter(gson, elementType, elementTypeAdapter, constructor);

        return result;
    }

    private static final class EmptyStringToNullCollectionAdapter<E> extends TypeAdapter<Collection<E>> {
        private final TypeAdapter<E> elementAdapter;
        private final ObjectConstructor<? extends Collection<E>> constructor;

        EmptyStringToNullCollectionAdapter(Gson context, Type elementType,
                                           TypeAdapter<E> elementAdapter, ObjectConstructor<? extends Collection<E>> constructor) {
            this.elementAdapter = new RuntimeTypeAdapter<E>(
                    context, elementAdapter, elementType);
            this.constructor = constructor;
        }

        public Collection<E> read(JsonReader in) throws IOException {
            JsonToken type = in.peek();
            // A JSON null is consumed and gives a null collection.
            if (type == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            try {
                // beginArray throws IllegalStateException when the next token is not the start of
                // an array, and that starts the fallback: for {"tags": ""} the peeked token is
                // STRING, the string is consumed, and the field reads as null.
                in.beginArray();
            } catch (IllegalStateException e) {//不是数组时，跳过字符串、数字、布尔值并返回null，其余抛异常
                try {
                    in.endArray();
                } catch (IllegalStateException ee) {
                    ee.printStackTrace();
                }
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
                        // Objects and any other non-array tokens still fail, so a value of the
                        // wrong shape is not dropped without notice.
                        throw new IllegalStateException();
                    }
                }

                return null;
            }

            Collection<E> collection = constructor.construct();
            // Elements are read until the array closes, and each one goes through the wrapped
            // element adapter, whose read only delegates.
            while (in.hasNext()) {
                E instance = elementAdapter.read(in);
                collection.add(instance);
            }
            // Consuming the closing bracket leaves the reader at the next value, ready for the
            // enclosing object.
            in.endArray();
            return collection;
        }

        public void write(JsonWriter out, Collection<E> collection) throws IOException {
            if (collection == null) {
                out.nullValue();
                return;
            }

            out.beginArray();
            // Each element is written by the adapter that suits its runtime class where that one
            // is preferred over the declared type's adapter.
            for (E element : collection) {
                elementAdapter.write(out, element);
            }
            out.endArray();
        }
    }
}
