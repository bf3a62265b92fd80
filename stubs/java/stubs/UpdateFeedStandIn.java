package stubs;

import java.nio.file.Path;

import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.ResourceFactory;

/**
 * Stand-in for the update feed: static files of a directory served over HTTP on 127.0.0.1 (with Last-Modified),
 * e.g. an {@code updates.xml} and a {@code changelog.txt}. Point the program at it with
 * {@code -Dapp.updatesUrl=http://127.0.0.1:PORT/updates.xml -Dapp.changelogUrl=http://127.0.0.1:PORT/changelog.txt}.
 * Usage: {@code UpdateFeedStandIn DIR [port]} (default 8772); tests call {@link #start(Path, int)} with port 0.
 */
public final class UpdateFeedStandIn extends HttpStandIn {

	private UpdateFeedStandIn(Path dir, int port) {
		super(port);
		ResourceHandler handler = new ResourceHandler();
		handler.setBaseResource(ResourceFactory.of(server).newResource(dir));
		handler.setDirAllowed(false);
		server.setHandler(handler);
	}

	public static UpdateFeedStandIn start(Path dir, int port) throws Exception {
		UpdateFeedStandIn standIn = new UpdateFeedStandIn(dir, port);
		standIn.server.start();
		return standIn;
	}

	/**
	 * The address of a file of the served directory.
	 */
	public String getUrl(String file) {
		return address() + "/" + file;
	}

	public static void main(String[] args) throws Exception {
		UpdateFeedStandIn standIn = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8772);
		standIn.serve("Update feed", standIn.getUrl("updates.xml"));
	}
}
