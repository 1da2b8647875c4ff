/*
 * Drives the barcode path from end to end under Robolectric. The test grants camera permission,
 * registers a back camera, launches the main screen, taps the toolbar scanner, and builds the
 * scanner activity from the intent it started. It then draws UPC-A bars into an NV21 frame over
 * exactly the scanner's framing rect and feeds that frame to the view's preview callback. The
 * activity's result intent is passed back to main by hand, and main must then show the product
 * list. MainActivityStartTest and ProductDetailTest supply the launching, started-intent and
 * shown-fragment helpers.
 */
package com.welsavel.truereligion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.UPCAWriter;
import com.welsavel.testsupport.Idle;
import com.welsavel.testsupport.StubBackend;
import com.welsavel.truereligion.products.ProductBarcodeScannerActivity;
import com.welsavel.truereligion.products.collection.ProductCollectionFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.Callable;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** The toolbar's scanner reads a product's UPC from a camera preview frame and lists the product. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    /**
     * Runs once for the class, before any activity is built, so calls made during launch reach a
     * backend that is already listening.
     */
    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /**
     * Searches the view tree depth first and returns the first ZXingScannerView it meets, checking
     * the view itself before its children in order; it returns null when no view in the tree
     * matches.
     */
    static ZXingScannerView scanner(View view) {
        if (view instanceof ZXingScannerView) {
            return (ZXingScannerView) view;
        }
        // The instanceof check in the loop condition runs before the cast, so a view that is not a
        // group runs zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ZXingScannerView found = scanner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * An NV21 preview frame whose luminance holds the code's UPC-A bars across the part of the
     * frame the scanner reads (its framing rect; the scanner turns frames by 0 degrees here).
     */
    static byte[] frame(String code, int width, int height, Rect read) throws Exception {
        // Encodes a single row of bars exactly as wide as the read rect, so matrix column x -
        // read.left lands on frame column x. With height 1, every image row below repeats the same
        // bars.
        BitMatrix bars = new UPCAWriter().encode(code, BarcodeFormat.UPC_A, read.width(), 1);
        // NV21 stores width*height luminance bytes followed by half as many chroma bytes: 640x480
        // gives 307200 + 153600 = 460800. Only the luminance plane is filled; the chroma half
        // stays zero.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels outside the rect are white (255); inside it, a set matrix bit turns black
                // (0). For example, with read.left at 100, frame column 100 takes matrix column 0.
                boolean bar = x >= read.left && x < read.right && bars.get(x - read.left, 0);
                frame[y * width + x] = (byte) (bar ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void aScannedUpcReturnsToMainWhichListsItsProduct() throws Exception {
        // Grants the camera permission and registers a back-facing camera at id 0 before any
        // activity starts, so the scanner finds both when it is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MainActivity main = MainActivityStartTest.launch();

        // Robolectric only records the intent the scanner button starts, so the scanner activity
        // is built here from that recorded intent.
        main.findViewById(R.id.navScanner).performClick();
        Intent intent = ProductDetailTest.started(main, ProductBarcodeScannerActivity.class);
        final Activity activity = Robolectric.buildActivity(ProductBarcodeScannerActivity.class, intent).setup().get();
        final ZXingScannerView view = scanner(activity.getWindow().getDecorView());
        // Sets a 640x480 preview so that the sizes later passed to getFramingRectInPreview match
        // the frame built below.
        final Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        // Waits up to 10 s until the view reports a framing rect for a 640x480 preview, because
        // the frame's bars are drawn over that rect.
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getFramingRectInPreview(640, 480) != null;
            }
        }, 10000));

        // A rotation count of 0 keeps the frame upright, so bars drawn along x are also read along
        // x.
        assertEquals(0, view.getRotationCount());
        view.onPreviewFrame(frame("000000500104", 640, 480, view.getFramingRectInPreview(640, 480)), camera);
        // Waits for the activity to finish, which is the sign that the frame was decoded and the
        // result was set.
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        }, 10000));

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("000000500104", result.getStringExtra("barcodeContents"));
        assertEquals("UPC_A", result.getStringExtra("barcodeFormat"));
        // Robolectric does not route results between activities, so the result is handed to main
        // with the original request intent.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, result);
        assertTrue(MainActivityStartTest.shown(main) instanceof ProductCollectionFragment);
    }
}
