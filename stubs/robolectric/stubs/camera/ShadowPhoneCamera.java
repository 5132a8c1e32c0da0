// Stands in, under Robolectric, for the phone's camera (a device) behind android.hardware.Camera.
// Robolectric's camera answers only the three-argument takePicture; this one also answers the
// four-argument form the app calls: on the main thread, the shutter, then the JPEG of a plain picture
// made in memory at the picture size the app set in the camera's parameters.
package stubs.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {

    @RealObject
    private Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        Camera.Size size = camera.getParameters().getPictureSize();
        BufferedImage picture = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D canvas = picture.createGraphics();
        canvas.setColor(new Color(0x4A7FB5));
        canvas.fillRect(0, 0, size.width, size.height);
        canvas.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "jpg", bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(bytes.toByteArray(), camera);
            }
        });
    }
}
