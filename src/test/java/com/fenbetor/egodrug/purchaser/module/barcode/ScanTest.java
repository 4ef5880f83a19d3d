/*
 * Drives the scanner end to end without a real camera. Each test opens ScanActivity from the home
 * screen and hands ScanView a synthetic NV21 frame with a ZXing-drawn code centred on white. It
 * then asserts what the scanner does with the result: it starts ShopDetailActivity for a shop QR
 * code, or MedicineSearchActivity with the name the backend returns for a medicine code. For an
 * unknown code it shows a toast and stays open. The backend stub is started once for the class.
 */
package com.fenbetor.egodrug.purchaser.module.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.search.MedicineSearchActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import testsupport.Backend;
import testsupport.Robo;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * The frame buffer in frame() and the preview size set on the camera in scan() both use this
     * 640 by 480 size, so ScanView reads the bytes with the same geometry they were written in.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    /** Opens the scanner from the home tab and shows its camera a frame with the code on it. */
    private static ScanActivity scan(MainActivity main, String code, BarcodeFormat format) throws Exception {
        // The top-right button on the home screen opens the scanner; Screens.follow then builds
        // the activity from the intent that main started.
        main.findViewById(R.id.top_right_two_btn_sm).performClick();
        ScanActivity scanner = Screens.follow(main, ScanActivity.class);
        // The preview size is set on the camera that is passed with the frame, so onPreviewFrame
        // can size the bytes as 640 by 480.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);
        ((ScanView) scanner.findViewById(R.id.v_zbar)).onPreviewFrame(frame(code, format), camera);
        return scanner;
    }

    /** A greyscale (NV21) camera frame: white, with the code drawn black in its middle. */
    private static byte[] frame(String code, BarcodeFormat format) throws Exception {
        // QR codes are drawn 300 by 300 and linear codes 480 by 160. Both fit inside the 640 by
        // 480 frame with a white margin all round.
        boolean square = format == BarcodeFormat.QR_CODE;
        BitMatrix matrix = new MultiFormatWriter().encode(code, format, square ? 300 : 480, square ? 300 : 160);
        // NV21 puts a full-resolution luma plane first, followed by chroma at half that size: 640
        // × 480 × 3 / 2 = 460800 bytes. Filling everything with 0xFF makes the whole frame white.
        byte[] data = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(data, (byte) 0xFF);
        // Centres the code. A linear code gets left = (640 − 480) / 2 = 80 and top = (480 − 160) /
        // 2 = 160; a QR code gets left = 170 and top = 90.
        int left = (WIDTH - matrix.getWidth()) / 2, top = (HEIGHT - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // Only the luma plane is written, at row times WIDTH plus column, so each set
                    // module becomes a black pixel.
                    data[(top + y) * WIDTH + left + x] = 0;
                }
            }
        }
        return data;
    }

    @Test
    public void aShopsQrCodeOpensTheShop() throws Exception {
        MainActivity main = Screens.start();
        // After the scanner finishes, the shop screen is started with shopInfo 2002, the digits
        // after the text prefix of the scanned code.
        final ScanActivity scanner = scan(main, "HYD_SHOP_COLLECT2002", BarcodeFormat.QR_CODE);
        Robo.waitFor(scanner::isFinishing);
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(2002L, shop.getLongExtra("shopInfo", 0));
    }

    @Test
    public void medicineCodesOfBothKindsSearchTheirMedicineAndAnUnknownCodeSaysSo() throws Exception {
        MainActivity main = Screens.start();
        // An EAN-13 product barcode resolves through the backend to a medicine name, which the
        // search screen receives as autoSearchName.
        final ScanActivity byBarCode = scan(main, "6903456789014", BarcodeFormat.EAN_13);
        Robo.waitFor(byBarCode::isFinishing);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(MedicineSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("感冒灵颗粒", search.getStringExtra("autoSearchName"));

        // A 20-digit drug supervision code is looked up on the barcode page.
        final ScanActivity bySupervisionCode = scan(main, "81000070000000012345", BarcodeFormat.CODE_128);
        Robo.waitFor(bySupervisionCode::isFinishing);
        assertEquals("蒙脱石散", shadowOf(main).getNextStartedActivity().getStringExtra("autoSearchName"));

        // For a code the backend has no medicine for, the scanner shows a toast, stays open, and
        // starts nothing, so the user can scan again.
        final ScanActivity unknown = scan(main, "6900000000007", BarcodeFormat.EAN_13);
        Robo.waitFor(() -> "未找到该条码对应的药品".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
    }
}
