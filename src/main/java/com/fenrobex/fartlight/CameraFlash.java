/*
 * Switches the back camera's flash into torch mode by opening the camera, setting FLASH_MODE_TORCH
 * and starting the preview, and switches it off by setting FLASH_MODE_OFF, stopping the preview
 * and releasing the camera. The held Camera reference is the on/off state, so isOff is true
 * exactly when no camera is held. lightsOff needs a prior lightsOn, while checkAvailable opens and
 * releases a camera of its own and leaves that state alone.
 */
package com.fenrobex.fartlight;

import java.util.List;

import android.hardware.Camera;

/**
 * Drives the back camera's flash as a torch. The camera is held only while the light is on.
 */
public class CameraFlash {
    /**
     * Non-null only between lightsOn and lightsOff; isOff reads nothing else.
     */
    private Camera mCamera;

    /**
     * Returns only if the back camera can be opened and its flash has a torch mode; throws
     * otherwise.
     */
    public static void checkAvailable()
    {
        Camera camera = Camera.open();
        if (camera == null)
            throw new RuntimeException("No back-facing camera");

        // The finally releases the camera on both the normal return and the throw, so a failed
        // check never leaves it held.
        try
        {
            List<String> flashModes = camera.getParameters().getSupportedFlashModes();
            // A null list, meaning the camera reports no flash modes, is treated the same as
            // lacking torch.
            if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
                throw new RuntimeException("The camera's flash has no torch mode");
        }
        finally
        {
            camera.release();
        }
    }

    public boolean isOff()
    {
        return mCamera == null;
    }

    public void lightsOn()
    {
        mCamera = Camera.open();
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(parameters);
        mCamera.startPreview();
    }

    public void lightsOff()
    {
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
        mCamera.stopPreview();
        mCamera.release();
        // Clearing the field after release makes isOff true again and lets a later lightsOn open a
        // fresh camera.
        mCamera = null;
    }
}
