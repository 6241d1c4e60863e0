package com.bradelin.hdwificambrazil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradelin.hdwificambrazil.main.MainActivity;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.welteren.gcd10000.core.global.DevicesManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.camera.Camera;

/**
 * Starts the app as a user does, with the camera stand-in running and a device saved for it:
 * the launcher, "local", the device list once the device is online. Prints the texts on screen
 * and writes target/start-screen.png. Not in the test run; run it with
 * {@code mvn -B test -Dtest=StartScreen}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    /**
     * Prints every visible TextView with text, depth first, in child order.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        // StartJobTest's counter starts its DIDs at VIEW-001001-START, so this fixed DID never
        // matches one of them.
        String did = "VIEW-000001-START";
        Camera camera = StartJobTest.camera(did);
        try {
            MainActivity main = StartJobTest.startLocal("[" + StartJobTest.saved(did, "secret") + "]");
            StartJobTest.waitFor(() -> DeviceCache.Instance().getDeviceItem(did).getState() == 2);
            View screen = StartJobTest.layOut(main);
            System.out.println("On screen:");
            print(screen);
            // The bitmap has the laid-out screen's size at 4 bytes a pixel, e.g. 320×470 takes
            // 601,600 bytes.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // Drawing real pixels needs the NATIVE graphics mode set on the class.
            screen.draw(new Canvas(picture));
            // The path is relative to the working directory, and target/ must already exist, or
            // FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/start-screen.png");
        } finally {
            DevicesManage.getInstance().disconnectDevice(did);
            camera.close();
        }
    }
}
