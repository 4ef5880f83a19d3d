// Stand-in for ZBar's ImageScanner: hands the decoding on to ZXing, looking in the image's crop (kept inside the
// frame) for the enabled symbologies (all until configured).
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageScanner {
    private static final Map<Integer, BarcodeFormat> FORMATS = new LinkedHashMap<>();

    static {
        FORMATS.put(Symbol.EAN8, BarcodeFormat.EAN_8);
        FORMATS.put(Symbol.UPCE, BarcodeFormat.UPC_E);
        FORMATS.put(Symbol.UPCA, BarcodeFormat.UPC_A);
        FORMATS.put(Symbol.EAN13, BarcodeFormat.EAN_13);
        FORMATS.put(Symbol.ISBN10, BarcodeFormat.EAN_13);
        FORMATS.put(Symbol.ISBN13, BarcodeFormat.EAN_13);
        FORMATS.put(Symbol.I25, BarcodeFormat.ITF);
        FORMATS.put(Symbol.DATABAR, BarcodeFormat.RSS_14);
        FORMATS.put(Symbol.DATABAR_EXP, BarcodeFormat.RSS_EXPANDED);
        FORMATS.put(Symbol.CODABAR, BarcodeFormat.CODABAR);
        FORMATS.put(Symbol.CODE39, BarcodeFormat.CODE_39);
        FORMATS.put(Symbol.PDF417, BarcodeFormat.PDF_417);
        FORMATS.put(Symbol.QRCODE, BarcodeFormat.QR_CODE);
        FORMATS.put(Symbol.CODE93, BarcodeFormat.CODE_93);
        FORMATS.put(Symbol.CODE128, BarcodeFormat.CODE_128);
    }

    private final Set<Integer> enabled = new HashSet<>(FORMATS.keySet());
    private List<Symbol> results = Collections.emptyList();

    /** Symbology 0 stands for all of them. */
    public void setConfig(int symbology, int config, int value) {
        if (config != Config.ENABLE) {
            return;
        }
        Set<Integer> which = symbology == Symbol.NONE ? FORMATS.keySet() : Collections.singleton(symbology);
        if (value != 0) {
            enabled.addAll(which);
        } else {
            enabled.removeAll(which);
        }
    }

    /** The number of barcodes found (0 or 1). */
    public int scanImage(Image image) {
        // Unlike ZBar's native scanner, which can report several symbols from one frame, ZXing
        // decodes a single barcode here. Any ReaderException, including "nothing found", leaves
        // the results empty.
        results = new ArrayList<>();
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        for (Integer symbology : enabled) {
            if (FORMATS.containsKey(symbology)) {
                formats.add(FORMATS.get(symbology));
            }
        }
        if (image.data == null || formats.isEmpty()) {
            return 0;
        }
        int left = Math.max(0, image.cropX);
        int top = Math.max(0, image.cropY);
        int width = Math.min(image.width - left, image.cropWidth);
        int height = Math.min(image.height - top, image.cropHeight);
        if (width <= 0 || height <= 0) {
            return 0;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                    left, top, width, height, false);
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            results.add(new Symbol(symbology(result.getBarcodeFormat()), result.getText()));
        } catch (ReaderException e) {
            return 0;
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return new SymbolSet(results);
    }

    /**
     * Several symbologies share EAN_13 in the table, so an EAN-13 result is reported as EAN13 if
     * that is enabled, else ISBN10, else ISBN13, in the table's insertion order. ZBar itself
     * chooses an ISBN type from the barcode's leading digits.
     */
    private int symbology(BarcodeFormat format) {
        for (Map.Entry<Integer, BarcodeFormat> entry : FORMATS.entrySet()) {
            if (entry.getValue() == format && enabled.contains(entry.getKey())) {
                return entry.getKey();
            }
        }
        return Symbol.NONE;
    }
}
