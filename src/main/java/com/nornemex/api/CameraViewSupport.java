/*
 * Runs a camera preview behind the Cocos2d-x GL view and turns a shot into a centered square PNG
 * for native code. init must run first, since the constructor reads the activity and layout it
 * stores. getInstance must run before any handle_ method, because those post to the handler the
 * constructor creates. Each handle_ method queues a code that CameraHandler dispatches to the
 * singleton on the handler's thread. A shot goes from takeCameraPic to onPictureTaken, which
 * writes the bytes to savePath/image.png and sets imgUri. backCameraImg then crops that file in
 * place and passes its path to imgSaved once per shot, guarded by isSave.
 */
package com.nornemex.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CameraViewSupport implements Camera.PictureCallback {

    /**
     * Message codes sent by the handle_ methods and switched on in CameraHandler.handleMessage.
     */
    private static final int Camera_OPEN = 0;
    private static final int Camera_TAKEPIC = 1;
    private static final int Camera_BACKIMG = 2;
    private static final int Camera_CLOSE = 3;
    private static final int Camera_FOCUS = 4;
    
    private static Cocos2dxActivity mActivity = null;
    private static FrameLayout mLayout = null;
    private static CameraViewSupport mInstance = null;
    /**
     * Created by the constructor and null until getInstance first runs, so the handle_ methods
     * need getInstance to have been called.
     */
    static CameraHandler mCameraHandler = null;
    private static CameraSurfacePreview mCameraSurPreview = null;

    /**
     * Set by init to the MorphoImg folder under external storage; both the raw shot and the
     * cropped PNG live at savePath/photoName.
     */
    private static String savePath = "";
    private static String photoName = "";
    /**
     * Set by getOutputMediaFile when a shot arrives; backCameraImg does nothing while it is still
     * null.
     */
    private static Uri imgUri = null;
    /**
     * False after a new shot is written and true once saveImg has cropped it and notified native
     * code, so repeated saveImg calls do nothing until the next shot.
     */
    private static boolean isSave = false;
    public static final int PHOTORESOULT = 1;
    public static final int NONE = 0;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private static float scalesize = 1.0f;
    /**
     * Time of the last accepted focus request, used to keep focus calls at least 2000 ms apart.
     */
    private long lastFocusStamp = 0L;
    Calendar mCalendar;
    
    /**
     * Adds the preview to the layout, then brings the GL view back to the front so the game draws
     * over the camera. The black background covers the preview until openCamera makes it
     * transparent. Starting lastFocusStamp now means focus requests are ignored for the first 2000
     * ms.
     */
    public CameraViewSupport() {
        mCameraHandler = new CameraHandler(this);
        mCameraSurPreview = new CameraSurfacePreview(mActivity);
        mLayout.addView(mCameraSurPreview);
        mActivity.getGLSurfaceView().bringToFront();
        mCameraSurPreview.setBackgroundColor(Color.BLACK);
        mCalendar = Calendar.getInstance();
        lastFocusStamp = mCalendar.getTimeInMillis();
    }
    
    /**
     * Decodes the image at uri and crops a centered square whose side is 400/1280 of the longer
     * edge. For a 2560x1920 image, magnification is 1280/2560 = 0.5 and m is 800, so the crop is
     * 800x800 starting at (880, 560). Returns null if the stream can't be opened or decoding
     * yields nothing.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            InputStream in = mActivity.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }
        double magnification = 1280.0;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            magnification = magnification / bitmap.getWidth();
        }
        else {
            magnification = magnification / bitmap.getHeight();
        }
        Log.d("Morpho","magnification: "+magnification);
        double m = 400 / magnification;
        Log.d("Morpho","m: "+m);
        int i = (int) m;
        Log.d("Morpho","int m: "+i);
        bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - i / 2, bitmap.getHeight() / 2 - i / 2, i, i);
        return bitmap;
    }
    
    /**
     * Lazily creates the single instance on the first call; init must already have set mActivity
     * and mLayout.
     */
    public static CameraViewSupport getInstance() {
        if (mInstance == null) {
            mInstance = new CameraViewSupport();
        }


        return mInstance;
    }

    /**
     * The name never changes, so each shot overwrites the previous one. The file's Uri is also
     * recorded in imgUri for savebitmap.
     */
    private File getOutputMediaFile() {
        photoName = "image.png";
        File mediaStorageDir = new File(savePath + "/" + photoName);
        imgUri = Uri.fromFile(mediaStorageDir);
        return mediaStorageDir;
    }
    
    public static void handle_CameraAutoFocus() {
        Message msg = new Message();
        msg.what = Camera_FOCUS;
        mCameraHandler.sendMessage(msg);
    }

    public static void handle_backCameraImg() {
        Message msg = new Message();
        msg.what = Camera_BACKIMG;
        mCameraHandler.sendMessage(msg);
    }

    public static void handle_closeCamera() {
        Message msg = new Message();
        msg.what = Camera_CLOSE;
        mCameraHandler.sendMessage(msg);
    }

    public static void handle_openCamera() {
        Message msg = new Message();
        msg.what = Camera_OPEN;
        mCameraHandler.sendMessage(msg);
    }
    
    public static void handle_takeCameraPic() {
        Message msg = new Message();
        msg.what = Camera_TAKEPIC;
        mCameraHandler.sendMessage(msg);
    }
    
    static class CameraHandler extends Handler {

        WeakReference<CameraViewSupport> mReference;
        
        CameraHandler(CameraViewSupport cameraviewsupport) {
            mReference = new WeakReference<CameraViewSupport>(cameraviewsupport);
        }
        
        /**
         * Each case calls a method on the referenced instance. mInstance holds that instance
         * strongly, so get() is non-null while mInstance is set.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Camera_OPEN:
                mReference.get().openCamera();
                break;

            case Camera_TAKEPIC:
                mReference.get().takeCameraPic();
                break;

            case Camera_CLOSE:
                mReference.get().closeCamera();
                break;

            case Camera_BACKIMG:
                mReference.get().backCameraImg();
                break;
            
            // Falls through to default, which only breaks, so nothing else runs.
            case Camera_FOCUS:
                mReference.get().autoCameraFocus();

            default:
                break;
            }
        }
    }
    
    /**
     * Implemented in native code; receives the full path of the cropped PNG.
     */
    public static native void imgSaved(String savePath);
    
    /**
     * Must be called before getInstance. Creates the save folder, including any missing parents.
     */
    public static void init(Cocos2dxActivity activity, FrameLayout layout) {
        mActivity = activity;
        mLayout = layout;
        savePath = Environment.getExternalStorageDirectory() + "/MorphoImg";
        File dir = new File(savePath);
        if (dir.exists() == false) {
            dir.mkdirs();
        }
        
    }
    
    /**
     * Detaches and drops the preview. Afterwards open, close, take and focus calls do nothing,
     * since each checks for a null preview.
     */
    public static void removeCamera() {
        mLayout.removeView(mCameraSurPreview);
        mCameraSurPreview = null;
    }
    
    /**
     * Requests within 2000 ms of the last accepted one are dropped. For calls at 0, 1500 and 2100
     * ms after an accepted focus, only the one at 2100 runs.
     */
    public void autoCameraFocus() {
        if (mCameraSurPreview != null) {
            mCalendar = Calendar.getInstance();
            long currentStamp = mCalendar.getTimeInMillis();
            if (currentStamp - lastFocusStamp >= 2000) {
                mCameraSurPreview.focusCamera();//自动聚焦，每次自动聚焦之间最短间隔时间2秒
                lastFocusStamp = currentStamp;
            }
        }
    }
    
    public void backCameraImg() {
        if (imgUri != null) {
            saveImg();
        }
    }
    
    /**
     * Restores the black background that openCamera cleared, then has the preview release the
     * camera.
     */
    public void closeCamera() {
        if (mCameraSurPreview != null) {
            mCameraSurPreview.setBackgroundColor(Color.BLACK);
            mCameraSurPreview.closeCamera();
        }
    }

    /**
     * Receives the shot's bytes after takeCameraPic and writes them unchanged to
     * savePath/image.png. Only savebitmap later re-encodes them as PNG.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            Log.d("Morpho", "Error creating media file, check storage permissions: ");
            return;
        }

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            // Marks a fresh shot so the next saveImg crops it and reports it.
            isSave = false;
        } catch (FileNotFoundException e) {
            Log.d("Morpho", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("Morpho", "Error accessing file: " + e.getMessage());
        }
        // The camera stops its preview after taking a picture, so the preview is restarted here
        // even if writing failed.
        camera.startPreview();
    }
    
    /**
     * Clears the background to fully transparent so the live camera image shows through the
     * preview view.
     */
    public void openCamera() {
        if (mCameraSurPreview != null) {
            mCameraSurPreview.setBackgroundColor(Color.argb(0, 0, 0, 0));
            mCameraSurPreview.openCamera();
        }
    }
    
    
    
    /**
     * Native code is told only when the crop and write succeed. On failure isSave stays false, so
     * a later call retries.
     */
    public void saveImg() {
        if (isSave == false && savebitmap()) {
            Log.d("Morpho", "back: " + savePath + "/" + photoName);
            imgSaved(savePath + "/" + photoName);
            isSave = true;
        }
    }
    
    public boolean savebitmap() {
        // Reads from imgUri and writes back to the same path, replacing the shot with the cropped
        // PNG, and tells whether that worked. The quality argument has no effect for PNG.
        File pictureFile = new File(savePath + "/" + photoName);
        Bitmap img = decodeUriAsBitmap(imgUri);
        if (img == null) {
            return false;
        }
        Log.d("Morpho", "savebitmap: " + img.getWidth() + " and " + img.getHeight());
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            boolean written = img.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return written;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Passes this instance as the picture callback, so the result arrives in onPictureTaken.
     */
    public void takeCameraPic() {
        if (mCameraSurPreview != null) {
            mCameraSurPreview.takePicture(this);
        }
    }
}
