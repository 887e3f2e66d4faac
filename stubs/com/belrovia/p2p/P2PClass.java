/*
 * Stand-in for the vendor's native P2P engine (not to be had): the same calls, done in plain Java.
 * One task per source url (GBK bytes); a url keeps its tid for the process. Files are kept under
 * <external storage>/xigua/p2p (the app's folder), named by the url's last path segment, with an index of known total
 * sizes, so a finished file is known after a restart. ftp:// sources are fetched with Commons Net,
 * http:// sources with HttpURLConnection, resuming from the bytes on disk, at a finite rate (system
 * property p2p.rate, bytes per second). 127.0.0.1:8083 serves each file by name while it downloads.
 */
package com.belrovia.p2p;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class P2PClass {
	private static final int PORT = 8083;
	private static final int TIMEOUT = 10 * 1000;
	private static final Map<String, Task> tasks = new HashMap<String, Task>();
	private static final Map<String, Integer> tids = new HashMap<String, Integer>();
	private static int nextTid = 1;
	private static Task playing;
	private static boolean serverStarted = false;

	private static class Task {
		String url;
		int tid;
		volatile long total;
		volatile boolean running;
		volatile long speed;
		int gen; // a download runs while its gen is current; pause/delete move it on
	}

	public P2PClass() {
		startServer();
	}

	public int P2Pdoxadd(byte[] url) {
		Task t = task(url);
		return complete(t) ? -1 : t.tid;
	}

	public int P2Pdoxstart(byte[] url) {
		Task t = task(url);
		synchronized (P2PClass.class) {
			playing = t;
		}
		return download(t);
	}

	public int P2Pdoxdownload(byte[] url) {
		return download(task(url));
	}

	public void P2Pdoxpause(byte[] url) {
		stop(find(url));
	}

	public void P2Pdoxdel(byte[] url) {
		String u = decode(url);
		Task t;
		synchronized (P2PClass.class) {
			t = tasks.remove(u);
			if (playing == t)
				playing = null;
		}
		stop(t);
		new File(dir(), name(u)).delete();
		Properties index = index();
		if (index.remove(u) != null)
			saveIndex(index);
	}

	public void P2Pdoxterminate() {
		stopAll();
	}

	public long P2Pgetlocalfilesize(byte[] url) {
		return new File(dir(), name(decode(url))).length();
	}

	public long P2Pgetdownsize(int tid) {
		Task t = byTid(tid);
		return t == null ? 0 : file(t).length();
	}

	public long P2Pgetfilesize(int tid) {
		Task t = byTid(tid);
		return t == null ? 0 : t.total;
	}

	public long P2Pgetspeed(int tid) {
		Task t = tid == -1 ? playing() : byTid(tid);
		return t == null || !t.running ? 0 : t.speed;
	}

	public int P2Pgetpercent() {
		Task t = playing();
		if (t == null || t.total <= 0)
			return 0;
		return (int) Math.min(100, file(t).length() * 100 / t.total);
	}

	public long P2PGetFree() {
		return dir().getUsableSpace();
	}

	public static void ReinitXigua() {
		stopAll();
		synchronized (P2PClass.class) {
			tasks.clear();
			playing = null;
		}
		File[] files = dir().listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	private static String decode(byte[] url) {
		return new String(url, Charset.forName("GBK"));
	}

	private static String name(String url) {
		return Uri.parse(url).getLastPathSegment();
	}

	private static File dir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "xigua/p2p");
		dir.mkdirs();
		return dir;
	}

	private static File file(Task t) {
		return new File(dir(), name(t.url));
	}

	private static synchronized Task task(byte[] url) {
		String u = decode(url);
		Task t = tasks.get(u);
		if (t == null) {
			t = new Task();
			t.url = u;
			Integer tid = tids.get(u);
			if (tid == null)
				tids.put(u, tid = nextTid++);
			t.tid = tid;
			tasks.put(u, t);
		}
		if (t.total <= 0) {
			String total = index().getProperty(u);
			if (total != null)
				t.total = Long.parseLong(total);
		}
		return t;
	}

	private static synchronized Task find(byte[] url) {
		return tasks.get(decode(url));
	}

	private static synchronized Task byTid(int tid) {
		for (Task t : tasks.values())
			if (t.tid == tid)
				return t;
		return null;
	}

	private static synchronized Task byName(String name) {
		for (Task t : tasks.values())
			if (name.equals(name(t.url)))
				return t;
		return null;
	}

	private static synchronized Task playing() {
		return playing;
	}

	private static boolean complete(Task t) {
		return t.total > 0 && file(t).length() == t.total;
	}

	private static synchronized Properties index() {
		Properties index = new Properties();
		try {
			FileInputStream in = new FileInputStream(new File(dir(), ".index"));
			index.load(in);
			in.close();
		} catch (IOException e) {
			// no index yet
		}
		return index;
	}

	private static synchronized void saveIndex(Properties index) {
		try {
			FileOutputStream out = new FileOutputStream(new File(dir(), ".index"));
			index.store(out, null);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void setTotal(Task t, long total) {
		if (total <= 0 || t.total == total)
			return;
		t.total = total;
		synchronized (P2PClass.class) {
			Properties index = index();
			index.setProperty(t.url, String.valueOf(total));
			saveIndex(index);
		}
	}

	private static void stop(Task t) {
		if (t == null)
			return;
		synchronized (t) {
			t.gen++;
			t.running = false;
			t.speed = 0;
		}
	}

	private static void stopAll() {
		Task[] all;
		synchronized (P2PClass.class) {
			all = tasks.values().toArray(new Task[0]);
		}
		for (Task t : all)
			stop(t);
	}

	/** Starts the download unless it runs or the file is complete; returns the tid, or -1 if complete. */
	private static int download(final Task t) {
		if (complete(t))
			return -1;
		final int gen;
		synchronized (t) {
			if (t.running)
				return t.tid;
			t.running = true;
			t.speed = 0;
			gen = ++t.gen;
		}
		daemon(new Runnable() {
			@Override
			public void run() {
				fetch(t, gen);
			}
		});
		return t.tid;
	}

	private static void fetch(Task t, int gen) {
		File f = file(t);
		long offset = f.length();
		FTPClient ftp = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			if (t.url.startsWith("ftp://")) {
				Uri u = Uri.parse(t.url);
				ftp = new FTPClient();
				ftp.setControlEncoding("UTF-8");
				ftp.setConnectTimeout(TIMEOUT);
				ftp.setDataTimeout(Duration.ofMillis(TIMEOUT));
				ftp.connect(u.getHost(), u.getPort() < 0 ? 21 : u.getPort());
				ftp.login("anonymous", "anonymous@");
				ftp.enterLocalPassiveMode();
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				String size = ftp.getSize(u.getPath());
				if (size != null)
					setTotal(t, Long.parseLong(size.trim()));
				if (complete(t))
					return;
				ftp.setRestartOffset(offset);
				in = ftp.retrieveFileStream(u.getPath());
				if (in == null)
					throw new IOException(ftp.getReplyString());
			} else {
				conn = (HttpURLConnection) new URL(t.url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				if (offset > 0)
					conn.setRequestProperty("Range", "bytes=" + offset + "-");
				int status = conn.getResponseCode();
				if (status >= 400)
					throw new IOException(status + " " + conn.getResponseMessage());
				if (status != 206)
					offset = 0; // the whole file comes again
				if (conn.getContentLengthLong() >= 0)
					setTotal(t, offset + conn.getContentLengthLong());
				in = conn.getInputStream();
			}
			long rate = Long.getLong("p2p.rate", 262144);
			long begin = System.currentTimeMillis();
			long mark = begin;
			long got = 0;
			long sinceMark = 0;
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				synchronized (t) {
					if (t.gen != gen)
						return;
					if (out == null)
						out = new FileOutputStream(f, offset > 0);
					out.write(buf, 0, n);
				}
				got += n;
				sinceMark += n;
				long now = System.currentTimeMillis();
				if (now - mark >= 1000) {
					t.speed = sinceMark * 1000 / (now - mark);
					mark = now;
					sinceMark = 0;
				}
				long wait = begin + got * 1000 / rate - now;
				if (wait > 0)
					Thread.sleep(wait);
			}
			if (t.total <= 0)
				setTotal(t, f.length());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
				if (ftp != null)
					ftp.disconnect();
			} catch (IOException e) {
				// closing only
			}
			if (conn != null)
				conn.disconnect();
			synchronized (t) {
				if (t.gen == gen) {
					t.running = false;
					t.speed = 0;
				}
			}
		}
	}

	private static synchronized void startServer() {
		if (serverStarted)
			return;
		serverStarted = true;
		final ServerSocket server;
		try {
			server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			return; // already bound: the server runs
		}
		daemon(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						daemon(new Runnable() {
							@Override
							public void run() {
								serve(s);
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** GET /<name>: the task's file, streamed as it arrives; 404 for an unknown name. */
	private static void serve(Socket s) {
		RandomAccessFile raf = null;
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line = r.readLine();
			String header;
			while ((header = r.readLine()) != null && header.length() > 0)
				;
			OutputStream out = s.getOutputStream();
			String[] parts = line == null ? new String[0] : line.split(" ");
			Task t = parts.length < 2 ? null : byName(Uri.decode(parts[1].substring(1)));
			if (t == null) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
						.getBytes("UTF-8"));
				return;
			}
			while (t.total <= 0 && t.running)
				Thread.sleep(100);
			String head = "HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nConnection: close\r\n";
			if (t.total > 0)
				head += "Content-Length: " + t.total + "\r\n";
			out.write((head + "\r\n").getBytes("UTF-8"));
			File f = file(t);
			byte[] buf = new byte[8192];
			long pos = 0;
			while (t.total <= 0 || pos < t.total) {
				long len = f.length();
				if (pos < len) {
					if (raf == null)
						raf = new RandomAccessFile(f, "r");
					raf.seek(pos);
					int n = raf.read(buf, 0, (int) Math.min(buf.length, len - pos));
					if (n <= 0)
						break;
					out.write(buf, 0, n);
					pos += n;
				} else if (!t.running && pos >= f.length()) {
					break;
				} else {
					Thread.sleep(100);
				}
			}
			out.flush();
		} catch (Exception e) {
			// the player went away
		} finally {
			try {
				if (raf != null)
					raf.close();
				s.close();
			} catch (IOException e) {
				// closing only
			}
		}
	}

	private static void daemon(Runnable r) {
		Thread thread = new Thread(r, "P2P");
		thread.setDaemon(true);
		thread.start();
	}
}
