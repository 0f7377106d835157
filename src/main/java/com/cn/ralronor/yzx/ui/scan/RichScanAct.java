/*
 * Lets the user pick an image through ACTION_GET_CONTENT, turns it into a bitmap, and scans it for
 * a barcode with zxing's MultiFormatReader. Decoding runs synchronously inside onActivityResult.
 * The result goes to this activity's own DecodeListener methods, which either open another screen
 * and finish, or show a toast.
 */
package com.cn.ralronor.yzx.ui.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.actsign.ActivitySignAct;
import com.cn.ralronor.yzx.ui.one.v5.AdvertisingAct;
import com.cn.ralronor.yzx.widget.scan.decode.DecodeListener;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫: reads a QR code with zxing from a picture the user picks (there is no camera preview).
 * An event code ({"id":..}) opens the event check-in (ActivitySignAct), a web address opens
 * the page; other text is shown.
 */
public class RichScanAct extends QTBaseActivity implements DecodeListener {

    /**
     * Request code matched in onActivityResult to recognise the picker's answer.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    public int bindLayout() {
        return R.layout.a_rich_scan;
    }

    @Override
    public void initView() {
        setTitle("扫一扫", "", true);
        aq.id(R.id.btnAlbum).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no content Uri, is ignored without a message.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            InputStream in = null;
            try {
                in = getContentResolver().openInputStream(data.getData());
                // If the stream cannot be turned into a bitmap, decode throws on the null bitmap
                // and the same read-failure toast is shown.
                decode(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                showToast("图片读取失败");
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /** Decodes bitmap and reports to this DecodeListener. */
    public void decode(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies every pixel as a packed ARGB int with row stride w, which RGBLuminanceSource
        // turns into luminance; a 1000 by 800 picture gives an array of 800000 ints.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Registers this activity to receive possible result points, which arrive at the empty
        // foundPossibleResultPoint.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, this);
        try {
            // A code that cannot be found or read makes decode throw, and any such exception is
            // reported through onDecodeFailed rather than passed on.
            onDecodeSuccess(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints), source, bitmap);
        } catch (Exception e) {
            onDecodeFailed(source);
        }
    }

    @Override
    public void onDecodeSuccess(Result rawResult, LuminanceSource source, Bitmap barcode) {
        String text = rawResult.getText();
        Bundle data = new Bundle();
        // Web addresses are tested first, so a URL that also contains "id" still opens
        // AdvertisingAct with type 1 and the URL as id.
        if (text.startsWith("http://") || text.startsWith("https://")) {
            data.putInt("type", 1);
            data.putString("id", text);
            BaseStartActivity(AdvertisingAct.class, data);
        } else if (text.startsWith("{") && text.contains("\"id\"")) {
            data.putString("data", text);
            BaseStartActivity(ActivitySignAct.class, data);
        } else {
            // Unrecognised text is only shown, and the return keeps the scanner open for another
            // try.
            showToast(text);
            return;
        }
        finish();
    }

    @Override
    public void onDecodeFailed(LuminanceSource source) {
        showToast("未识别到二维码");
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
    }
}
