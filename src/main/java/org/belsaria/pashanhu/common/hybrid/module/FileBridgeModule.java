/*
 * Lets web script pick images, optionally shrink them, upload them and get back their URLs.
 * chooseImage reads count, source and thumbnail, then builds a picker; once photos are chosen, an
 * Rx chain on an IO thread compresses each file when asked, uploads it through FileRepository and
 * gathers all results into one list. That list reaches the request's callback on the main thread.
 * A progress dialog stays up from the start of processing until success or failure.
 */
package org.belsaria.pashanhu.common.hybrid.module;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.wq.photo.widget.PickConfig;

import id.zelory.compressor.Compressor;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.common.net.FileRepository;
import org.belsaria.pashanhu.hybrid.bridge.JsApi;
import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;

public class FileBridgeModule extends JsBridgeModule {
    @JsApi
    public void chooseImage(JSBridgeRequest request) {
        com.alibaba.fastjson.JSONObject param = request.getDataAsJson();
        // count defaults to one image; exactly one selects single-pick mode and any other value
        // selects multi-pick.
        int count = 1;
        if (param.containsKey("count")) {
            count = param.getInteger("count");
        }
        JSONArray source;
        if (param.containsKey("source")) {
            source = param.getJSONArray("source");
        } else {
            // Without a source key, both camera and album are listed.
            source = JSONArray.parseArray("[\"camera\", \"album\"]");
        }
        boolean isCompress = false;//是否压缩
        if (param.containsKey("thumbnail")) {
            isCompress = param.getBoolean("thumbnail");
        }

        // Without a callback the picker is never built and only a toast appears.
        if (request.getCallback() == null) {
            Toast.makeText(request.getContext(), "缺少 Callback 参数", Toast.LENGTH_SHORT).show();
        } else {
            // Copied into an effectively final local so the lambdas below can capture it.
            boolean finalIsCompress = isCompress;
            // Selection is capped at nine images, e.g. count 12 allows 9; the picker's own camera
            // tile is turned off.
            PickConfig.Builder builder = new PickConfig.Builder(request.getContext())
                    .maxPickSize(Math.min(count, 9))
                    .isneedcamera(false)
                    .spanCount(3);
            int pickMode = count == 1 ? PickConfig.MODE_SINGLE_PICK : PickConfig.MODE_MULTIP_PICK;
            builder.pickMode(pickMode)
                    .responseCallback(photos -> {
                        // A null or empty selection returns without a callback and without showing
                        // the dialog.
                        if (photos == null || photos.size() <= 0) return;
                        //选择图片之后回调
                        ProgressDialog dialog = new ProgressDialog(request.getContext());
                        dialog.setMessage("上传中...");
                        dialog.show();
                        // flatMap does not preserve order, so the URL list can come back in a
                        // different order than the photos were picked.
                        Flowable.fromIterable(photos)
                                .flatMap(picturePath -> {
                                    if (finalIsCompress) {
                                        File imgFile = new File(picturePath);
                                        // Compressed copies are capped at 1000 px wide with
                                        // quality 90 and named with an x_ prefix, e.g. a.jpg
                                        // becomes x_a.jpg.
                                        return new Compressor(Globals.getApplication())
                                                .setMaxWidth(1000)
                                                .setQuality(90)
                                                .compressToFileAsFlowable(imgFile, "x_" + imgFile.getName())
                                                .map(File::getAbsolutePath);
                                    } else {
                                        return Flowable.just(picturePath);
                                    }
                                })
                                .flatMap(filePath -> FileRepository.getInstance().uploadFile(filePath))
                                .toList()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(urls -> {
                                    dialog.dismiss();
                                    JSBridgeResponse response = new JSBridgeResponse(urls);
                                    request.getCallback().callback(response);
                                }, throwable -> {
                                    // Any failure, in compression or upload, yields an empty list
                                    // instead of an error code, so the page sees zero URLs.
                                    ArrayList<String> list = new ArrayList<>();
                                    request.getCallback().callback(new JSBridgeResponse(list));
                                    dialog.dismiss();
                                });
                    })
                    .build();

        }
    }


}
