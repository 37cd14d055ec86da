package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the image host of the instruction viewers: plain HTTP on the port the viewers' addresses name, at the
 * address their host names resolve to, serving the files under stubs/imagehost (each viewer's picinfo.txt index and
 * its placeholder images) and keeping the paths it was asked for.
 */
public class ImageHost {

	/** The host names the viewers use; the hosts-file setting points them at this machine. */
	public static final String[] HOSTS = { "www.imagehost.example", "www.waterimg.example" };

	private final File root = new File("stubs/imagehost");
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	public final List<String> requested = new ArrayList<String>();

	public ImageHost start(int port) throws IOException {
		Set<InetAddress> addresses = new LinkedHashSet<InetAddress>();
		for (String host : HOSTS) {
			addresses.add(InetAddress.getByName(host));
		}
		for (InetAddress address : addresses) {
			HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			server.start();
			servers.add(server);
		}
		return this;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		synchronized (requested) {
			requested.add(path);
		}
		File file = new File(root, path);
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
	}
}
