/*
 * Stand-in for the app's API servers (home.asp, aside.asp, searchresult.asp, version.asp,
 * question.asp, favor.asp, ad.asp, cover images and the update apk) and for the FTP server that
 * the titles' xg:// links point at. Every answer is computed from stubs/catalog.json; replies are
 * GBK text, as the app's HTTP client reads them. The app reaches the HTTP server through the JVM
 * proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=the stub port), so any host name
 * works and requests are routed by the last segment of their path.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServers {

	/** A movie, a series (with episodes) or an episode of the catalog. */
	static class Title {
		String id;
		String title;
		String cover;
		String file;
		long size;
		List<Title> episodes;
	}

	/** The fields of the app's VersionInfo. */
	static class Version {
		int versionCode;
		String versionName;
		String url;
		int level;
		String content;
	}

	static class Catalog {
		List<Title> movies;
		List<Title> series;
		Version version;
	}

	/** One row as the app's MovieInfoEntity reads it. */
	static class Info {
		String id;
		String imgUrl;
		String title;
		String url;

		Info(Title t, Title media) {
			id = t.id;
			imgUrl = t.cover;
			title = t.title;
			url = url(media);
		}
	}

	private static boolean started;
	private static int port;
	private static int ftpPort;
	private static Catalog catalog;
	private static final Gson gson = new Gson();

	/**
	 * Starts the HTTP server on 127.0.0.1:stub.port (18780) and the FTP server on
	 * 127.0.0.1:stub.ftpPort (2121). A second call does nothing; a port already bound means the
	 * servers already run (another class loader of this process or another process).
	 */
	public static synchronized void start() {
		if (started) {
			return;
		}
		port = Integer.getInteger("stub.port", 18780);
		ftpPort = Integer.getInteger("stub.ftpPort", 2121);
		try {
			HttpServer http;
			try {
				http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (BindException e) {
				started = true;
				return;
			}
			Reader in = new InputStreamReader(new FileInputStream(file("stubs/catalog.json")), StandardCharsets.UTF_8);
			catalog = gson.fromJson(in, Catalog.class);
			in.close();
			File home = file("target/stub-ftp");
			home.mkdirs();
			for (Title m : catalog.movies) {
				makeMedia(home, m);
			}
			for (Title s : catalog.series) {
				for (Title e : s.episodes) {
					makeMedia(home, e);
				}
			}
			http.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					answer(ex);
				}
			});
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();

			FtpServerFactory ftp = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress("127.0.0.1");
			listener.setPort(ftpPort);
			ftp.addListener("default", listener.createListener());
			UserManager users = new PropertiesUserManagerFactory().createUserManager();
			BaseUser anonymous = new BaseUser();
			anonymous.setName("anonymous");
			anonymous.setHomeDirectory(home.getAbsolutePath());
			users.save(anonymous);
			ftp.setUserManager(users);
			ftp.createServer().start();
		} catch (Exception e) {
			throw new IllegalStateException("stub servers did not start", e);
		}
		started = true;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub servers: http 127.0.0.1:" + port + ", ftp 127.0.0.1:" + ftpPort);
		Thread.currentThread().join();
	}

	static File file(String path) {
		return new File(System.getProperty("user.dir"), path);
	}

	static String url(Title t) {
		return "xg://127.0.0.1:" + ftpPort + "/" + t.file;
	}

	private static void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String query = ex.getRequestURI().getRawQuery();
		String type = "application/json; charset=GBK";
		int status = 200;
		byte[] body;
		if (name.equals("home.asp")) {
			body = gbk(home());
		} else if (name.equals("aside.asp")) {
			body = gbk(aside(param(query, "movie")));
		} else if (name.equals("searchresult.asp")) {
			body = gbk(search(param(query, "word")));
		} else if (name.equals("version.asp")) {
			catalog.version.url = "http://127.0.0.1:" + port + "/player.apk";
			body = gbk(reply(0, catalog.version));
		} else if (name.equals("question.asp")) {
			String line = new Date() + "\t" + param(query, "content") + "\t" + param(query, "email")
					+ "\t" + param(query, "qq");
			File dir = file("target/stub-data");
			dir.mkdirs();
			Files.write(new File(dir, "feedback.txt").toPath(), (line.replaceAll("[\r\n]", " ") + "\n")
					.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			body = gbk("{\"code\":0}");
		} else if (name.equals("favor.asp")) {
			body = gbk("{\"code\":0}");
		} else if (name.equals("ad.asp")) {
			type = "text/html; charset=GBK";
			body = gbk("<html><head><meta charset=\"GBK\"></head><body></body></html>");
		} else if (path.contains("/cover/") && name.endsWith(".png")) {
			type = "image/png";
			body = cover(name);
		} else if (name.equals("player.apk")) {
			type = "application/vnd.android.package-archive";
			body = apk();
		} else {
			type = "text/plain; charset=GBK";
			status = 404;
			body = gbk("not found");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** A query value, decoded from GBK percent-encoding; "" when missing. */
	static String param(String query, String key) throws IOException {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(key + "=")) {
					return URLDecoder.decode(pair.substring(key.length() + 1), "GBK");
				}
			}
		}
		return "";
	}

	static byte[] gbk(String s) throws IOException {
		return s.getBytes("GBK");
	}

	static String reply(int code, Object data) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("code", code);
		r.put("data", data);
		return gson.toJson(r);
	}

	/** Hot-play (movies and series, with covers), the movie ranking and the TV ranking. */
	static String home() {
		List<Info> hot = new ArrayList<Info>();
		List<Info> movies = new ArrayList<Info>();
		List<Info> tv = new ArrayList<Info>();
		for (Title m : catalog.movies) {
			hot.add(new Info(m, m));
			movies.add(new Info(m, m));
		}
		for (Title s : catalog.series) {
			hot.add(new Info(s, s.episodes.get(0)));
			tv.add(new Info(s, s.episodes.get(0)));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("hotPlayRank", hot);
		data.put("movieSearchRank", movies);
		data.put("tvSearchRank", tv);
		return reply(0, data);
	}

	/** The episodes of the series named by word, or of the series holding the episode at that url. */
	static String aside(String word) {
		for (Title s : catalog.series) {
			boolean hit = s.title.equals(word);
			List<Info> episodes = new ArrayList<Info>();
			for (Title e : s.episodes) {
				hit |= url(e).replace("xg://", "ftp://").equals(word);
				episodes.add(new Info(e, e));
			}
			if (hit) {
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("tvRecord", episodes);
				return reply(0, data);
			}
		}
		return "{\"code\":1}";
	}

	/** Every movie and episode whose title contains word. */
	static String search(String word) {
		List<Title> all = new ArrayList<Title>(catalog.movies);
		for (Title s : catalog.series) {
			all.addAll(s.episodes);
		}
		List<Info> found = new ArrayList<Info>();
		for (Title t : all) {
			if (t.title.contains(word)) {
				found.add(new Info(t, t));
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("result", found);
		return reply(0, data);
	}

	/** A solid-colour PNG; the colour follows the file name, so each title has its own. */
	static byte[] cover(String name) throws IOException {
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.8f);
		BufferedImage img = new BufferedImage(150, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The update package: a small zip naming the version. */
	static byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		ZipEntry entry = new ZipEntry("version.txt");
		entry.setTime(0); // the same bytes on every request
		zip.putNextEntry(entry);
		zip.write(catalog.version.versionName.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	/** Writes the title's media file (8 kHz 8-bit mono WAV, a tone) of the catalog's size, once. */
	static void makeMedia(File dir, Title t) throws IOException {
		File f = new File(dir, t.file);
		if (f.length() == t.size) {
			return;
		}
		byte[] b = new byte[(int) t.size];
		int data = b.length - 44;
		ByteBuffer h = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		h.put(ascii("RIFF")).putInt(36 + data).put(ascii("WAVEfmt ")).putInt(16);
		h.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000);
		h.putShort((short) 1).putShort((short) 8).put(ascii("data")).putInt(data);
		double freq = 220 + (t.file.hashCode() & 0xff);
		for (int i = 0; i < data; i++) {
			b[44 + i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * freq * i / 8000));
		}
		Files.write(f.toPath(), b);
	}

	static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}
}
