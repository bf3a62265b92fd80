package stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

import com.google.gson.Gson;

/**
 * Stand-in for an OpenAI-style chat completions service, on 127.0.0.1: a POST to a path ending in
 * {@code /chat/completions} (OpenAI's {@code /v1/chat/completions} or Azure OpenAI's
 * {@code /openai/deployments/NAME/chat/completions}) is answered with one assistant message in markdown built
 * from the request: the last user message in bold, then for each line {@code Collection NAME has the fields: ...}
 * of the system message a code block {@code db.NAME.find({})} with the fields as projection. Anything else gets 404.
 * Point the AI helper at it with the settings {@code aiHelper.provider=AZURE_OPENAI} and
 * {@code aiHelper.endpoint=http://127.0.0.1:PORT}. Usage: {@code ChatCompletionsStandIn [port]} (default 8775);
 * tests call {@link #start(int)} with port 0.
 */
public final class ChatCompletionsStandIn extends HttpStandIn {

	private final List<List<Map>> received = new CopyOnWriteArrayList<>();

	private ChatCompletionsStandIn(int port) {
		super(port);
		server.setHandler(new Handler.Abstract() {
			@Override
			public boolean handle(Request request, Response response, Callback callback) throws Exception {
				if (!"POST".equals(request.getMethod()) || !request.getHttpURI().getPath().endsWith("/chat/completions")) {
					response.setStatus(HttpStatus.NOT_FOUND_404);
					callback.succeeded();
					return true;
				}
				Map body = new Gson().fromJson(Content.Source.asString(request, StandardCharsets.UTF_8), Map.class);
				List<Map> messages = (List<Map>) body.get("messages");
				received.add(messages);
				String answer = answer(messages);
				Map reply = Map.of("id", "chatcmpl-standin", "object", "chat.completion", "created", System.currentTimeMillis() / 1000,
						"model", String.valueOf(body.get("model")),
						"choices", List.of(Map.of("index", 0, "finish_reason", "stop",
								"message", Map.of("role", "assistant", "content", answer))),
						"usage", Map.of("prompt_tokens", 0, "completion_tokens", 0, "total_tokens", 0));
				return answer(response, callback, HttpStatus.OK_200, "application/json", new Gson().toJson(reply));
			}
		});
	}

	private static String answer(List<Map> messages) {
		String question = "";
		List<String> blocks = new ArrayList<>();
		for (Map message : messages) {
			String content = String.valueOf(message.get("content"));
			if ("user".equals(message.get("role"))) {
				question = content;
			} else if ("system".equals(message.get("role"))) {
				blocks.clear();
				for (String line : content.split("\n")) {
					int fields = line.indexOf(" has the fields: ");
					if (line.startsWith("Collection ") && fields > 0) {
						String projection = String.join(", ", List.of(line.substring(fields + 17).replaceAll(" \\([^)]*\\)", ": 1")));
						blocks.add("```\ndb." + line.substring(11, fields) + ".find({}, {" + projection + "})\n```");
					}
				}
			}
		}
		return "**" + question + "**\n\n" + String.join("\n\n", blocks);
	}

	public static ChatCompletionsStandIn start(int port) throws Exception {
		ChatCompletionsStandIn standIn = new ChatCompletionsStandIn(port);
		standIn.server.start();
		return standIn;
	}

	public String getUrl() {
		return address();
	}

	/**
	 * The messages of each chat completions request, in the order they came.
	 */
	public List<List<Map>> getReceived() {
		return received;
	}

	public static void main(String[] args) throws Exception {
		ChatCompletionsStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8775);
		standIn.serve("Chat completions", standIn.getUrl());
	}
}
