package s5;

import retrofit2.Response;

/**
 * Stand-in for the library's response: c() says it succeeded, a() gives the body.
 */
public class p_2<T> {

    private final Response<T> response;

    p_2(Response<T> response) {
        this.response = response;
    }

    public boolean c() {
        return response.isSuccessful();
    }

    public T a() {
        return response.body();
    }
}
