package s5;

/**
 * Stand-in for the library's callback of a call.
 */
public interface d_2<T> {

    void onResponse(b_2<T> call, p_2<T> response);

    void onFailure(b_2<T> call, Throwable t);
}
