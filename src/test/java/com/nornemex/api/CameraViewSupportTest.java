/*
 * Robolectric tests of CameraViewSupport, driven through its static handle_ entry points, with a
 * fresh game started before each test. The private preview view and its Camera are read by
 * reflection so the tests can check the preview state, the background colour, autofocus, the saved
 * shot and its crop.
 */
package com.nornemex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraViewSupportTest {

    private CameraSurfacePreview preview;

    @Before
    public void startGame() {
        GameProcess.start();
        // Read only after start, once the activity has been created and the preview placed in its
        // layout.
        preview = ReflectionHelpers.getStaticField(CameraViewSupport.class, "mCameraSurPreview");
    }

    private Camera camera() {
        return ReflectionHelpers.getField(preview, "mCamera");
    }

    private int background() {
        return ((ColorDrawable) preview.getBackground()).getColor();
    }

    private static void runMainLooper() {
        // Runs every message queued on the main looper, which is where the handle_ calls do their
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openStartsThePreviewOnAClearBackgroundAndCloseReleasesIt() {
        CameraViewSupport.handle_openCamera();
        runMainLooper();
        ShadowCamera camera = shadowOf(camera());
        assertTrue(camera.isPreviewing());
        assertSame(preview.getHolder(), camera.getPreviewDisplay());
        assertEquals(Color.TRANSPARENT, background());

        CameraViewSupport.handle_closeCamera();
        runMainLooper();
        assertTrue(camera.isReleased());
        assertEquals(Color.BLACK, background());
    }

    @Test
    public void focusIsHonouredOnlyTwoSecondsAfterConstruction() throws InterruptedException {
        CameraViewSupport.handle_openCamera();
        CameraViewSupport.handle_CameraAutoFocus();
        runMainLooper();
        // Both messages ran within two seconds of the instance being built in start, so the focus
        // request was dropped.
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());

        // The stamp is wall-clock time (Calendar), which Robolectric's clock does not move.
        Thread.sleep(2000);
        CameraViewSupport.handle_CameraAutoFocus();
        runMainLooper();
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
    }

    @Test
    public void takeWritesTheShotAndRestartsThePreview() {
        CameraViewSupport.handle_openCamera();
        CameraViewSupport.handle_takeCameraPic();
        runMainLooper();
        // The shot goes to MorphoImg/image.png under external storage, and the preview is running
        // again afterwards.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MorphoImg/image.png").exists());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void backCropsTheShotToItsCentreSquareAndTellsNativeOnce() {
        // A black 2560x1920 shot whose white centre square, 800 px from (880, 560), is the crop.
        Bitmap shot = Bitmap.createBitmap(2560, 1920, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLACK);
        int[] white = new int[800 * 800];
        Arrays.fill(white, Color.WHITE);
        // setPixels writes the 800x800 block with stride 800 at x 880, y 560, which centres it:
        // (2560 - 800) / 2 = 880 and (1920 - 800) / 2 = 560.
        shot.setPixels(white, 0, 800, 880, 560, 800, 800);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        CameraViewSupport.handle_openCamera();
        runMainLooper();
        // Hands the JPEG straight to the picture callback, so the content of the shot is known
        // rather than whatever the shadow camera would give.
        CameraViewSupport.getInstance().onPictureTaken(jpeg.toByteArray(), camera());

        CameraViewSupport.handle_backCameraImg();
        // Called twice on purpose: the assertion below expects only one imgSaved report.
        CameraViewSupport.handle_backCameraImg();
        runMainLooper();
        String path = Environment.getExternalStorageDirectory() + "/MorphoImg/image.png";
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(800, saved.getWidth());
        assertEquals(800, saved.getHeight());
        // Pixels near opposite corners must be white, which shows the saved 800x800 image is the
        // centre block; the margin and the threshold allow for JPEG blur.
        assertTrue(Color.red(saved.getPixel(2, 2)) > 200);
        assertTrue(Color.red(saved.getPixel(797, 797)) > 200);
        assertEquals(List.of("imgSaved(" + path + ")"), GameProcess.nativeCalls("imgSaved"));
    }

    @Test
    public void backOfAMissingShotTellsNativeNothing() {
        CameraViewSupport.handle_openCamera();
        CameraViewSupport.handle_takeCameraPic();
        runMainLooper();
        // Deleting also confirms that the take wrote the file, so the later back call finds no
        // shot.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MorphoImg/image.png").delete());

        CameraViewSupport.handle_backCameraImg();
        runMainLooper();
        assertEquals(List.of(), GameProcess.nativeCalls("imgSaved"));
    }

    @Test
    public void removeTakesThePreviewAwayAndStopsTheCamerasWork() {
        CameraViewSupport.removeCamera();
        CameraViewSupport.handle_openCamera();
        CameraViewSupport.handle_takeCameraPic();
        runMainLooper();
        // After removeCamera the preview has no parent, and the later open never took a camera.
        assertNull(preview.getParent());
        assertNull(camera());
    }
}
