/*
 * Streams an HTTP GET into cache/images/<checksum>.apk on the calling thread. Percentage progress
 * is posted to G.mHandler, while success or failure is reported to the listener directly. cancel,
 * called from another thread, sets a flag that the read loop checks, disconnects the shared
 * connection on a new thread, and deletes the partial file. Both methods share the cacheFile and
 * connection fields.
 */
package app.dortaro;

import android.os.Handler;

import com.brineno.app.charge.G;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    public interface DownloadListener {
        public void onFailure();
        public void onProgress(long total, long downloaded, int percent);
        public void onSuccess(File cacheFile);
    }

    File cacheFile;

    /**
     * Only cancel sets this flag, and nothing here clears it, so it stays true for any later
     * download on the same instance.
     */
    private boolean cancelled = false;
    HttpURLConnection connection = null;

    public void download(String download_uri, String checksum, String download_path, final DownloadListener listener){

        InputStream is = null;
        OutputStream os = null;

        try {
            // Every "https" in the URI is replaced with the app's scheme from G.
            final URL url = new URL(download_uri.replace("https",G.getUrlScheme()));

            connection = (HttpURLConnection) url.openConnection();
            // Requesting an uncompressed body keeps getContentLength in the same units as the
            // bytes read, so the percentage lines up.
            connection.setRequestProperty("Accept-Encoding","identity");
            connection.setRequestMethod("GET");
            connection.connect();

            is = connection.getInputStream();

            final long contentLength = connection.getContentLength();
            final String filename = "/" + checksum + ".apk";
            // The directory is created first; the checksum name is then appended, giving for
            // example cacheDir/images/abc.apk.
            cacheFile = new File(G.topActivity.getCacheDir(),"images");
            cacheFile.mkdirs();
            cacheFile = new File(cacheFile + filename);
            os = new FileOutputStream(cacheFile);

            // create a buffer...
            byte[] buffer = new byte[8192];
            int len1 = 0;
            long total = 0;
            int percent_old = 0;
            // read returns -1 at end of stream; the loop also stops on a 0-byte read. When
            // cancelled, it exits before writing the chunk just read.
            while ((len1 = is.read(buffer)) > 0) {
                if (cancelled){
                    break;
                }
                os.write(buffer, 0, len1);
                total += len1;
                // For example, contentLength 200000 and total 8192 gives 4.096, truncated to 4.
                // Progress is posted only when this integer changes, so there is at most one post
                // per percent step.
                final int percent = (int) (total * 100.0F / contentLength);
                if (percent != percent_old){
                    // The running total keeps changing, so a final copy is captured for the posted
                    // runnable.
                    final long _total = total;
                    Handler handler = G.mHandler;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(contentLength,_total,percent);
                        }
                    });
                    percent_old = percent;
                }
            }

            // onSuccess runs on the download thread rather than being posted, so it can run before
            // progress runnables that are still queued.
            if (listener!=null && !cancelled){
                listener.onSuccess(cacheFile);
            }

        } catch (final Exception e) {
            // Any error, including a connection failure, reaches onFailure. A disconnect from
            // cancel may also end up here if it interrupts the read.
            e.printStackTrace();
            if (listener!=null){
                listener.onFailure();
            }

            AppLog.logException("","download manager exception: ",e,G.debugLogging);

        } finally {
            // Each cleanup step has its own try, so a failing close still lets the next step run.
            // If the connection failed before a stream was opened, the call on the null stream
            // throws and is logged here.
            try {
                is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppLog.logException("","download manager finally input stream close exception: ",ex,G.debugLogging);
            }
            try {
                os.flush();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppLog.logException("","download manager finally output stream flush exception: ",ex,G.debugLogging);
            }
            try {
                os.close();
                connection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppLog.logException("","download manager finally output stream close exception: ",ex,G.debugLogging);
            }
        }

    }

    public void cancel(){
        try {
            cancelled = true;
            if (connection!=null){
                // The disconnect runs on a new thread because cancel may be called from the UI
                // thread, where disconnecting can block.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        connection.disconnect();
                    }
                }).start();
            }
            // Removes the partially written file; the cancelled flag also keeps onSuccess from
            // reporting it.
            if (cacheFile != null && cacheFile.exists() ){
                cacheFile.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (cacheFile != null && cacheFile.exists() ){
                cacheFile.delete();
            }
            AppLog.logException("","cancel current download exception: ",ex,G.debugLogging);
        }
    }

}
