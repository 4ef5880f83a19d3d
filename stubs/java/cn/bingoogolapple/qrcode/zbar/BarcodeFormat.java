// Stand-in for BGA QRCode's zbar BarcodeFormat: the ZBar symbologies a ZBarView reads.
package cn.bingoogolapple.qrcode.zbar;

import net.sourceforge.zbar.Symbol;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Wraps ZBar symbology numbers in shared constants read back through getId; the private
 * constructor keeps these fifteen the only instances, all listed in an unmodifiable list.
 */
public class BarcodeFormat {
    public static final BarcodeFormat EAN8 = new BarcodeFormat(Symbol.EAN8);
    public static final BarcodeFormat UPCE = new BarcodeFormat(Symbol.UPCE);
    public static final BarcodeFormat ISBN10 = new BarcodeFormat(Symbol.ISBN10);
    public static final BarcodeFormat UPCA = new BarcodeFormat(Symbol.UPCA);
    public static final BarcodeFormat EAN13 = new BarcodeFormat(Symbol.EAN13);
    public static final BarcodeFormat ISBN13 = new BarcodeFormat(Symbol.ISBN13);
    public static final BarcodeFormat I25 = new BarcodeFormat(Symbol.I25);
    public static final BarcodeFormat DATABAR = new BarcodeFormat(Symbol.DATABAR);
    public static final BarcodeFormat DATABAR_EXP = new BarcodeFormat(Symbol.DATABAR_EXP);
    public static final BarcodeFormat CODABAR = new BarcodeFormat(Symbol.CODABAR);
    public static final BarcodeFormat CODE39 = new BarcodeFormat(Symbol.CODE39);
    public static final BarcodeFormat PDF417 = new BarcodeFormat(Symbol.PDF417);
    public static final BarcodeFormat QRCODE = new BarcodeFormat(Symbol.QRCODE);
    public static final BarcodeFormat CODE93 = new BarcodeFormat(Symbol.CODE93);
    public static final BarcodeFormat CODE128 = new BarcodeFormat(Symbol.CODE128);

    public static final List<BarcodeFormat> ALL_FORMAT_LIST = Collections.unmodifiableList(Arrays.asList(
            EAN8, UPCE, ISBN10, UPCA, EAN13, ISBN13, I25, DATABAR, DATABAR_EXP, CODABAR, CODE39, PDF417, QRCODE,
            CODE93, CODE128));

    private final int id;

    private BarcodeFormat(int id) {
        this.id = id;
    }

    /** The ZBar symbology number. */
    public int getId() {
        return id;
    }
}
