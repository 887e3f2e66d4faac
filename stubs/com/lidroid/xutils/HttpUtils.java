/*
 * Stand-in for the xUtils HTTP client: send() performs the request off the main thread with
 * java.net.HttpURLConnection (so the JVM proxy settings apply), decodes the body with the configured
 * charset and calls back on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
	private String charset = "UTF-8";
	private int poolSize = 3;
	private int soTimeout = 15000;
	private int timeout = 15000;
	private ExecutorService pool;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public HttpUtils configResponseTextCharset(String charset) {
		this.charset = charset;
		return this;
	}

	/** The pool is made on the first send, with the size configured by then. */
	public HttpUtils configRequestThreadPoolSize(int size) {
		this.poolSize = size;
		return this;
	}

	public HttpUtils configSoTimeout(int ms) {
		this.soTimeout = ms;
		return this;
	}

	public HttpUtils configTimeout(int ms) {
		this.timeout = ms;
		return this;
	}

	/**
	 * Returns nothing, unlike xUtils, whose send returns an HttpHandler that the caller can use to
	 * cancel the request.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		final String fullUrl = params == null ? url : params.appendTo(url);
		synchronized (this) {
			if (pool == null) {
				pool = Executors.newFixedThreadPool(poolSize, new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "HttpUtils");
						t.setDaemon(true);
						return t;
					}
				});
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		pool.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(fullUrl).openConnection();
					conn.setRequestMethod(method.name());
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(soTimeout);
					int status = conn.getResponseCode();
					// Every status under 400 reaches onSuccess here, whereas xUtils reports any
					// status of 300 or more as a failure unless it follows it as a 301 or 302
					// redirect.
					if (status >= 400) {
						fail(callBack, new HttpException(status, conn.getResponseMessage()),
								status + " " + conn.getResponseMessage());
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0)
						body.write(buf, 0, n);
					in.close();
					@SuppressWarnings("unchecked")
					final ResponseInfo<T> info = new ResponseInfo<T>((T) body.toString(charset));
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (IOException e) {
					fail(callBack, new HttpException(0, e.getMessage()), e.getMessage());
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		});
	}

	private void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
