/*
 * Checks what starting the game leaves behind: the camera preview sits at index 0 of the GL view's
 * parent, beneath the GL view that is drawn over it, getContext returns the activity, and native
 * was told signNatif exactly once.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.nornemex.api.CameraSurfacePreview;
import com.nornemex.api.GameProcess;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startPutsThePreviewUnderTheGameViewAndSignsIn() {
        AppActivity activity = GameProcess.start();
        ViewGroup layout = (ViewGroup) activity.getGLSurfaceView().getParent();
        assertEquals(CameraSurfacePreview.class, layout.getChildAt(0).getClass());
        assertSame(activity.getGLSurfaceView(), layout.getChildAt(1));
        assertSame(activity, AppActivity.getContext());
        assertEquals(List.of("signNatif(org.cocos2dx.cpp.AppActivity)"), GameProcess.nativeCalls("signNatif"));
    }
}
