/*
 * Sends one chat question at a time to an OpenAI-compatible service, optionally with the earlier
 * turns. The client is built on first use from the current settings and dropped by refresh, so the
 * next ask builds it again; reset empties the kept history. Each request holds the system prompt,
 * then the kept turns when enabled, then the question.
 */
package t3.eldanex.gui.aihelper.service;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import com.azure.ai.openai.OpenAIClient;
import com.azure.ai.openai.OpenAIClientBuilder;
import com.azure.ai.openai.models.ChatCompletionsOptions;
import com.azure.ai.openai.models.ChatRequestAssistantMessage;
import com.azure.ai.openai.models.ChatRequestMessage;
import com.azure.ai.openai.models.ChatRequestSystemMessage;
import com.azure.ai.openai.models.ChatRequestUserMessage;
import com.azure.core.credential.KeyCredential;
import com.azure.core.http.HttpClient;
import com.azure.core.http.HttpHeaderName;
import com.azure.core.http.HttpHeaders;
import com.azure.core.http.HttpPipelineBuilder;
import com.azure.core.http.ProxyOptions;
import com.azure.core.http.jdk.httpclient.JdkHttpClientBuilder;
import com.azure.core.http.policy.AddHeadersPolicy;

import t3.eldanex.gui.aihelper.model.QuestionRequest;
import t3.utils.connman.ai.ProviderInfo;
import t3.utils.settings.network.NetworkSettings;
import t3.utils.settings.stores.AiSettingsStore;

/**
 * Answers through the OpenAI client library: OpenAI with its API key, or an Azure OpenAI endpoint (the
 * deployment is the model setting) with its {@code api-key}; through the proxy of the network settings. While
 * enabled, the conversation so far goes with each question until {@link #reset()}.
 */
public class DefaultAiService extends CollectionConfig {

	private final AiSettingsStore settings;
	private final List<ChatRequestMessage> history = new ArrayList<>();
	/**
	 * Volatile so that a refresh on one thread is seen by the next ask on another.
	 */
	private volatile OpenAIClient client;

	public DefaultAiService(AiSettingsStore settings) {
		this.settings = settings;
	}

	@Override
	public void reset() {
		synchronized (history) {
			history.clear();
		}
	}

	@Override
	public void refresh() {
		client = null;
	}

	@Override
	public String ask(QuestionRequest request) {
		// Read once into a local, so a refresh during the call doesn't null the client this call
		// uses.
		OpenAIClient current = client;
		if (current == null) {
			current = buildClient();
			client = current;
		}
		List<ChatRequestMessage> messages = new ArrayList<>();
		messages.add(new ChatRequestSystemMessage(request.getSystemPrompt()));
		if (enabled) {
			synchronized (history) {
				// Copied under the lock, so this request isn't affected by turns that another call
				// adds meanwhile.
				messages.addAll(history);
			}
		}
		ChatRequestUserMessage question = new ChatRequestUserMessage(request.getQuestion());
		messages.add(question);
		// Only the first choice is read. If this call throws, the history stays as it was, since
		// the turn is added only afterwards.
		String answer = current.getChatCompletions(settings.getModel(), new ChatCompletionsOptions(messages))
				.getChoices().get(0).getMessage().getContent();
		if (enabled) {
			synchronized (history) {
				// Question and answer are added together, so the history stays in user and
				// assistant pairs.
				history.add(question);
				history.add(new ChatRequestAssistantMessage(answer));
			}
		}
		return answer;
	}

	private OpenAIClient buildClient() {
		JdkHttpClientBuilder http = new JdkHttpClientBuilder();
		Proxy proxy = NetworkSettings.getInstance().getProxy();
		if (proxy != null) {
			// The proxy is handed to the client as an HTTP proxy, whatever its Java proxy type.
			http.proxy(new ProxyOptions(ProxyOptions.Type.HTTP, (InetSocketAddress) proxy.address()));
		}
		HttpClient httpClient = http.build();
		OpenAIClientBuilder builder = new OpenAIClientBuilder();
		if (settings.getProvider() == ProviderInfo.OPENAI) {
			return builder.httpClient(httpClient).credential(new KeyCredential(settings.getApiKey())).buildClient();
		}
		// Other providers get the endpoint from the settings and a pipeline that puts the key in
		// an api-key header on each request, instead of a credential.
		HttpHeaders key = new HttpHeaders().set(HttpHeaderName.fromString("api-key"), settings.getApiKey());
		return builder.endpoint(settings.getEndpoint())
				.pipeline(new HttpPipelineBuilder().httpClient(httpClient).policies(new AddHeadersPolicy(key)).build())
				.buildClient();
	}
}
