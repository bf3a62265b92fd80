package stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.types.ObjectId;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the team-sharing part of the account service, served by {@link SignInStandIn} under
 * {@code /sharing}. It keeps shared folders (each member with a role: ADMIN, WRITE or READ) and pending invitations
 * in memory. The signed-in account lists its folders and invitations, answers invitations (accepting a folder
 * invitation makes it a member with the invited role), renames and deletes folders it administers and leaves
 * folders, unless it is their only administrator. Other accounts act through {@code POST /sharing/invite} with
 * {@code {"from", "to", "folder", "role"}} (a new folder of {@code from}, to which {@code to} is invited) or
 * {@code {"from", "to", "quickShare"}} (a quick share of a resource of that name). The service keeps no resources.
 */
final class SharingStandIn {

	private static final class Folder {
		String name;
		final Map<String, String> members = new ConcurrentHashMap<>();
	}

	private static final class Invitation {
		String to;
		String from;
		String name;
		String folderId;
		String role;
	}

	private final Map<String, Folder> folders = new ConcurrentHashMap<>();
	private final Map<String, Invitation> invitations = new ConcurrentHashMap<>();

	/**
	 * Answers a request under {@code /sharing} for the account of its bearer token (null when it has none).
	 */
	boolean handle(String method, String path, String body, String account, Response response, Callback callback) {
		JsonObject json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		if (path.equals("/invite") && method.equals("POST")) {
			return invite(json, response, callback);
		}
		if (account == null) {
			return status(response, callback, HttpStatus.UNAUTHORIZED_401);
		}
		String[] parts = path.split("/");
		if (path.equals("/folders")) {
			JsonArray items = new JsonArray();
			folders.forEach((id, folder) -> {
				if (folder.members.containsKey(account)) {
					items.add(toJson(id, folder, account));
				}
			});
			return list(response, callback, items);
		}
		if (path.equals("/invitations")) {
			JsonArray items = new JsonArray();
			invitations.forEach((id, invitation) -> {
				if (invitation.to.equals(account)) {
					JsonObject item = new JsonObject();
					item.addProperty("id", id);
					item.addProperty("name", invitation.name);
					item.addProperty("from", invitation.from);
					item.addProperty("quickShare", invitation.folderId == null);
					items.add(item);
				}
			});
			return list(response, callback, items);
		}
		if (parts.length >= 3 && parts[1].equals("invitations")) {
			Invitation invitation = invitations.get(parts[2]);
			if (invitation == null || !invitation.to.equals(account)) {
				return status(response, callback, HttpStatus.NOT_FOUND_404);
			}
			invitations.remove(parts[2]);
			Folder folder = invitation.folderId == null ? null : folders.get(invitation.folderId);
			if (path.endsWith("/accept") && folder != null) {
				folder.members.put(account, invitation.role);
			}
			return ok(response, callback, new JsonObject());
		}
		Folder folder = parts.length >= 3 && parts[1].equals("folders") ? folders.get(parts[2]) : null;
		if (folder == null || !folder.members.containsKey(account)) {
			return status(response, callback, HttpStatus.NOT_FOUND_404);
		}
		boolean admin = "ADMIN".equals(folder.members.get(account));
		if (method.equals("DELETE") && admin) {
			folders.remove(parts[2]);
			invitations.values().removeIf(invitation -> parts[2].equals(invitation.folderId));
			return ok(response, callback, new JsonObject());
		}
		if (path.endsWith("/rename") && admin && json.has("name")) {
			folder.name = json.get("name").getAsString();
			return ok(response, callback, toJson(parts[2], folder, account));
		}
		if (path.endsWith("/leave") && (!admin || folder.members.values().stream().filter("ADMIN"::equals).count() > 1)) {
			folder.members.remove(account);
			return ok(response, callback, new JsonObject());
		}
		return status(response, callback, HttpStatus.FORBIDDEN_403);
	}

	private boolean invite(JsonObject json, Response response, Callback callback) {
		Invitation invitation = new Invitation();
		invitation.from = json.get("from").getAsString();
		invitation.to = json.get("to").getAsString();
		if (json.has("folder")) {
			Folder folder = new Folder();
			folder.name = json.get("folder").getAsString();
			folder.members.put(invitation.from, "ADMIN");
			invitation.folderId = new ObjectId().toHexString();
			folders.put(invitation.folderId, folder);
			invitation.name = folder.name;
			invitation.role = json.get("role").getAsString();
		} else {
			invitation.name = json.get("quickShare").getAsString();
		}
		String id = new ObjectId().toHexString();
		invitations.put(id, invitation);
		JsonObject answer = new JsonObject();
		answer.addProperty("id", id);
		return ok(response, callback, answer);
	}

	private static JsonObject toJson(String id, Folder folder, String account) {
		JsonObject json = new JsonObject();
		json.addProperty("id", id);
		json.addProperty("name", folder.name);
		json.addProperty("role", folder.members.get(account));
		return json;
	}

	private static boolean list(Response response, Callback callback, JsonArray items) {
		JsonObject json = new JsonObject();
		json.add("items", items);
		return ok(response, callback, json);
	}

	private static boolean ok(Response response, Callback callback, JsonObject json) {
		return HttpStandIn.answer(response, callback, HttpStatus.OK_200, "application/json", json.toString());
	}

	private static boolean status(Response response, Callback callback, int status) {
		return HttpStandIn.answer(response, callback, status, "application/json", "{\"status\":" + status + "}");
	}
}
