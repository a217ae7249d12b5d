/*
 * Turns a picked image into a server-styled one and downloads the result into the resource
 * directory before the component moves on. handleBySelf checks that a server image service exists,
 * that the input bean names both a server style and a server path, and that the picked file
 * exists; if all hold, processImage runs on a pool thread, otherwise the component goes straight
 * to handleOrNext. processImage uploads the file, asks the server to make the image, polls its
 * state and downloads the result. It checks listener.isCanceled between these blocking steps, and
 * each failure is reported through listener.onError plus a statistics event.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.dralavo.commonutil.thread.TaskExecutor;
import com.dralavo.storage.downloader.DownloadResult;
import com.dralavo.storage.downloader.FileCallback;
import com.dralavo.storage.downloader.FileDownloader;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.serviceimage.ImageStateResult;
import com.yy.bi.videoeditor.serviceimage.ServerImageService;
import com.yy.bi.videoeditor.services.VeServices;

import java.io.File;

import tv.athena.klog.api.KLog;
import tv.athena.util.NetworkUtils;

public class InputServerImageHandler extends InputComponentHandler<InputImageComponent> {
  private static final String TAG = "InputServerImageHandler";

  /**
   * Application context, used only for the network availability check after a failed upload.
   */
  private Context context;
  private ServerImageService serverImageService;
  private String resDir;

  public InputServerImageHandler(@NonNull Context context,
      String resDir) {
    this.context = context.getApplicationContext();
    this.resDir = resDir;
    // May be null, in which case handleBySelf skips all server processing.
    this.serverImageService = VeServices.getInstance().getServerImageService();
  }

  @Override
  void handleBySelf(@NonNull InputImageComponent component,
      OnHandleListener listener) {
    if (serverImageService == null) {
      handleOrNext(component, listener);
      return;
    }

    final InputBean inputBean = component.getInputBean();
    if (needServerImage(inputBean)) {
      KLog.info(TAG, "handleBySelf() needServerImage.");
      Uri imageUri = component.getImageUri();
      File inputImageFile = imageUri == null ? null : new File(imageUri.getPath());

      if (inputImageFile != null && inputImageFile.exists() && serverImageService != null) {
        KLog.info(TAG, "handleBySelf() runInPoolThread.");
        // processImage blocks on network calls and sleeps, so it runs off the calling thread;
        // after this return, handleOrNext is reached only from the download success callback.
        TaskExecutor.execute(() -> {
          // The target file is serverPath resolved against resDir, so the downloaded image lands
          // at that resource path.
          File outputImageFile = new File(VideoEditOptions.getResAbsolutePath(resDir, inputBean.serverPath));
          processImage(inputImageFile, outputImageFile, component, listener);
        });
        return;
      } else {
        KLog.info(TAG, "handleBySelf() inputImageFile=" + inputImageFile);
        KLog.info(TAG, "handleBySelf() mService=" + serverImageService);
      }
    }

    KLog.info(TAG, "handleBySelf() no need server image.");
    handleOrNext(component, listener);
  }

  private boolean needServerImage(InputBean inputBean) {
    KLog.info(TAG, "serverStyle=" + inputBean.serverStyle + ", serverPath=" + inputBean.serverPath);
    // Both fields must be non-empty; a style with an empty path returns false and the component is
    // passed on untouched.
    return !TextUtils.isEmpty(inputBean.serverStyle) && !TextUtils.isEmpty(inputBean.serverPath);
  }

  private void processImage(File inputImageFile,
      File outputImageFile,
      @NonNull InputImageComponent component,
      OnHandleListener listener) {
    KLog.info(TAG, "process() uploadImage start.");

    String image = serverImageService.uploadImage(inputImageFile);
    // A cancel returns silently: neither onError nor handleOrNext is called.
    if (listener.isCanceled()) {
      KLog.info(TAG, "process() cancel after uploadImage");
      return;
    }

    // The upload must yield an http or https URL; anything else, null included, counts as a failed
    // upload.
    if (image == null || !URLUtil.isNetworkUrl(image)) {
      VeServices.getInstance().getStatisticsSrv().onEvent("ServerImageHandlerFailed",
          "上传图片失败");
      // Only the error message differs, depending on whether the device currently has a network.
      if (!NetworkUtils.isNetworkAvailable(context)) {
        KLog.info(TAG, "process() Upload image failed! Network is not available.");
        listener.onError(component,
            new VideoEditException("Upload image failed! Network is not available.", "Upload image failed."));
      } else {
        KLog.info(TAG, "process() Upload image failed! Network is available.");
        listener.onError(component,
            new VideoEditException("Upload image failed.", "Upload image failed!"));
      }
      return;
    }

    KLog.info(TAG, "process() makeImageByServer start." + image);
    String makeToken = serverImageService.makeImageByServer(image, component.getInputBean().serverStyle);
    if (listener.isCanceled()) {
      KLog.info(TAG, "process() cancel after makeImageByServer");
      return;
    }
    // A null token means the make request was not accepted, so there is nothing to poll.
    if (makeToken == null) {
      VeServices.getInstance().getStatisticsSrv().onEvent("ServerImageHandlerFailed",
          "获取token失败");
      KLog.info(TAG, "process() Failed to get image from server!");
      listener.onError(component,
          new VideoEditException("Failed to get image from server", "Failed to get image from server!"));
      return;
    }

    ImageStateResult.ImageMakeResult result = null;
    KLog.info(TAG, "process() queryServerImageState start.");
    long startTime = System.currentTimeMillis();
    // Cancellation is checked both before and after each query, since a query can block for a
    // while. With instant queries at 0, 3, 6 … 30 s, the 30 000 ms limit is reached after about
    // eleven queries.
    for (int count = 1; ; count++) {
      KLog.info(TAG, "process() queryServerImageState count=" + count);
      if (listener.isCanceled()) {
        KLog.info(TAG, "process() queryServerImageState is canceled");
        return;
      }
      result = serverImageService.queryServerImageState(makeToken);
      if (listener.isCanceled()) {
        KLog.info(TAG, "process() queryServerImageState is canceled");
        return;
      }
      // Poll every 3 seconds until the server reports a final state or 30 seconds have passed
      if (System.currentTimeMillis() - startTime >= 30000 || result != null && result.makeCode != 0) {
        break;
      }
      SystemClock.sleep(3000);
    }
    // A makeCode of 0 is what keeps the loop polling, so null or 0 here means no final state
    // arrived within the time limit.
    if (result == null || result.makeCode == 0) {
      VeServices.getInstance().getStatisticsSrv().onEvent("ServerImageHandlerFailed", "超时");
      KLog.info(TAG, "process() queryServerImageState timeout and abort");
      listener.onError(component,
          new VideoEditException("Get image from server timeout", "Get image from server timeout!"));
      return;
    }
    // Of the non-zero codes, only 1 is treated as success; the others are reported with the
    // service's message for that code.
    if (result.makeCode != 1) {
      VeServices.getInstance().getStatisticsSrv().onEvent("ServerImageHandlerFailed",
          "错误码" + result.makeCode);
      KLog.info(TAG, "process() queryServerImageState failed makeCode=" + result.makeCode);
      listener.onError(component,
          new VideoEditException("Get image from server failed." + serverImageService.getMsgByCode(result.makeCode) + "(" + result.makeCode + ")",
              "Get image from server failed(" + result.makeCode + ")"));
      return;
    }

    String downloadUrl = result.url;
    // A final state of 1 can still carry a missing or non-http URL, which is rejected here before
    // any download starts.
    if (!URLUtil.isNetworkUrl(downloadUrl)) {
      VeServices.getInstance().getStatisticsSrv().onEvent("ServerImageHandlerFailed",
          "url不正确");
      KLog.info(TAG, "process() queryServerImageState Get empty image url from server.");
      listener.onError(component, new VideoEditException("Get empty image url from server.",
          "Get empty image url from server."));
      return;
    }

    KLog.info(TAG, "process() result " + result);
    // The downloader is initialised with the component's app context right before each download.
    FileDownloader.init(component.getAppContext());
    // The make result is passed as the download tag, and both callbacks hand it back to
    // FileDownloader.cancel.
    FileDownloader.download(result, result.url, outputImageFile.getAbsolutePath(), new FileCallback<DownloadResult>() {
      @Override
      public void onSuccess(Object tag, DownloadResult result) {
        FileDownloader.cancel(tag);
        // When canceled, the downloaded file stays on disk but the listener is not told.
        if (listener.isCanceled()) {
          KLog.info(TAG, "process() download image success, but listener is canceled! ");
          return;
        }

        // Success is confirmed by the file actually being present at the output path, not by the
        // callback alone.
        if (outputImageFile.exists()) {
          KLog.info(TAG, "process() download image success.");
          handleOrNext(component, listener);
          VeServices.getInstance().getStatisticsSrv().onEvent("ServerImageHandlerSuccess");
        } else {
          KLog.info(TAG, "process() download image not exist.");
          listener.onError(component,
              new VideoEditException("Failed to download image from server", "Failed to download image from server"));
        }
      }

      @Override
      public void onFailure(Object tag, DownloadResult result) {
        FileDownloader.cancel(tag);
        // result.error may be null; the second statistics event below substitutes fixed text in
        // that case.
        KLog.info(TAG, "process() download image failed.", result.error);
        VeServices.getInstance().getStatisticsSrv().onEvent("ServerImageHandlerFailed",
            "下载图片失败");
        VeServices.getInstance().getStatisticsSrv().onEvent("ServerImageHandlerDownloadResult",
            result.error == null ? "未知错误" : result.error.getMessage());
        listener.onError(component,
            new VideoEditException("Failed to download image from server", "Failed to download image from server"));
      }
    });
  }
}
