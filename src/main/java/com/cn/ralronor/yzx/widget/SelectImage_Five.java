/*
 * A single shared dialog that lets the user either take a photo or pick images from a gallery,
 * starting the chosen activity for a result with request code CAMERA or PHOTOS. The context given
 * to show must be an Activity, because both paths cast it. For the camera path, the target file
 * path is kept in pathStr, so the caller can read it through getPathStr when the result comes
 * back. For the gallery path, the number of images allowed depends on the size of imgListObject,
 * which the caller sets beforehand.
 */
package com.cn.ralronor.yzx.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.utils.PhotoUtils;
import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.tangxiaolv.telegramgallery.GalleryConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectImage_Five {
    private String path = Environment.getExternalStorageDirectory() + "/yds/";
    private MyDialog.Builder builder;
    private View view;
    private TextView tvCamera, tvPhoto;
    private ImageView ivCancel1;
    /**
     * Captured photos go in the "camera" folder under path on external storage.
     */
    private String cameraPath = path + "camera/";

    /**
     * The receiving Activity uses these request codes to tell camera results from gallery results.
     */
    private final int CAMERA = 1, PHOTOS = 2;
    private String pathStr, fileName;
    private List<JSONObject> imgListObject = new ArrayList<>();

    public String getPathStr() {
        return pathStr;
    }

    /**
     * An eager singleton, so pathStr and imgListObject persist across every show.
     */
    private static SelectImage_Five ourInstance = new SelectImage_Five();

    public static SelectImage_Five getInstance() {
        return ourInstance;
    }

    private SelectImage_Five() {
    }

    /**
     * The caller's list reference is stored, not a copy, so later changes to that list affect the
     * next gallery limit.
     */
    public void setImgListObject(List<JSONObject> imgListObject) {
        this.imgListObject = imgListObject;
    }

    public void show(final Context context) {
        builder = new MyDialog.Builder(context, R.layout.d_head);
        builder.create().show();
        view = builder.dialogView();
        tvCamera = (TextView) view.findViewById(R.id.tvCamera);
        tvPhoto = (TextView) view.findViewById(R.id.tvPhoto);
        ivCancel1 = (ImageView) view.findViewById(R.id.ivCancel);
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss1();
                File pathFile = new File(cameraPath);
                if (!pathFile.exists()) {
                    // Missing parent folders are created so the camera app can write the file.
                    pathFile.mkdirs();
                }
                fileName = System.currentTimeMillis() + ".jpg";
                // A timestamp of 123 gives cameraPath + "yds123.jpg". The path is stored before
                // launch so it is already set when the result returns.
                pathStr = cameraPath + "yds" + fileName;
                File fileUri = new File(pathStr);
                Uri imageUri = Uri.fromFile(fileUri);
                if (Build.VERSION.SDK_INT >= 24) {
                    imageUri = FileProvider.getUriForFile(context, "com.cn.ralronor.yzx.FileProvider", fileUri);
                }
                PhotoUtils.takePicture((Activity) context, imageUri, CAMERA);
            }
        });
        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss1();
                ToSelectPhoto(context);
            }
        });
        ivCancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss1();
            }
        });
    }

    private void ToSelectPhoto(Context context) {
        Activity act = (Activity) context;
        // The limit is 11 minus the images already held, so with 3 in imgListObject up to 8 more
        // can be picked.
        GalleryConfig config2 = new GalleryConfig.Build()
                .limitPickPhoto(11 - imgListObject.size())
                .singlePhoto(false)
                .hintOfPick("最多可以选择10张图片")
                .filterMimeTypes(new String[]{})
                .build();
        GalleryActivity.openActivity(act, PHOTOS, config2);
    }
}
