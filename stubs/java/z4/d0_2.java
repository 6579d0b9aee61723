package z4;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;

/**
 * Stand-in for the library's response body, on OkHttp's: f() the byte stream, p() the length.
 */
public class d0_2 {

    private final ResponseBody body;

    d0_2(ResponseBody body) {
        this.body = body;
    }

    public InputStream f() {
        return body.byteStream();
    }

    public long p() {
        return body.contentLength();
    }

    public void close() {
        body.close();
    }

    /**
     * Lets Retrofit hand out the body as a d0_2.
     */
    public static class Converter extends retrofit2.Converter.Factory {
        @Override
        public retrofit2.Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return type == d0_2.class ? (retrofit2.Converter<ResponseBody, d0_2>) d0_2::new : null;
        }
    }
}
