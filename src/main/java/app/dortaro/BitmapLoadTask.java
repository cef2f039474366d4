/*
 * Downloads an image from the URL passed to execute() on a background thread, decodes it, and
 * saves it as a PNG in an "images" folder under the cache directory, named after fileName.
 * setFileName must therefore be called before execute(). loadImage reads a saved file back by
 * name. Failures are printed and logged instead of thrown.
 */
package app.dortaro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.brineno.app.charge.G;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Simple Async Task to get and decode the bitmap
 */
public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
    private String fileName;


    /**
     * Only the first parameter is read, so calling execute() with no arguments fails here with an
     * index error.
     */
    @Override
    protected Bitmap doInBackground(String... params) {
        // Get and return bitmap
        return downloadBitmap(params[0]);
    }

    /**
     * This is empty, so the decoded bitmap reaches a caller only through get() on the task or
     * through the saved file.
     */
    @Override
    protected void onPostExecute(Bitmap result) {
    }

    private Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // decodeStream gives null when the bytes are not an image. saveBitmap then fails on
            // the null and logs it, and null is returned.
            bitmap = BitmapFactory.decodeStream(inputStream);
            // save image to internal storage
            saveBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logException("", "download image from exception: ", e, G.debugLogging);
        }
        return bitmap;
    }

    private File getImageDir(){
        // The cache "images" folder that save and load use, created if missing.
        File directory = new File(G.appContext.getCacheDir(), "images");
        directory.mkdirs();
        return directory;
    }

    /**
     * Names come back as stored, with the ".png" that saveBitmap adds. loadImage appends that
     * suffix itself, so strip it first. The list is copied because Arrays.asList is fixed-size.
     */
    public ArrayList<String> listCachedImages(){
        List<String> cachedImages = Arrays.asList(getImageDir().list());
        return new ArrayList<>(cachedImages);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Takes the bare name: "photo" reads images/photo.png. A missing file is logged and gives
     * null.
     */
    public Bitmap loadImage(String name) {
        Bitmap b = null;
        try {
            File f = new File(G.topActivity.getCacheDir(), "images");
            File file = new File(f, name + ".png");
            FileInputStream inputStream = new FileInputStream(file);
            b = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            AppLog.logException("", "load image from internal storage exception: ", e, G.debugLogging);
        }
        return b;
    }

    /**
     * The name comes from fileName, so an unset field makes the path end in "null.png" through
     * string concatenation.
     */
    public void saveBitmap(Bitmap image){
        FileOutputStream fos = null;
        try {
            File f = new File(G.topActivity.getCacheDir(), "images");
            f.mkdirs();
            String path = f + "/" + fileName + ".png";
            fos = new FileOutputStream(path);
            // Use the compress method on the BitMap object to write image to the OutputStream
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logException("", "save image to internal storage exception: ", e, G.debugLogging);
        } finally {
            try {
                if(fos != null){
                    fos.close();
                }
            }catch (IOException e){
                e.printStackTrace();
                AppLog.logException("", "save image to internal storage finally exception: ", e, G.debugLogging);
            }
        }
    }
}
