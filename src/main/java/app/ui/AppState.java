/*
 * Holds process-wide static state for a back-facing camera used as a torch and for an audio
 * playback thread and track, shared by every subclass instance. hasTorch and setTorch open the
 * camera lazily through openCamera and keep it open until releaseCamera is called, which switches
 * the flash off if torchOn is set before releasing. setAudioPlaying starts or replaces a
 * BackgroundTask thread when turned on, and tears down the thread reference and AudioTrack when
 * turned off; stopAudio does the same teardown but only while playing is set.
 */
package app.ui;

import android.app.Activity;
import android.hardware.Camera;
import android.media.AudioTrack;
import android.os.Handler;

import core.BackgroundTask;

import java.util.List;

@SuppressWarnings("deprecation")
public abstract class AppState extends Activity {

    public static Camera camera = null;
    public static boolean torchOn = false;
    public static final double[] waveSamples = new double[8000];
    public static final byte[] audioBuffer = new byte[16000];
    public static Thread audioThread;
    public static boolean playing;
    public static AudioTrack audioTrack;

    public static final Handler mainHandler = new Handler();

    /**
     * Returns true only when a camera can be opened and its parameters list FLASH_MODE_TORCH; any
     * exception while reading parameters gives false. Because opening is lazy, a call can leave
     * the camera held until releaseCamera.
     */
    public static boolean hasTorch() {

        if (camera == null) {
            openCamera();
        }

        // openCamera can fail or find no back-facing camera, leaving camera null.
        if(camera == null) {
            return false;
        }

        List<String> flashModes;
        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();
            if (parameters == null) {
                return false;
            }
            flashModes = parameters.getSupportedFlashModes();
            return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scans camera indexes in order and opens the first back-facing one; the inner null check
     * stops later back cameras from being opened once one succeeds, while a failed open leaves
     * camera null so the next back camera is tried. Example: index 0 front, 1 back, 2 back opens
     * index 1.
     */
    public static void openCamera(){
            if(camera == null) {
                int countCameras = Camera.getNumberOfCameras();
                for (int index = 0; index < countCameras; index++) {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(index, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        if (camera == null) {
                            try {
                                camera = Camera.open(index);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
    }

    /**
     * Flash is switched off only when torchOn records it as lit; parameter errors are swallowed so
     * release and the reset to null still run, letting openCamera reopen later.
     */
    public static void releaseCamera() {
        if(camera != null) {

            Camera.Parameters parameters;
            List<String> flashModes;
            try {
                parameters = camera.getParameters();
                if (parameters != null) {
                    flashModes = parameters.getSupportedFlashModes();
                    if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {

                        if (torchOn) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(parameters);
                            camera.stopPreview();
                        }
                    }
                }
            } catch (Exception e) {
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * Teardown runs only while playing is set, and playing itself is not changed here.
     */
    public static void stopAudio() {
        if (playing) {
            if (audioThread != null) {
                audioThread.isAlive();
                audioThread = null;
            }

            if (audioTrack != null) {
                // Queued audio is discarded by pause and flush before release frees the track, and
                // the field is nulled so later calls skip it.
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.release();
                audioTrack = null;
            }
        }
    }

    /**
     * Opens the camera lazily like hasTorch; torchOn becomes false when there is no camera, no
     * parameters or no flash mode list, but is left as it was when torch mode is unsupported or an
     * exception occurs.
     */
    public static void setTorch(boolean on) {

        if(camera == null) {
            openCamera();
        }

        if (camera == null) {
            torchOn = false;
            return;
        }

        List<String> flashModes;
        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();

            if (parameters == null) {
                torchOn = false;
                return;
            }
            flashModes = parameters.getSupportedFlashModes();

            if (flashModes == null) {
                torchOn = false;
                return;
            }

            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                if (!on) {
                    // Turning off stops the preview and turning on starts it, the same pairing
                    // releaseCamera uses.
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.stopPreview();
                    torchOn = false;
                } else {

                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    camera.startPreview();
                    torchOn = true;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turning off nulls the thread reference and releases the track; turning on starts a new
     * BackgroundTask thread only when there is none or the previous one is no longer alive, so
     * repeated calls do not start a second live thread.
     */
    public static void setAudioPlaying(boolean on) {
        if (!on) {
            if (AppState.audioThread != null) {
                AppState.audioThread.isAlive();
                AppState.audioThread = null;
            }
            if (AppState.audioTrack != null) {
                AppState.audioTrack.pause();
                AppState.audioTrack.flush();
                AppState.audioTrack.release();
                AppState.audioTrack = null;
            }
            playing = false;
        } else {
            if (AppState.audioThread == null) {
                AppState.audioThread = new Thread(new BackgroundTask(3));
                AppState.audioThread.start();
            } else if (!AppState.audioThread.isAlive()) {
                AppState.audioThread = new Thread(new BackgroundTask(3));
                AppState.audioThread.start();
            }
            playing = true;
        }
    }
}
