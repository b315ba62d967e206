// Stand-in for the maker's licence server. It always refuses; its answer names what was asked.
// Start: java -cp target/classes com.lanrivia.common.core.LicenseServer [port]   (default 8765)
package com.lanrivia.common.core;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LicenseServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/activate", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
			byte[] answer = ("Activation refused for product " + form.get("product")
				+ ", serial number '" + form.get("serial") + "', machine code " + form.get("machine")
				+ ": this licence server activates nothing.").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(403, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("Licence server stand-in refusing every request at http://localhost:" + port + "/activate");
	}
}
