// Stand-in for the game's OBB file server: serves the files of one folder over HTTP on 127.0.0.1,
// honouring "Range: bytes=from-[to]" (206 with Content-Range); a missing file answers 404.
package com.calriza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;

public class ObbFileServer {
	private HttpServer server;

	/** Starts serving the files of dir on an ephemeral port; returns the base URL, ending in "/". */
	public String start(final File dir) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				serve(exchange, new File(dir, exchange.getRequestURI().getPath().substring(1)));
			} finally {
				exchange.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private static void serve(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		long size = file.length();
		long from = 0;
		long to = size - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		int code = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] parts = range.substring(6).split("-", -1);
			from = Long.parseLong(parts[0].trim());
			if (!parts[1].trim().isEmpty()) {
				to = Math.min(to, Long.parseLong(parts[1].trim()));
			}
			if (from >= size || from > to) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
			code = 206;
		}
		long length = to - from + 1;
		exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
			in.seek(from);
			byte[] buffer = new byte[65536];
			long left = length;
			int len;
			while (left > 0 && (len = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
				out.write(buffer, 0, len);
				left -= len;
			}
		}
	}
}
