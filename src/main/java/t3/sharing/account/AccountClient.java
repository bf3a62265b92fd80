package t3.sharing.account;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.utils.UrlConnections;
import t3.common.account.AccountManager;
import t3.common.auth.LoginSettings;
import t3.sharing.SharedFolder;
import t3.sharing.SharedFolderRole;
import t3.sharing.SharedResource;
import t3.sharing.model.Resource;

/**
 * Talks to the team-sharing part of the account service ({@code /sharing} under the sign-in service of
 * {@link LoginSettings}) for the signed-in account. Signed out, the account has no shared folders, resources or
 * invitations, and every change is refused; so is every change the service does not answer with success.
 */
public final class AccountClient {

	/**
	 * A pending invitation of the signed-in account: to a shared folder, or a quick share of one resource.
	 */
	public static final class Invitation {
		private final String id;
		private final String name;
		private final String from;
		private final boolean quickShare;

		Invitation(JsonObject json) {
			// A missing member makes this throw instead of yielding a partial invitation.
			this.id = json.get("id").getAsString();
			this.name = json.get("name").getAsString();
			this.from = json.get("from").getAsString();
			this.quickShare = json.get("quickShare").getAsBoolean();
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getFrom() {
			return from;
		}

		public boolean isQuickShare() {
			return quickShare;
		}
	}

	private AccountClient() {
	}

	public static boolean isAuthenticated() {
		// Only checks that a token is held, not that the service still accepts it.
		return AccountManager.INSTANCE.getAccessToken() != null;
	}

	public static List<SharedFolder> getSharedFolders() {
		List<SharedFolder> folders = new ArrayList<>();
		// Signed out, refused and unreachable all give an empty list.
		for (JsonElement folder : readList("/folders")) {
			folders.add(toFolder(folder.getAsJsonObject()));
		}
		return folders;
	}

	public static List<Invitation> getInvitations() {
		List<Invitation> invitations = new ArrayList<>();
		for (JsonElement invitation : readList("/invitations")) {
			invitations.add(new Invitation(invitation.getAsJsonObject()));
		}
		return invitations;
	}

	public static Resource getResource(String hexId) {
		// The id must be a valid 24-character hex object id, or building the resource throws.
		JsonObject json = call("GET", "/resources/" + hexId, null);
		if (json == null) {
			return null;
		}
		ObjectId folderId = new ObjectId(json.get("folderId").getAsString());
		// No local folder is set and the shared folder id is, so isShared is true. A JSON null
		// lockOwner means no lock.
		return new SharedResource(new ObjectId(hexId), new Resource.Metadata(null, folderId.toHexString()), folderId,
				json.get("lockOwner").isJsonNull() ? null : new SharedResource.Lock(json.get("lockOwner").getAsString()));
	}

	public static boolean leaveFolder(String folderId) {
		// Success needs a 200 answer whose body parses as a JSON object; the content itself is
		// ignored.
		return call("POST", "/folders/" + folderId + "/leave", null) != null;
	}

	public static boolean deleteFolder(String folderId) {
		return call("DELETE", "/folders/" + folderId, null) != null;
	}

	/**
	 * Accepts or declines an invitation to a shared folder or a quick share.
	 *
	 * @return whether the answer was taken
	 */
	public static boolean answerInvitation(String invitationId, boolean accept) {
		// The flag only picks the /accept or /decline path.
		return call("POST", "/invitations/" + invitationId + (accept ? "/accept" : "/decline"), null) != null;
	}

	/**
	 * @return the renamed folder, or null when the rename was refused
	 */
	public static SharedFolder renameFolder(String folderId, String name) {
		JsonObject body = new JsonObject();
		body.addProperty("name", name);
		JsonObject json = call("POST", "/folders/" + folderId + "/rename", body);
		return json == null ? null : toFolder(json);
	}

	/**
	 * Sets or removes the read-only lock of a shared resource.
	 *
	 * @return whether the change was taken
	 */
	public static boolean setLock(String resourceId, boolean locked) {
		JsonObject body = new JsonObject();
		body.addProperty("locked", locked);
		return call("POST", "/resources/" + resourceId + "/lock", body) != null;
	}

	private static SharedFolder toFolder(JsonObject json) {
		// The role text must match a SharedFolderRole name exactly, or valueOf throws.
		return new SharedFolder(new ObjectId(json.get("id").getAsString()), json.get("name").getAsString(),
				SharedFolderRole.valueOf(json.get("role").getAsString()));
	}

	private static List<JsonElement> readList(String path) {
		JsonObject json = call("GET", path, null);
		List<JsonElement> items = new ArrayList<>();
		if (json != null) {
			// A 200 answer has to carry an "items" array.
			json.getAsJsonArray("items").forEach(items::add);
		}
		return items;
	}

	/**
	 * Sends the request for the signed-in account; the service's JSON answer, or null when signed out, refused or
	 * unreachable.
	 */
	private static JsonObject call(String method, String path, JsonObject body) {
		String token = AccountManager.INSTANCE.getAccessToken();
		// Signed out, no request is sent at all.
		if (token == null) {
			return null;
		}
		try {
			// Each call reads the base URL again from a new LoginSettings.
			HttpURLConnection connection = (HttpURLConnection) UrlConnections.openConnection(new LoginSettings().getBaseUrl() + "/sharing" + path);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Authorization", "Bearer " + token);
			if (body != null) {
				connection.setRequestProperty("Content-Type", "application/json");
				// Only requests with a body write one; setDoOutput has to come before
				// getOutputStream.
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			// Only 200 counts as success; any other code, 201 and 204 included, gives null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.info("Sharing service refused {} {}: {}", method, path, connection.getResponseCode());
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				// A 200 answer that is not a JSON object throws here, because only IOException is
				// caught below.
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (IOException e) {
			Logger.warn(e, "Sharing service not reached");
			return null;
		}
	}
}
