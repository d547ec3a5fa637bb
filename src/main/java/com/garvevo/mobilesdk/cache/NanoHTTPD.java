package com.garvevo.mobilesdk.cache;

import android.net.Uri;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.Ad;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.io.FileUtils;

/**
 * The SDK's small HTTP server, after NanoHTTPD 1.x: it listens on the loopback address and serves files under its
 * root directory. Besides plain paths it answers for the resources of the current ad: a request for an ad resource's
 * original URL (as a proxy receives it) is served from that resource's cached copy.
 */
public class NanoHTTPD {

	public static final LogUtil LOG = LogUtil.getInstance(NanoHTTPD.class);

	private final File rootDir;
	private final ServerSocket serverSocket;
	private final Thread listener;
	private volatile Ad currentAd;

	/**
	 * Starts serving at once.
	 *
	 * @throws java.net.BindException if the port is taken
	 */
	public NanoHTTPD(int port, File root) throws IOException {
		this.rootDir = root;
		this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.listener = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket socket = serverSocket.accept();
						new Thread(new Runnable() {
							@Override
							public void run() {
								handle(socket);
							}
						}, "NanoHTTPD session").start();
					}
				} catch (IOException e) {
					LOG.d("NanoHTTPD stopped listening: " + e.getMessage());
				}
			}
		}, "NanoHTTPD");
		listener.setDaemon(true);
		listener.start();
	}

	public void stop() {
		try {
			serverSocket.close();
			listener.join();
		} catch (Exception e) {
			LOG.e("Could not stop NanoHTTPD: " + e.getMessage());
		}
	}

	/** The ad whose cached resources are served for their original URLs. */
	public void setCurrentAd(Ad currentAd) {
		this.currentAd = currentAd;
	}

	private void handle(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String requestLine = reader.readLine();
			if (requestLine == null) {
				return;
			}
			// "METHOD URI VERSION": any method reads the file
			String[] tokens = requestLine.split(" ");
			// the headers are not needed
			for (String line = reader.readLine(); line != null && line.length() > 0; line = reader.readLine()) {
			}
			serve(socket, tokens.length > 1 ? tokens[1] : "");
		} catch (IOException e) {
			LOG.e("NanoHTTPD could not answer: " + e.getMessage());
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	private void serve(Socket socket, String uri) throws IOException {
		Ad ad = currentAd;
		URLResolver resolver = ad != null && ad.isCacheable()
				? new ChainedResolver(URLResolver.LOCALHOST_RESOLVER, new CachedResourceResolver(ad))
				: URLResolver.LOCALHOST_RESOLVER;
		String path = resolver.resolveURL(uri);
		if (path != null && uri.startsWith("/")) {
			// a plain request for a local path
			int query = path.indexOf('?');
			path = Uri.decode(query < 0 ? path : path.substring(0, query));
		}
		File file = path == null ? null : new File(rootDir, path);
		if (file == null || !file.isFile()) {
			send(socket, "404 Not Found", "text/plain", null);
			return;
		}
		send(socket, "200 OK", MimeTypeResolver.resolveMimeType(file.getName()), file);
	}

	private void send(Socket socket, String status, String mimeType, File file) throws IOException {
		OutputStream out = socket.getOutputStream();
		long length = file == null ? 0 : file.length();
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + mimeType + "\r\nContent-Length: " + length
				+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		if (file != null) {
			FileUtils.copyFile(file, out);
		}
		out.flush();
	}
}
