package stubs;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

/**
 * Stand-in for the error and support report receiver, on 127.0.0.1: it accepts form POSTs (error reports
 * {@code er=...}, licence requests {@code lr=...}), keeps their bodies in memory and answers 200; any other request
 * gets 400. Point the program at it with {@code -Dapp.errorServerUrl=http://127.0.0.1:PORT/report}.
 * Usage: {@code ReportReceiverStandIn [port]} (default 8771); tests call {@link #start(int)} with port 0.
 */
public final class ReportReceiverStandIn extends HttpStandIn {

	private final List<String> received = new CopyOnWriteArrayList<>();

	private ReportReceiverStandIn(int port) {
		super(port);
		server.setHandler(new Handler.Abstract() {
			@Override
			public boolean handle(Request request, Response response, Callback callback) throws Exception {
				String body = "POST".equals(request.getMethod()) ? Content.Source.asString(request, StandardCharsets.UTF_8) : "";
				boolean accepted = body.startsWith("er=") || body.startsWith("lr=");
				if (accepted) {
					received.add(body);
				}
				response.setStatus(accepted ? HttpStatus.OK_200 : HttpStatus.BAD_REQUEST_400);
				callback.succeeded();
				return true;
			}
		});
	}

	public static ReportReceiverStandIn start(int port) throws Exception {
		ReportReceiverStandIn standIn = new ReportReceiverStandIn(port);
		standIn.server.start();
		return standIn;
	}

	public String getUrl() {
		return address() + "/report";
	}

	/**
	 * The bodies of the accepted reports, in the order they came.
	 */
	public List<String> getReceived() {
		return received;
	}

	public static void main(String[] args) throws Exception {
		ReportReceiverStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8771);
		standIn.serve("Report receiver", standIn.getUrl());
	}
}
