/*
 * Sends one local file to a URL as a multipart form POST, either blocking and returning the
 * response or handing the result to an UploadCallback. Both paths share the static client and
 * create it with the default timeouts if none exists yet. Both reject a path that is missing or
 * not a regular file, and build the same single-part body before issuing the request.
 */
package com.dravelio.download2;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class FileUploader {
  public static final MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.get("application/octet-stream");
  /**
   * Shared by every upload; calling createClient again replaces it for all later uploads.
   */
  public static OkHttpClient client;

  public interface UploadCallback {
    void onSuccess(Response response);
    void onError(Exception e);
  }

  public static void createClient(int connectTimeOut,int readTimeOut,int writeTimeOut){
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.connectTimeout(connectTimeOut, TimeUnit.SECONDS);
    builder.readTimeout(readTimeOut, TimeUnit.SECONDS);
    builder.writeTimeout(writeTimeOut, TimeUnit.SECONDS);
    client = builder.build();
  }
  public static void createDefaultClient(){
    // Connect timeout 30 and read and write timeouts 120, passed to createClient in that order.
    createClient(30,120,120);
  }

  /**
   * 同步上传文件（阻塞调用）
   *
   * @param uploadUrl   上传的目标地址
   * @param filePath    要上传的文件路径
   * @param fileFieldName 表单中文件字段的名称
   * @return 服务器响应的数据
   * @throws FileNotFoundException 文件不存在
   * @throws IOException 请求失败
   */
  public static Response uploadFileSync(String uploadUrl, String filePath, String fileFieldName)
          throws IOException {
    if(client == null){
      createDefaultClient();
    }

    File file = new File(filePath);
    // A directory path fails this check just as a missing one does.
    if (!file.exists() || !file.isFile()) {
      throw new FileNotFoundException("文件不存在: " + filePath);
    }

    // 构建多部分请求
    MultipartBody requestBody = buildMultipartBody(file, fileFieldName);

    // 构建HTTP请求
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(uploadUrl);
    requestBuilder.method("POST", requestBody);
    Request request = requestBuilder.build();

    // 执行请求（同步）
    Response response = client.newCall(request).execute();
    // The response is handed back unclosed and whatever its status; closing and checking it are
    // left to the caller.
    return response;
  }

  /**
   * 异步上传文件（非阻塞）
   *
   * @param uploadUrl   上传的目标地址
   * @param filePath    要上传的文件路径
   * @param fileFieldName 表单中文件字段的名称
   * @param callback    上传结果回调
   */
  public static void uploadFileAsync(String uploadUrl, String filePath,
                                     String fileFieldName, UploadCallback callback) {
    if(client == null){
      createDefaultClient();
    }
    File file = new File(filePath);
    if (!file.exists() || !file.isFile()) {
      if (callback != null) {
        // Here a missing file is reported through the callback instead of being thrown, and with
        // no callback the call just returns.
        callback.onError(new FileNotFoundException("文件不存在: " + filePath));
      }
      return;
    }

    // 构建多部分请求
    MultipartBody requestBody = buildMultipartBody(file, fileFieldName);

    // 构建HTTP请求
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(uploadUrl);
    requestBuilder.method("POST", requestBody);
    Request request = requestBuilder.build();

    // 执行请求（异步）
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (callback != null) {
          callback.onError(e);
        }
      }

      @Override
      public void onResponse(Call call, Response response) {
        if (callback != null) {
          if (response.isSuccessful()) {
            callback.onSuccess(response);
          } else {
            // Unsuccessful responses become an IOException whose message includes the status
            // code.
            callback.onError(new IOException("上传失败，状态码: " + response.code()));
          }
        }
        // Closed after the callback returns, so onSuccess must read the body before returning; it
        // is closed even when no callback was given.
        response.close();
      }
    });
  }

  private static MultipartBody buildMultipartBody(File file, String fileFieldName) {
    // Each body gets a new random boundary string.
    String boundary = UUID.randomUUID().toString();

    RequestBody fileBody = RequestBody.create(file, MEDIA_TYPE_OCTET_STREAM);
    String fileName = file.getName();

    // form-data; name="..."; filename="..."
    return new MultipartBody.Builder(boundary)
            .setType(MultipartBody.FORM)
            .addFormDataPart(fileFieldName, fileName, fileBody)
            .build();
  }
}
