/*
 * Runs the app's network jobs under Robolectric against StubServer, an HTTP server started before
 * each test on the port of server_url and given a temporary served folder and apps.properties. The
 * hongbao tests start MainActivity, which begins the fetch, wait on a latch that the EventBus
 * event flagged hongbao counts down, and then check ModuleTag.hongbaoMode. The download tests put
 * bytes in the served folder and call FileDownloader. They then poll, running the main looper
 * between checks, until a file's length, a stored SpUtils key or a Handler message shows that the
 * job has ended.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bslyun.app.activity.MainActivity;
import com.bslyun.app.modes.EventBusMessage;
import com.kspfbq.kzfghye.R;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import config.AppSettings;
import data.ModuleTag;
import server.StubServer;

/**
 * The hongbao fetch and the resource and version downloads against the stand-in server, on the
 * address in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private File served;
    /**
     * The latch has a count of one, so the first hongbao event releases await. JUnit builds a new
     * instance for each test, so each test gets a fresh latch.
     */
    private final CountDownLatch hongbaoEvent = new CountDownLatch(1);

    @Subscribe
    public void onEvent(EventBusMessage message) {
        // Events with any other flag are ignored, so only the hongbao event releases the latch.
        if ("hongbao".equals(message.flag1)) {
            hongbaoEvent.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        // hongbaoMode is static and outlives a test, so an answer kept by an earlier test would
        // make the null checks below pass or fail for the wrong reason.
        ModuleTag.hongbaoMode = null;
        EventBus.getDefault().register(this);
        served = folder.newFolder("served");
        // The port comes from server_url, so the app's ServerAPI, which is built on the same
        // address, reaches this server.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        server = StubServer.start(port, served, new File("stubs/apps.properties"));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Null when serverDownPostsEventAndLeavesMode has already stopped the server.
        if (server != null) {
            server.stop(0);
        }
    }

    private MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startFetchesHongbaoAndPostsEvent() throws Exception {
        // With READ_PHONE_STATE the device id goes out too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // setup runs onCreate, where MainActivity starts the fetch; the answer arrives later, so
        // the test waits up to 5 seconds on the latch.
        startApp();

        assertTrue(hongbaoEvent.await(5, TimeUnit.SECONDS));
        assertEquals("200", ModuleTag.hongbaoMode.getCode());
    }

    @Test
    public void unknownAppGetsNoEventAndNoMode() throws Exception {
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        String appKey = settings.appKey;
        // With a key that doesn't match, the test expects no event within 2 seconds and no stored
        // answer.
        settings.appKey = "not-the-key";
        try {
            startApp();
            assertFalse(hongbaoEvent.await(2, TimeUnit.SECONDS));
            assertNull(ModuleTag.hongbaoMode);
        } finally {
            // AppSettings keeps one shared instance, so the real key is put back even when an
            // assertion above fails.
            settings.appKey = appKey;
        }
    }

    @Test
    public void serverDownPostsEventAndLeavesMode() throws Exception {
        // With nothing listening on the port the request fails, yet the test still expects the
        // event, together with no stored answer.
        server.stop(0);
        server = null;
        startApp();

        assertTrue(hongbaoEvent.await(5, TimeUnit.SECONDS));
        assertNull(ModuleTag.hongbaoMode);
    }

    private byte[] serve(String name, int size) throws Exception {
        byte[] content = new byte[size];
        Arrays.fill(content, (byte) 7);
        Files.write(new File(served, name).toPath(), content);
        return content;
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 seconds), and runs the main looper's queued work
     * each round so that callbacks posted there can run. On a timeout it returns without a word,
     * which leaves the asserts that follow to fail.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void resourceDownloadRecordsPathByType() throws Exception {
        MainActivity activity = startApp();
        byte[] png = serve("app.png", 3000);
        File pngFile = new File(folder.getRoot(), "app.png");
        // Type 2 is neither css nor js: the file is written, but neither path key is stored.
        new FileDownloader().downloadResource(activity, "app.png", pngFile.getPath(), 2);
        await(() -> pngFile.length() == png.length);
        // The file can reach its full length before the job has closed it, so a short extra wait
        // comes before the content and open-descriptor checks.
        Thread.sleep(200);
        assertArrayEquals(png, Files.readAllBytes(pngFile.toPath()));
        assertNull(SpUtils.get(activity, "downloadcsspath", null));
        assertNull(SpUtils.get(activity, "downloadjspath", null));
        // Nothing is left open on the written file.
        List<String> open = new ArrayList<>();
        // /proc/self/fd lists this process's open descriptors as links, and the canonical path
        // resolves each one to its file; this check works only on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            open.add(fd.getCanonicalPath());
        }
        assertFalse(open.contains(pngFile.getCanonicalPath()));

        byte[] css = serve("app.css", 1000);
        byte[] js = serve("app.js", 2000);
        String cssPath = new File(folder.getRoot(), "app.css").getPath();
        String jsPath = new File(folder.getRoot(), "app.js").getPath();
        // Type 0 records the path under downloadcsspath, and type 1 records it under
        // downloadjspath.
        new FileDownloader().downloadResource(activity, "app.css", cssPath, 0);
        new FileDownloader().downloadResource(activity, "app.js", jsPath, 1);
        // The wait ends only when both keys are set, in whatever order the two jobs finish.
        await(() -> SpUtils.get(activity, "downloadcsspath", null) != null && SpUtils.get(activity, "downloadjspath", null) != null);
        assertEquals(cssPath, SpUtils.get(activity, "downloadcsspath", null));
        assertArrayEquals(css, Files.readAllBytes(new File(cssPath).toPath()));
        assertEquals(jsPath, SpUtils.get(activity, "downloadjspath", null));
        assertArrayEquals(js, Files.readAllBytes(new File(jsPath).toPath()));
    }

    private List<int[]> downloadVersion(MainActivity activity, String url, File file) throws Exception {
        List<int[]> messages = new ArrayList<>();
        // Each message is saved as {what, arg1}. The Handler runs on the main looper, which await
        // drives.
        Handler handler = new Handler(Looper.getMainLooper(), message -> messages.add(new int[]{message.what, message.arg1}));
        new FileDownloader().downloadVersion(activity, url, file.getPath(), "7", handler);
        // A what above 2 marks the end: 3 for a failure and 4 for a success, as the tests below
        // assert.
        await(() -> !messages.isEmpty() && messages.get(messages.size() - 1)[0] > 2);
        return messages;
    }

    @Test
    public void versionDownloadReportsProgressAndRecordsVersion() throws Exception {
        MainActivity activity = startApp();
        byte[] content = serve("app.apk", 100_000);
        File file = new File(folder.getRoot(), "app.apk");

        List<int[]> messages = downloadVersion(activity, "app.apk", file);

        // The expected sequence is one 1 at the start, then 2s whose arg1 percentage rises to
        // exactly 100, then a final 4.
        assertEquals(1, messages.get(0)[0]);
        int percent = 0;
        for (int[] message : messages.subList(1, messages.size() - 1)) {
            assertEquals(2, message[0]);
            // Strictly greater, so no percentage may be reported twice.
            assertTrue(message[1] > percent);
            percent = message[1];
        }
        assertEquals(100, percent);
        assertEquals(4, messages.get(messages.size() - 1)[0]);
        // On success, the version string passed in is stored under updateVersionCode.
        assertEquals("7", SpUtils.get(activity, "updateVersionCode", null));
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void versionDownloadFailuresReportThree() throws Exception {
        MainActivity activity = startApp();
        // No such file on the server.
        List<int[]> messages = downloadVersion(activity, "missing.apk", new File(folder.getRoot(), "missing.apk"));
        // A missing file ends with a single 3, with no start message 1 before it.
        assertEquals(1, messages.size());
        assertEquals(3, messages.get(0)[0]);
        assertNull(SpUtils.get(activity, "updateVersionCode", null));

        // A copy that fails: the file can't be written, so the recorded version is removed.
        serve("app.apk", 10_000);
        // Puts in an earlier version so the test can see that the failed download removes it.
        SpUtils.put(activity, "updateVersionCode", "6");
        // The parent folder doesn't exist, so the file can't be opened for writing.
        File unwritable = new File(folder.getRoot(), "no-such-folder/app.apk");
        messages = downloadVersion(activity, "app.apk", unwritable);
        assertEquals(3, messages.get(messages.size() - 1)[0]);
        assertNull(SpUtils.get(activity, "updateVersionCode", null));
        // No partial file is left behind.
        assertFalse(unwritable.exists());
    }

    @Test
    public void versionDownloadWithoutHandlerStillWritesFile() throws Exception {
        MainActivity activity = startApp();
        byte[] content = serve("app.apk", 5000);
        File file = new File(folder.getRoot(), "app.apk");

        // Without a Handler there are no messages, so the stored version is the only sign that the
        // job has ended.
        new FileDownloader().downloadVersion(activity, "app.apk", file.getPath(), "8");
        await(() -> "8".equals(SpUtils.get(activity, "updateVersionCode", null)));

        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }
}
