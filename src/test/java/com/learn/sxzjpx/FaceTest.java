/*
 * Robolectric tests of face collection and matching, and of the quality levels that
 * QualityConfigManager reads. PictureCamera replaces the camera so that taking a picture hands the
 * static `picture` bytes straight to the JPEG callback, and `frontCamera` registers a front camera
 * before each test. The first test collects a face with type 0 and then matches with type 1, first
 * with the same bytes and then with different ones. A Played subscriber counts the play-course
 * events that a successful match posts. `picture` must be set before each tap, because the shadow
 * reads it only when the shutter fires.
 */
package com.learn.sxzjpx;

import android.content.Intent;
import android.hardware.Camera;

import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.face.manager.QualityConfigManager;
import com.learn.sxzjpx.face.model.QualityConfig;
import com.learn.sxzjpx.ui.activity.HomepageActivity;
import com.learn.sxzjpx.ui.activity.LoginActivity;
import com.learn.sxzjpx.ui.activity.face.FaceLivenessExpActivity;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.SharedPreUtil;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Face collection and match. The channel is not "app", so no screen starts it: the test starts
 * FaceLivenessExpActivity with the intent HomepageActivity/SetActivity (type 0) and the player (type 1) use.
 * Also QualityConfigManager's levels.
 */
@Config(shadows = FaceTest.PictureCamera.class)
public class FaceTest extends AppTestBase {

    /** The host's part: a front camera whose picture is the given data (Robolectric's own gives an empty one). */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Shared by every shadowed camera and read at the moment of each shot, so a test sets it
         * before `takePicture`; it stays null until the first assignment.
         */
        static byte[] picture;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Ignores the shutter and raw callbacks and calls only the JPEG one, synchronously and
            // with a null Camera argument.
            jpeg.onPictureTaken(picture, null);
        }
    }

    @Before
    public void frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera id 0 as front-facing; this runs before every test, so the face screen
        // always finds a front camera.
        ShadowCamera.addCameraInfo(0, info);
    }

    @Test
    public void collectThenMatchTheSameFaceAndRefuseAnother() {
        HomepageActivity home = login(startApp(LoginActivity.class), "learner", "123456");
        assertEquals(0, MyApplication.getUserFaceStatus());
        // The match below reuses these exact bytes, so the server sees the same face it stored.
        PictureCamera.picture = "face of learner".getBytes(StandardCharsets.UTF_8);
        FaceLivenessExpActivity collect = takePicture(home, 0);
        // A successful collection (type 0) finishes the screen, which is why the test waits on
        // `isFinishing` rather than on a toast.
        waitFor(collect::isFinishing);
        assertEquals("人脸采集成功", lastToast());
        assertEquals(1, MyApplication.getUserFaceStatus());

        // Registered before the match so that the play-course event posted on success is counted.
        Played played = new Played();
        Evs.reg(played);
        FaceLivenessExpActivity match = takePicture(home, 1);
        waitFor(match::isFinishing);
        assertEquals("人脸识别成功", lastToast());
        assertTrue(SharedPreUtil.instance().get("face_match", false));
        assertEquals(1, played.count);

        // Cleared so that the refused attempt can be seen not to set the flag again.
        SharedPreUtil.instance().put("face_match", false);
        PictureCamera.picture = "someone else".getBytes(StandardCharsets.UTF_8);
        FaceLivenessExpActivity other = takePicture(home, 1);
        // A failed comparison keeps the screen open, so the test waits for the failure toast
        // instead of for finishing.
        waitFor(() -> "人脸比对失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(other.isFinishing());
        // The button is enabled again after the failure, so the user can take another picture.
        assertTrue(other.findViewById(R.id.btn_take_picture).isEnabled());
        assertFalse(SharedPreUtil.instance().get("face_match", false));
        // The count stays at 1, so a refused match posts no play event.
        assertEquals(1, played.count);
    }

    @Test
    public void qualityFileGivesEachLevelsValues() {
        QualityConfigManager manager = QualityConfigManager.getInstance();
        // Each level's config is read right after it is loaded, because both loads go through the
        // same singleton.
        manager.readQualityFile(RuntimeEnvironment.getApplication(), 0);
        QualityConfig normal = manager.getConfig();
        manager.readQualityFile(RuntimeEnvironment.getApplication(), 1);
        QualityConfig loose = manager.getConfig();
        assertEquals("0.5 30.0 220.0 0.5 20.0 18.0 20.0", values(normal));
        assertEquals("0.8 20.0 240.0 0.8 30.0 30.0 30.0", values(loose));
    }

    /**
     * Joins blur, min and max illumination, chin occlusion, pitch, yaw and roll with spaces; float
     * values print as "0.5", "30.0" and so on.
     */
    private static String values(QualityConfig c) {
        return c.getBlur() + " " + c.getMinIllum() + " " + c.getMaxIllum() + " " + c.getChinOcclusion() + " "
                + c.getPitch() + " " + c.getYaw() + " " + c.getRoll();
    }

    /** Opens the face screen as the app does and taps "拍照". */
    private static FaceLivenessExpActivity takePicture(HomepageActivity home, int type) {
        // Cleared so that `lastToast` reports only what this attempt shows.
        ShadowToast.reset();
        // Built as the app builds it: home is the context and "type" selects collection (0) or
        // match (1).
        FaceLivenessExpActivity face = start(FaceLivenessExpActivity.class,
                new Intent(home, FaceLivenessExpActivity.class).putExtra("type", type));
        click(face.findViewById(R.id.btn_take_picture));
        return face;
    }

    /**
     * Public and static so the event bus can call `on`; `count` rises by one for each play-course
     * event delivered.
     */
    public static class Played {
        int count;

        @Subscribe
        public void on(IEventBus.EvsIsPlayCourse event) {
            count++;
        }
    }
}
