/*
 * Stand-in for the Picasa Web Albums feed server, which can't be had here. It serves a folder of
 * photos on 127.0.0.1: /feed?tag=a,b answers an Atom feed of the photos whose file names contain
 * one of the tags, ignoring case, each entry with its id (the file name) and the address of its
 * bytes under /photo/.
 */
package picasa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public final class PicasaServer {
	private final File folder;
	private final HttpServer server;

	/** Starts serving the folder on the port, 0 for any free one. */
	public PicasaServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/feed", this::feed);
		server.createContext("/photo/", this::photo);
		server.start();
	}

	public String feedUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
	}

	public void stop() {
		server.stop(0);
	}

	private void feed(HttpExchange exchange) throws IOException {
		String tags = "";
		String query = exchange.getRequestURI().getQuery();
		for (String parameter : (query == null ? "" : query).split("&")) {
			if (parameter.startsWith("tag=")) {
				tags = parameter.substring(4).toLowerCase();
			}
		}
		StringBuilder feed = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:gphoto='http://schemas.google.com/photos/2007'>\n");
		String[] names = folder.list();
		Arrays.sort(names);
		for (String name : names) {
			for (String tag : tags.split(",")) {
				// Here a tag matches any part of a file name; the Picasa feed matched the tags set
				// on each photo.
				if (tag.trim().length() > 0 && name.toLowerCase().contains(tag.trim())) {
					// The id is the file name here, where Picasa gave each photo a numeric id.
					feed.append("<entry><gphoto:id>").append(name).append("</gphoto:id><content type='image/*' src='")
							.append(feedUrl().replace("/feed", "/photo/")).append(name).append("'/></entry>\n");
					break;
				}
			}
		}
		send(exchange, 200, feed.append("</feed>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	private void photo(HttpExchange exchange) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath().substring("/photo/".length()));
		if (file.isFile()) {
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
