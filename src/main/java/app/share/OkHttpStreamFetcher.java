/*
 * Glide DataFetcher that downloads a GlideUrl's bytes through an OkHttp call factory. loadData
 * copies the URL and headers into a request and enqueues it with this object as the OkHttp
 * callback. onResponse or onFailure then reports to the stored Glide callback. The stream, body
 * and callback fields are set by that response and closed or cleared by cleanup, while cancel
 * stops a call in flight.
 */
package app.share;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches an {@link InputStream} using the okhttp library.
 */
public class OkHttpStreamFetcher implements Callback, DataFetcher<InputStream> {
  private final Call.Factory callFactory;
  private final GlideUrl glideUrl;
  private InputStream stream;
  private ResponseBody responseBody;
  /**
   * Volatile because cancel() may run on another thread while loadData(...) assigns the call.
   */
  private volatile Call call;
  private DataFetcher.DataCallback<? super InputStream> callback;

  public OkHttpStreamFetcher(Call.Factory callFactory, GlideUrl glideUrl) {
    this.callFactory = callFactory;
    this.glideUrl = glideUrl;
  }

  @Override
  public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
    Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());
    // Every GlideUrl header is copied. addHeader adds a value rather than replacing one with the
    // same name.
    for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
      String key = headerEntry.getKey();
      requestBuilder.addHeader(key, headerEntry.getValue());
    }

    Request request = requestBuilder.build();
    // The callback must be stored before enqueue, since OkHttp may call onResponse or onFailure on
    // its own thread as soon as the call is queued.
    this.callback = callback;

    call = callFactory.newCall(request);
    call.enqueue(this);
  }

  @Override
  public void cleanup() {
    try {
      if (stream != null) {
        stream.close();
      }
    } catch (IOException e) {
      // Ignored
    }
    if (responseBody != null) {
      responseBody.close();
    }
    callback = null;
  }

  @Override
  public void cancel() {
    // Reads the volatile field once, so the null check and the cancel act on the same call.
    Call local = call;
    if (local != null) {
      local.cancel();
    }
  }

  @Override
  public Class<InputStream> getDataClass() {
    return InputStream.class;
  }

  @Override
  public DataSource getDataSource() {
    return DataSource.REMOTE;
  }

  @Override
  public void onFailure(Call call, IOException e) {
    if (Log.isLoggable("OkHttpFetcher", Log.DEBUG)) {
      Log.d("OkHttpFetcher", "OkHttp failed to obtain result", e);
    }

    callback.onLoadFailed(e);
  }

  @Override
  public void onResponse(Call call, Response response) {
    // The body is kept even on failure, so cleanup() can close it.
    responseBody = response.body();
    if (response.isSuccessful()) {
      // OkHttp reports -1 when the length is unknown, and that value is passed unchanged to
      // ContentLengthInputStream.obtain.
      long contentLength = responseBody.contentLength();
      stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
      // The stream stays open for Glide to read and is closed later in cleanup.
      callback.onDataReady(stream);
    } else {
      // Non-success responses are reported as an HttpException built from the message and code.
      callback.onLoadFailed(new HttpException(response.message(), response.code()));
    }
  }
}
