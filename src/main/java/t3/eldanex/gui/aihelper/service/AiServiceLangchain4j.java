package t3.eldanex.gui.aihelper.service;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import dev.langchain4j.data.message.AiMessage;
import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.data.message.SystemMessage;
import dev.langchain4j.data.message.UserMessage;
import dev.langchain4j.http.client.jdk.JdkHttpClientBuilder;
import dev.langchain4j.model.chat.ChatModel;
import dev.langchain4j.model.openai.OpenAiChatModel;
import t3.eldanex.gui.aihelper.model.QuestionRequest;
import t3.utils.settings.network.NetworkSettings;
import t3.utils.settings.stores.AiSettingsStore;

/**
 * Answers through LangChain4j's OpenAI chat model: the settings' endpoint (OpenAI's when none is set), API key
 * and model, through the proxy of the network settings. While enabled it keeps the conversation of its panel
 * (by the panel's instance id) and sends it with each question; it forgets it when the panel is closed.
 */
public class AiServiceLangchain4j extends CollectionConfig {

	private final AiSettingsStore settings;
	/**
	 * Question and answer pairs in the order asked. Every access locks the list itself, so a clear
	 * and an append never interleave.
	 */
	private final List<ChatMessage> memory = new ArrayList<>();
	/**
	 * Null until the first question and again after refresh(). It is volatile so the next ask on
	 * any thread sees the reset.
	 */
	private volatile ChatModel model;

	public AiServiceLangchain4j(AiSettingsStore settings, String instanceId) {
		this.settings = settings;
		// Ties reset() to this panel's close, so the conversation is dropped when the panel goes.
		AiEvents.onClosed(instanceId, this::reset);
	}

	@Override
	public void reset() {
		synchronized (memory) {
			memory.clear();
		}
	}

	@Override
	public void refresh() {
		model = null;
	}

	@Override
	public String ask(QuestionRequest request) {
		// Read once into a local, so a concurrent refresh() cannot null the model between the
		// check and the call.
		ChatModel current = model;
		if (current == null) {
			current = buildModel();
			model = current;
		}
		List<ChatMessage> messages = new ArrayList<>();
		messages.add(SystemMessage.from(request.getSystemPrompt()));
		if (enabled) {
			synchronized (memory) {
				messages.addAll(memory);
			}
		}
		UserMessage question = UserMessage.from(request.getQuestion());
		messages.add(question);
		AiMessage answer = current.chat(messages).aiMessage();
		// Memory is appended only after the call returns, so a failed request leaves no half pair
		// behind.
		if (enabled) {
			synchronized (memory) {
				memory.add(question);
				memory.add(answer);
			}
		}
		return answer.text();
	}

	private ChatModel buildModel() {
		java.net.http.HttpClient.Builder http = java.net.http.HttpClient.newBuilder();
		Proxy proxy = NetworkSettings.getInstance().getProxy();
		if (proxy != null) {
			http.proxy(ProxySelector.of((InetSocketAddress) proxy.address()));
		}
		// A blank endpoint becomes null, so the builder uses its default base URL.
		return OpenAiChatModel.builder()
				.baseUrl(StringUtils.defaultIfBlank(settings.getEndpoint(), null))
				.apiKey(settings.getApiKey())
				.modelName(settings.getModel())
				.httpClientBuilder(new JdkHttpClientBuilder().httpClientBuilder(http))
				.build();
	}
}
