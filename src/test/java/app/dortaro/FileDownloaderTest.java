/*
 * Checks FileDownloader in two ways. One test runs a download on a worker thread and expects the
 * listener to get the file under the cache's images folder, with a last progress report of 100
 * percent whose total equals the file's length. The other cancels at the first message sent to
 * G.mHandler and expects no file and no success call. Both tests share one listener, which appends
 * each progress report to progress and stores the success file in done, so the assertions read
 * those fields after the download returns.
 */
package app.dortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brineno.app.charge.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    private static final String UPDATE = "https://main-api.example/download/charge.apk";

    /**
     * Each entry holds total, downloaded and percent in that order, so index 2 is the percent and
     * index 0 is the total compared with the file length.
     */
    private final List<long[]> progress = new ArrayList<>();
    /**
     * A one-slot array lets the anonymous listener set the result; it stays null unless onSuccess
     * runs.
     */
    private final File[] done = new File[1];

    private final FileDownloader.DownloadListener listener = new FileDownloader.DownloadListener() {
        @Override
        public void onFailure() {
        }

        @Override
        public void onProgress(long total, long downloaded, int percent) {
            progress.add(new long[]{total, downloaded, percent});
        }

        @Override
        public void onSuccess(File cacheFile) {
            done[0] = cacheFile;
        }
    };

    @Test
    public void updateIsDownloadedIntoTheCacheWithProgress() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        G.topActivity = activity;
        // The download runs off the main thread and join waits up to 60 seconds; idling the main
        // looper afterwards runs anything queued there before the assertions read the listener's
        // results.
        Thread download = new Thread(() -> new FileDownloader().download(UPDATE, "update-2", "", listener));
        download.start();
        download.join(60000);
        shadowOf(Looper.getMainLooper()).idle();

        File file = new File(new File(activity.getCacheDir(), "images"), "update-2.apk");
        assertEquals(file, done[0]);
        long[] last = progress.get(progress.size() - 1);
        assertEquals(100, last[2]);
        assertEquals(last[0], file.length());
    }

    @Test
    public void aCancelledDownloadIsRemovedAndNotReported() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        G.topActivity = activity;
        FileDownloader downloader = new FileDownloader();
        Handler main = G.mHandler;
        // the user cancels at the first progress report, while the file is being written
        G.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message message, long uptimeMillis) {
                downloader.cancel();
                return true;
            }
        };
        try {
            downloader.download(UPDATE, "update-3", "", listener);
        } finally {
            // Puts the shared handler back even if download throws, so later code gets the real
            // one.
            G.mHandler = main;
        }
        assertFalse(new File(new File(activity.getCacheDir(), "images"), "update-3.apk").exists());
        assertNull(done[0]);
    }
}
