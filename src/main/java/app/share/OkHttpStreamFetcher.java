package app.share;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import app.share.abt;
import app.share.agz;
import app.share.fom;
import app.share.fon;
import app.share.fph;
import app.share.fpj;
import app.share.fpk;
import app.share.xt;
import app.share.yg;
import app.share.yk;
import app.share.yx;

/**
 * Fetches an {@link InputStream} using the okhttp library.
 */
public class OkHttpStreamFetcher implements fon, yx<InputStream> {
  private final fom.a callFactory;
  private final abt glideUrl;
  private InputStream stream;
  private fpk responseBody;
  /**
   * Volatile because c() may run on another thread while a(...) assigns the call.
   */
  private volatile fom call;
  private yx.a<? super InputStream> callback;

  public OkHttpStreamFetcher(fom.a callFactory, abt glideUrl) {
    this.callFactory = callFactory;
    this.glideUrl = glideUrl;
  }

  @Override
  public void a(xt priority, yx.a<? super InputStream> callback) {
    fph.a requestBuilder = new fph.a().a(glideUrl.b());
    for (Map.Entry<String, String> headerEntry : glideUrl.c().entrySet()) {
      String key = headerEntry.getKey();
      requestBuilder.b(key, headerEntry.getValue());
    }

    fph request = requestBuilder.b();
    // The callback is stored before the call starts, so both response methods can reach it.
    this.callback = callback;

    call = callFactory.a(request);
    call.a(this);
  }

  /**
   * Closes the stream before the body it wraps, then drops the callback.
   */
  @Override
  public void b() {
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
  public void c() {
    // Reads the field once, so the null check and the cancel act on the same call.
    fom local = call;
    if (local != null) {
      local.c();
    }
  }

  @Override
  public Class<InputStream> a() {
    return InputStream.class;
  }

  @Override
  public yg d() {
    return yg.REMOTE;
  }

  @Override
  public void a(fom call, IOException e) {
    if (Log.isLoggable("OkHttpFetcher", Log.DEBUG)) {
      Log.d("OkHttpFetcher", "OkHttp failed to obtain result", e);
    }

    callback.a(e);
  }

  @Override
  public void a(fom call, fpj response) {
    // The body is kept even on failure, so b() can close it.
    responseBody = response.g();
    if (response.c()) {
      // The content length from the body is passed along with its stream when wrapping it.
      long contentLength = responseBody.b();
      stream = agz.a(responseBody.c(), contentLength);
      callback.a(stream);
    } else {
      // Non-success responses are reported as yk built from d() and b() of the response.
      callback.a(new yk(response.d(), response.b()));
    }
  }
}
