/*
 * Flow goes from getPic, through the host's forwarded onActivityResult, to upload on an OkHttp
 * call. The only state kept is the activity, the upload url and dir, and dir names both the query
 * parameter and the uploaded file.
 */
package com.evsatro.pic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.evsatro.helperinfo.MessageEvent;
import com.evsatro.runfast.ShangHuInfoActivity;
import com.evsatro.util.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择图片（拍照或相册）并上传到 kindeditor 的上传接口；返回的地址放入 ShangHuInfoActivity.tuPianUrlString，
 * 图片以 EventBus 的 MessageEvent("setShangHuInfoImage") 交给页面显示。
 * 结果由页面的 onActivityResult 转给这里。
 */
public class ChoosePic {
    /**
     * These request codes tell camera results from gallery results; any other code that arrives
     * with RESULT_OK and data leaves the bitmap null and shows the read-failure toast.
     */
    private static final int CAMERA = 2001;
    private static final int GALLERY = 2002;

    private Activity mActivity;
    private String uploadUrl;
    private String dir;

    // isCrop（裁剪）：唯一的调用方传 false，不裁剪
    public ChoosePic(Activity activity, String uploadUrl, String dir, boolean isCrop) {
        this.mActivity = activity;
        this.uploadUrl = uploadUrl;
        this.dir = dir;
    }

    public void getPic() {
        new AlertDialog.Builder(mActivity).setTitle("选择图片")
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index in the items array: 0 is camera and 1 is gallery.
                        if (which == 0) {
                            mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
                        } else {
                            mActivity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
                        }
                    }
                }).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a missing result intent ends here with no toast.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == CAMERA && data.getExtras() != null) {
            bitmap = (Bitmap) data.getExtras().get("data");// 相机返回的缩略图
        } else if (requestCode == GALLERY && data.getData() != null) {
            try {
                InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
                // decodeStream returns null for data it cannot decode, which leads to the toast
                // below.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            CommonUtils.toast("无法读取图片");
        } else {
            upload(bitmap);
        }
    }

    // kindeditor 上传：文件字段 imgFile，目录 dir；回复 {"error":0,"url":"…"} 或 {"error":1,"message":"…"}
    private void upload(final Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect, and a full gallery image can make a
        // large body.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("imgFile", dir + ".png", RequestBody.create(MediaType.parse("image/png"), out.toByteArray()))
                .build();
        // dir is appended to the query without URL encoding.
        Request request = new Request.Builder().url(uploadUrl + "?dir=" + dir)
                .headers(Headers.of(CommonUtils.getHeader())).post(body).build();
        // enqueue runs these callbacks on an OkHttp worker thread, not the main thread, so the
        // toasts and the EventBus post start there.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CommonUtils.toast("图片上传失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // string() reads and closes the body; a non-2xx reply with a JSON body is
                    // parsed the same way.
                    JSONObject result = new JSONObject(response.body().string());
                    // A missing error field defaults to 1, so only an explicit 0 counts as
                    // success.
                    if (result.optInt("error", 1) == 0) {
                        // getString throws if url is missing, which shows the failure toast.
                        ShangHuInfoActivity.tuPianUrlString = result.getString("url");
                        // The posted bitmap is the one chosen before upload, so the page can show
                        // it without downloading the url.
                        EventBus.getDefault().post(new MessageEvent("setShangHuInfoImage",
                                ShangHuInfoActivity.tuPianUrlString, bitmap));
                    } else {
                        CommonUtils.toast(result.optString("message", "图片上传失败"));
                    }
                } catch (JSONException e) {
                    CommonUtils.toast("图片上传失败");
                }
            }
        });
    }
}
