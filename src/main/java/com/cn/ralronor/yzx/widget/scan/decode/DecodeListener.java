/*
 * Receives decode outcomes: the ZXing result, source and bitmap on success, the source alone on
 * failure, plus result points.
 */
package com.cn.ralronor.yzx.widget.scan.decode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;

public interface DecodeListener extends ResultPointCallback {

	void onDecodeSuccess(Result rawResult, LuminanceSource source, Bitmap barcode);
	void onDecodeFailed(LuminanceSource source);

}
