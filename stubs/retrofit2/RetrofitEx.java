// Replacement for the in-house Retrofit extension (not served), written from its callers: a Retrofit built and used through one wrapper.
package retrofit2;

import okhttp3.OkHttpClient;

/**
 * Builds a Retrofit from the given base URL, client and factories; create makes its service
 * interfaces.
 */
public final class RetrofitEx {
    private final Retrofit retrofit;

    private RetrofitEx(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public static final class Builder {
        private final Retrofit.Builder builder = new Retrofit.Builder();

        public Builder baseUrl(String baseUrl) {
            builder.baseUrl(baseUrl);
            return this;
        }

        public Builder client(OkHttpClient client) {
            builder.client(client);
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            builder.addCallAdapterFactory(factory);
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            builder.addConverterFactory(factory);
            return this;
        }

        public RetrofitEx build() {
            return new RetrofitEx(builder.build());
        }
    }
}
