/*
 * Downloads a URL through the app's server API into a local file, starting each download on its
 * own new Thread because the Retrofit call is executed synchronously. downloadResource copies the
 * body and, for type 0 or 1, saves the file path into preferences through SpUtils. downloadVersion
 * does the same copy but reports to an optional Handler with message codes 1 (started), 2
 * (progress, percent in arg1), 3 (failed) and 4 (finished). It records versionCode in preferences
 * only on success, and on an error during the copy it clears that entry and deletes the partial
 * file. Neither public method returns a result to its caller.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bslyun.app.MainApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class FileDownloader {

    /**
     * Downloads one file and records where it went; it reports nothing back, so success shows only
     * through the saved preference.
     */
    class ResourceDownloadTask implements Runnable {

        private Context context;
        private String url;
        private String filePath;
        /**
         * 0 saves the path under "downloadcsspath" and 1 under "downloadjspath"; any other value
         * still writes the file but saves no path.
         */
        private int type;

        public ResourceDownloadTask(Context context, String url, String filePath, int type) {
            this.context = context;
            this.url = url;
            this.filePath = filePath;
            this.type = type;
        }

        @Override
        public void run() {
            // execute() blocks until the response arrives, which is why the public methods below
            // start each task on its own Thread.
            Call<ResponseBody> call = MainApplication.getServerAPI().downloadFile(url);
            Response<ResponseBody> response = null;
            try {
                response = call.execute();
            } catch (IOException e1) {
                e1.printStackTrace();
                return;
            }
            // A response that is not successful ends the task the same quiet way.
            if (response.isSuccessful()) {
                File file = new File(filePath);
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {

                    inputStream = response.body().byteStream();

                    fileOutputStream = new FileOutputStream(file);

                    // read() returns how many bytes it filled, up to 4096, and -1 at the end of
                    // the body, so only len bytes are written on each pass.
                    byte[] buffer = new byte[4096];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                    fileOutputStream.flush();

                    // The path is saved only after the whole body was copied and flushed; an
                    // exception during the copy skips straight to the catch blocks.
                    if (type == 0) {//css
                        SpUtils.put(context, "downloadcsspath", filePath);
                    } else if (type == 1) {//js
                        SpUtils.put(context, "downloadjspath", filePath);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The streams and the body are closed in finally, so they are released whether
                    // the copy finished or threw.
                    try {
                        if (fileOutputStream != null)
                            fileOutputStream.close();
                        if (inputStream != null)
                            inputStream.close();
                        response.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Downloads an update file and reports on handler. handler may be null, in which case no
     * message of any kind is sent.
     */
    class VersionDownloadTask implements Runnable {

        private Context context;
        private String url;
        private String filePath;
        private Handler handler;
        private String versionCode;

        public VersionDownloadTask(Context context, String url, String filePath, String versionCode, Handler handler) {
            this.context = context;
            this.url = url;
            this.filePath = filePath;
            this.handler = handler;
            this.versionCode = versionCode;
        }

        @Override
        public void run() {
            Call<ResponseBody> call = MainApplication.getServerAPI().downloadFile(url);
            Response<ResponseBody> response = null;
            try {
                response = call.execute();
            } catch (IOException e1) {
                e1.printStackTrace();
                if (handler != null)
                    handler.sendEmptyMessage(3);//下载失败
                return;
            }
            if (response.isSuccessful()) {
                File file = new File(filePath);
                // contentLength() is -1 when the server sends no length, which the next check
                // treats as a failure.
                long total = response.body().contentLength();

                // A total of zero or less ends the task with code 3 before the file is opened, and
                // releases the body. This also keeps the percentage below from dividing by zero.
                if (total <= 0) {//下载失败
                    response.body().close();
                    if (handler != null)
                        handler.sendEmptyMessage(3);
                    return;
                }

                long current = 0;
                int progress = 0;

                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    inputStream = response.body().byteStream();

                    fileOutputStream = new FileOutputStream(file);

                    byte[] buffer = new byte[4096];
                    int len = 0;

                    if (handler != null)//开始下载
                        handler.sendEmptyMessage(1);
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                        // current is only advanced when a handler is present, since it serves
                        // nothing but the progress message.
                        if (handler != null) {//下载中...
                            current += len;
                            // The long product keeps current * 100 from overflowing int. Example:
                            // total 2,000,000 and five full 4096-byte reads give current 20,480,
                            // and 2,048,000 / 2,000,000 = 1, so one message with arg1 1 goes out;
                            // the four reads before it computed 0 and sent nothing.
                            int newProgress = (int) (current * 100 / total);//当前进度新值
                            // The handler gets at most one message per whole-percent step rather
                            // than one per read.
                            if (newProgress > progress) {//当新的进度大于之前(最新)的进度时更新进度
                                Message message = handler.obtainMessage();
                                message.what = 2;
                                message.arg1 = newProgress;
                                handler.sendMessage(message);
                                progress = newProgress;
                            }
                        }
                    }
                    fileOutputStream.flush();

                    // The version code is stored only after a complete copy, so
                    // "updateVersionCode" is present only for a finished file.
                    SpUtils.put(context, "updateVersionCode", versionCode);

                    if (handler != null)//下载完成
                        handler.sendEmptyMessage(4);
                } catch (Exception e) {
                    e.printStackTrace();
                    SpUtils.remove(context, "updateVersionCode");

                    if (file.exists()) {
                        file.delete();
                    }
                    if (handler != null)//下载失败
                        handler.sendEmptyMessage(3);
                } finally {
                    try {
                        if (fileOutputStream != null)
                            fileOutputStream.close();
                        if (inputStream != null)
                            inputStream.close();
                        response.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (handler != null)//下载失败
                    handler.sendEmptyMessage(3);
            }
        }
    }


    /**
     * Starts a new thread per call and returns at once; the caller cannot cancel or wait for it.
     */
    public void downloadResource(Context context, String url, String filePath, int type) {
        new Thread(new ResourceDownloadTask(context, url, filePath, type)).start();
    }


    /**
     * Same as the five-argument form with no handler, so no progress or result messages are sent.
     */
    public void downloadVersion(Context context, String url, String filePath, String versionCode) {
        downloadVersion(context, url, filePath, versionCode, null);
    }

    public void downloadVersion(Context context, String url, String filePath, String versionCode, Handler handler) {
        new Thread(new VersionDownloadTask(context, url, filePath, versionCode, handler)).start();
    }

}
