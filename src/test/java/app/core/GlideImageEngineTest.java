/*
 * Checks GlideImageEngine on a real MainActivity under Robolectric, using a blank 400 x 300 PNG
 * that is written to a temporary folder before each test. The tests read back the bitmap set on an
 * ImageView to check the size each load method produces. They read the placeholder's resource id
 * to check that a failed or paused load leaves the placeholder in place. They also check that
 * pausing holds loads back until resume, and that a finishing activity gets no drawable at all.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bslyun.app.activity.MainActivity;
import com.kspfbq.kzfghye.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The picker's image engine on MainActivity, with a 400 x 300 image file.
 */
@RunWith(RobolectricTestRunner.class)
public class GlideImageEngineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final GlideImageEngine engine = GlideImageEngine.getInstance();
    private MainActivity activity;
    private String image;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File file = folder.newFile("photo.png");
        // java.awt writes the file because the test runs on the host JVM; the image is all black,
        // and only its size matters.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
        image = file.getPath();
    }

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void assertSize(int width, int height, ImageView view) {
        assertEquals(width, bitmap(view).getWidth());
        assertEquals(height, bitmap(view).getHeight());
    }

    private static void assertPlaceholder(ImageView view) {
        // Robolectric records which resource a drawable was inflated from, which tells the
        // placeholder apart from a loaded bitmap.
        assertEquals(R.drawable.ps_image_placeholder, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loadsImagesSizedForEachUse() {
        ImageView view = new ImageView(activity);
        engine.loadImage(activity, image, view);
        assertSize(400, 300, view);

        engine.loadImage(activity, view, Uri.fromFile(new File(image)).toString(), 100, 100);
        // The load must fit within 100 x 100 and keep the 4:3 ratio, so 400 x 300 is scaled by
        // 0.25 to 100 x 75.
        assertSize(100, 75, view);

        engine.loadGridImage(activity, image, view);
        // The grid load gives a fixed 200 x 200 whatever the source ratio, and the album cover
        // below gives 90 x 90.
        assertSize(200, 200, view);

        engine.loadAlbumCover(activity, image, view);
        assertSize(90, 90, view);
    }

    @Test
    public void missingFileKeepsPlaceholder() {
        ImageView view = new ImageView(activity);
        engine.loadGridImage(activity, image + ".missing", view);
        assertPlaceholder(view);
    }

    @Test
    public void pausedRequestsWaitUntilResumed() {
        ImageView view = new ImageView(activity);
        engine.pauseRequests(activity);
        engine.loadGridImage(activity, image, view);
        assertPlaceholder(view);

        engine.resumeRequests(activity);
        assertSize(200, 200, view);
    }

    @Test
    public void finishingActivityGetsNothing() {
        ImageView view = new ImageView(activity);
        activity.finish();
        engine.loadGridImage(activity, image, view);
        // The drawable is null, not the placeholder: nothing at all is set on the view.
        assertNull(view.getDrawable());
    }
}
