/*
 * Keeps one loader per context in a weak map, holding that context's application context. Each
 * request is decoded on the calling thread the moment into-view runs, with no cache, unless the
 * loader is paused, in which case it waits in a list until x().
 */
package e1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import s1.g_2;

/**
 * Stand-in for the library's image loader: t(context) gives the requests of that context. Images
 * are decoded with BitmapFactory and sized, cropped and rounded with the framework's Bitmap and
 * Canvas; while the context is paused its requests wait.
 */
public class c_2 {

    /**
     * A change to the decoded image, to the size asked.
     */
    public interface Transformation {
        Bitmap transform(Bitmap source, int width, int height);
    }

    private static final Map<Context, c_2> managers = new WeakHashMap<>();

    private final Context context;
    private boolean paused;
    private final List<Request> waiting = new ArrayList<>();

    private c_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized c_2 t(Context context) {
        c_2 manager = managers.get(context);
        if (manager == null) {
            manager = new c_2(context);
            managers.put(context, manager);
        }
        return manager;
    }

    public Request v(String url) {
        return l().I0(url);
    }

    public Request l() {
        return new Request();
    }

    /** Pauses this context's requests. */
    public void w() {
        paused = true;
    }

    /** Resumes them and runs those that waited. */
    public void x() {
        paused = false;
        for (Request request : new ArrayList<>(waiting)) {
            request.run();
        }
        waiting.clear();
    }

    public class Request {

        private String url;
        private int width;
        private int height;
        private float multiplier = 1f;
        private int placeholder;
        private ImageView view;
        private final List<Transformation> transformations = new ArrayList<>();

        public Request I0(String url) {
            this.url = url;
            return this;
        }

        public Request Y(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Request i0(float multiplier) {
            this.multiplier = multiplier;
            return this;
        }

        public Request p0(Transformation... transformations) {
            this.transformations.addAll(Arrays.asList(transformations));
            return this;
        }

        public Request Z(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Request c() {
            return p0(new g_2());
        }

        public void C0(ImageView view) {
            this.view = view;
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            }
            if (paused) {
                waiting.add(this);
            } else {
                run();
            }
        }

        private void run() {
            Bitmap bitmap = decode();
            // A failed decode leaves the view untouched, so any placeholder stays shown.
            if (bitmap == null) {
                return;
            }
            int w = width > 0 ? Math.round(width * multiplier) : bitmap.getWidth();
            int h = height > 0 ? Math.round(height * multiplier) : bitmap.getHeight();
            // With no transformations and a width set, the image is fitted inside the size: a
            // 400x200 image with Y(100, 100) gives scale min(0.25, 0.5) = 0.25, so 100x50.
            if (transformations.isEmpty() && width > 0) {
                // Fits within the size, keeping the image's shape.
                float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            for (Transformation transformation : transformations) {
                bitmap = transformation.transform(bitmap, w, h);
            }
            view.setImageBitmap(bitmap);
        }

        private Bitmap decode() {
            Uri uri = Uri.parse(url);
            // Content URIs go through the content resolver, and file URIs go by their path.
            // Anything else is opened as a plain file path.
            try (InputStream in = "content".equals(uri.getScheme()) ? context.getContentResolver().openInputStream(uri)
                    : new FileInputStream("file".equals(uri.getScheme()) ? uri.getPath() : url)) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
    }
}
