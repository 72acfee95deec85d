/*
 * Stand-in for the camera device, which these machines do not have: CameraView opens no camera
 * under Robolectric. It hands a real JPEG, taken at the camera's current location, to the
 * listeners registered on a CameraView, as CameraView's engine does once a picture is taken, and
 * tells them where focusing starts.
 */
package com.otaliastudios.cameraview;

import android.graphics.PointF;

import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.size.Size;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CameraDeviceStandIn {

    /**
     * A JPEG of the given size.
     */
    public static byte[] jpeg(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setPaint(new GradientPaint(0, 0, Color.BLUE, width, height, Color.ORANGE));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Takes a picture of the given size: the shutter, then the picture, go to the listeners.
     */
    public static void takePicture(CameraView camera, byte[] data, int width, int height) {
        PictureResult.Stub stub = new PictureResult.Stub();
        stub.isSnapshot = false;
        stub.location = camera.getLocation();
        stub.rotation = 0;
        stub.size = new Size(width, height);
        stub.facing = camera.getFacing();
        stub.data = data;
        stub.format = PictureFormat.JPEG;
        camera.mCameraCallbacks.dispatchOnPictureShutter(true);
        camera.mCameraCallbacks.dispatchOnPictureTaken(stub);
    }

    /**
     * Starts focusing at a point of the preview, as the device does on a tap.
     */
    public static void focus(CameraView camera, float x, float y) {
        camera.mCameraCallbacks.dispatchOnFocusStart(Gesture.TAP, new PointF(x, y));
    }
}
