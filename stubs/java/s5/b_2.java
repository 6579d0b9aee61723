package s5;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Stand-in for the library's call: a Retrofit Call. g() runs it here, j(callback) in the
 * background.
 */
public class b_2<T> {

    private final Call<T> call;

    b_2(Call<T> call) {
        this.call = call;
    }

    public p_2<T> g() throws IOException {
        return new p_2<>(call.execute());
    }

    public void j(final d_2<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                callback.onResponse(b_2.this, new p_2<>(response));
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                callback.onFailure(b_2.this, t);
            }
        });
    }

    /**
     * Lets Retrofit hand out b_2 for the service methods that return it.
     */
    public static class Adapter extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != b_2.class) {
                return null;
            }
            final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<Object, b_2<Object>>() {
                @Override
                public Type responseType() {
                    return responseType;
                }

                @Override
                public b_2<Object> adapt(Call<Object> call) {
                    return new b_2<>(call);
                }
            };
        }
    }
}
