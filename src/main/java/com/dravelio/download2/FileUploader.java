/*
 * Sends one local file to a URL as a multipart form POST, either blocking and returning the
 * response or handing the result to an UploadCallback. Both paths share the static client and
 * create it with the default timeouts if none exists yet. Both reject a path that is missing or
 * not a regular file, and build the same single-part body before issuing the request.
 */
package com.dravelio.download2;

import d6.a0_2;
import d6.b0_2;
import d6.c0_2;
import d6.f0_2;
import d6.g0_2;
import d6.j0_2;
import d6.t_2;
import d6.y_2;
import d6.z;

import h6.j_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class FileUploader {
  public static final y_2 MEDIA_TYPE_OCTET_STREAM = s6.a_2.t("application/octet-stream");
  /**
   * Shared by every upload; calling createClient again replaces it for all later uploads.
   */
  public static c0_2 client;

  public interface UploadCallback {
    void onSuccess(j0_2 response);
    void onError(Exception e);
  }

  public static void createClient(int connectTimeOut,int readTimeOut,int writeTimeOut){
    b0_2 builder = new b0_2();
    builder.r = e6.b_2.b(connectTimeOut);
    builder.t = e6.b_2.b(readTimeOut);
    builder.s = e6.b_2.b(writeTimeOut);
    client = new c0_2(builder);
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
   */
  public static j0_2 uploadFileSync(String uploadUrl, String filePath, String fileFieldName)
          throws FileNotFoundException {
    if(client == null){
      createDefaultClient();
    }

    File file = new File(filePath);
    // A directory path fails this check just as a missing one does.
    if (!file.exists() || !file.isFile()) {
      throw new FileNotFoundException("文件不存在: " + filePath);
    }

    // 构建多部分请求
    a0_2 requestBody = buildMultipartBody(file, fileFieldName);

    // 构建HTTP请求
    d6.e0_2 requestBuilder = new d6.e0_2();
    requestBuilder.l(uploadUrl);
    requestBuilder.h("POST", requestBody);
    f0_2 request = requestBuilder.b();

    // 执行请求（同步）
    j0_2 response = new j_2(client, request).f();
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
    a0_2 requestBody = buildMultipartBody(file, fileFieldName);

    // 构建HTTP请求
    d6.e0_2 requestBuilder = new d6.e0_2();
    requestBuilder.l(uploadUrl);
    requestBuilder.h("POST", requestBody);
    f0_2 request = requestBuilder.b();

    // 执行请求（异步）
    new j_2(client, request).e(new d6.e_2() {
      @Override
      public void onFailure(d6.d_2 call, IOException e) {
        if (callback != null) {
          callback.onError(e);
        }
      }

      @Override
      public void onResponse(d6.d_2 call, j0_2 response) {
        if (callback != null) {
          if (response.c()) {
            callback.onSuccess(response);
          } else {
            // Responses for which c() is false become an IOException whose message includes
            // response.d.
            callback.onError(new IOException("上传失败，状态码: " + response.d));
          }
        }
        // Closed after the callback returns, so onSuccess must read the body before returning; it
        // is closed even when no callback was given.
        response.close();
      }
    });
  }

  private static a0_2 buildMultipartBody(File file, String fileFieldName) {
    // Each body gets a new random boundary string.
    String boundary = UUID.randomUUID().toString();
    q6.i_2 boundaryBytes = a3.a_2.l(boundary);

    ArrayList<z> parts = new ArrayList<>();
    y_2 formType = a0_2.f;
    if (!formType.b.equals("multipart")) {
      throw new IllegalArgumentException("multipart != " + formType);
    }

    g0_2 fileBody = new g0_2(MEDIA_TYPE_OCTET_STREAM, file);
    String fileName = file.getName();

    // form-data; name="..."; filename="..."
    StringBuilder disposition = new StringBuilder();
    disposition.append("form-data; name=");
    a.a_2.g(disposition, fileFieldName);
    // File.getName never returns null, so the filename part is always appended.
    if (fileName != null) {
      disposition.append("; filename=");
      a.a_2.g(disposition, fileName);
    }
    String dispositionValue = disposition.toString();

    // 校验头部名称中的字符
    ArrayList<String> headerValues = new ArrayList<>(20);
    String headerName = "Content-Disposition";
    // Every character of the header name must lie between '!' and '~' (0x21 to 0x7E); the constant
    // name passes, so as written this never throws.
    for (int index = 0; index < headerName.length(); index++) {
      char ch = headerName.charAt(index);
      if ('!' > ch || ch >= '\u007f') {
        throw new IllegalArgumentException(
                e6.b_2.h("Unexpected char %#04x at %d in header name: %s", (int) ch, index, headerName));
      }
    }
    // Name and value are added as a consecutive pair to the array passed to t_2.
    headerValues.add(headerName);
    headerValues.add(t5.e_2.l0(dispositionValue).toString());
    t_2 headers = new t_2(headerValues.toArray(new String[0]));
    if (headers.f("Content-Type") != null) {
      throw new IllegalArgumentException("Unexpected header: Content-Type");
    }
    if (headers.f("Content-Length") != null) {
      throw new IllegalArgumentException("Unexpected header: Content-Length");
    }
    parts.add(new z(headers, fileBody));

    // Only one part is ever added above, so this check never fires.
    if (parts.isEmpty()) {
      throw new IllegalStateException("Multipart body must have at least one part.");
    }
    return new a0_2(boundaryBytes, formType, e6.b_2.w(parts));
  }
}
