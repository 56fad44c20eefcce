// Part of the stand-in backend (stubs/backend): following complaints. Lists, search, detail,
// votes, comments, feedback (close/reopen), the news feed (notifications) and the profile update,
// all answered from the Store (see Routes).
//
// An issue is a JsonObject in store.records("issues"), in the shape of the app's Issue2: "_id",
// "issue_number", "title", "description", "address", "landmark", "latitude", "longitude",
// "cat_id", "cat_name", "subcat_id", "subcat_name", "zone_name", "ward_name", "status_code",
// "status_name", "created_at" (seconds), "user" {"_id" (the Store.User id), "first_name",
// "last_name"} and "image_url" {"url", "list_image_url"}. These routes add to it "comments"
// [{"_id", "content", "created_at", "user_id"}], "votes" [{"user_id", "created_at"}] and
// "feedback_type" ("Satisfied", "Neutral", "Dissatisfied"), and answer each model's own view.
// The news feed is store.records("newsfeeds"): Notification2's fields plus "user_id" (the
// recipient; none for a general notice, which goes to everyone), "comment_id", "sender_id" (the
// commenter, answered as "sender"), "read_by" and "deleted_by"; general notices are seeded from
// backend/issue-track.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

final class IssueTrackRoutes {

	private static final int PAGE_SIZE = 10;

	private IssueTrackRoutes() {
	}

	static void register(StubBackend backend) {
		Store store = backend.store;
		try (Reader in = new InputStreamReader(IssueTrackRoutes.class.getResourceAsStream("issue-track.json"), StandardCharsets.UTF_8)) {
			for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("newsfeeds")) {
				store.records("newsfeeds").add(e.getAsJsonObject());
			}
		} catch (Exception e) {
			throw new IllegalStateException("backend/issue-track.json missing", e);
		}

		// the signed-in citizen's complaints in the filter's statuses, date range, categories and zones (IssueListTask2)
		backend.route("GET", ".*/issues/search", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return Routes.failure(302, "Please sign in again");
			List<String> statuses = r.params("options[arrStatus][]"), categories = r.params("options[cat_ids][]"), subcategories = r.params("options[subcat_ids][]");
			List<String> zones = zoneNames(store, r.params("options[zones][]"));
			long from = seconds(r.param("options[start_date]"), 0), to = seconds(r.param("options[end_date]"), 1);
			List<JsonObject> found = find(store, i -> id(user).equals(owner(i)) && (statuses.isEmpty() || statuses.contains(str(i, "status_code")))
					&& (categories.isEmpty() && subcategories.isEmpty() || categories.contains(str(i, "cat_id")) || subcategories.contains(str(i, "subcat_id")))
					&& (zones.isEmpty() || zones.contains(str(i, "zone_name")) || zones.contains(str(i, "ward_name")))
					&& i.get("created_at").getAsLong() >= from && i.get("created_at").getAsLong() < to);
			sort(found, r.param("options[sort]"), r.param("options[latitude]"), r.param("options[longitude]"));
			JsonObject answer = page(found, r.param("page"), "issues", i -> issueView(store, i));
			answer.addProperty("total_pages", pages(found));
			return answer;
		});

		// everyone's complaints by the complainant's mobile number, the complaint number or words of the title
		backend.route("GET", ".*/issues/new_search", (r, m) -> {
			Store.User viewer = store.findByToken(r.param("auth_token"));
			String term = r.param("options[search]") == null ? "" : r.param("options[search]").trim().toLowerCase(Locale.ROOT);
			List<JsonObject> found = find(store, i -> term.isEmpty() || term.equals(str(i, "issue_number").toLowerCase(Locale.ROOT))
					|| str(i, "title").toLowerCase(Locale.ROOT).contains(term) || owner(store, i) != null && term.equals(owner(store, i).mobile));
			sort(found, "distance", r.param("options[latitude]"), r.param("options[longitude]"));
			JsonObject answer = page(found, r.param("page"), "issues", i -> complaintView(store, i, viewer));
			answer.addProperty("total_pages", pages(found));
			return answer;
		});

		backend.route("GET", ".*/issues/([^/]+)/get_issue_details", (r, m) -> {
			JsonObject issue = issue(store, m.group(1));
			if (issue == null) return Routes.failure(404, "This complaint was not found");
			Store.User viewer = store.findByToken(r.param("auth_token"));
			JsonObject view = complaintView(store, issue, viewer);
			view.add("issue_number", issue.get("issue_number"));
			view.add("locality", issue.get("locality"));
			view.add("status_name", issue.get("status_name"));
			view.add("created_at", issue.get("created_at"));
			view.add("votes", map(list(issue, "votes"), v -> voteView(store, v)));
			view.add("comments", map(list(issue, "comments"), c -> commentView(store, c)));
			if (viewer != null && r.param("notification_id") != null) {
				for (JsonObject n : store.records("newsfeeds")) {
					if (r.param("notification_id").equals(str(n, "_id"))) markRead(n, viewer);
				}
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("success", true);
			answer.add("issue", view);
			return answer;
		});

		backend.route("POST", ".*/issues/([^/]+)/vote", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			JsonObject issue = issue(store, m.group(1));
			if (user == null) return Routes.failure(302, "Please sign in again");
			if (issue == null) return Routes.failure(404, "This complaint was not found");
			if (voted(issue, user)) return Routes.failure(409, "You have already voted on this complaint");
			JsonObject vote = new JsonObject();
			vote.addProperty("user_id", id(user));
			vote.addProperty("created_at", now());
			array(issue, "votes").add(vote);
			return Routes.message("Your vote is counted");
		});

		backend.route("GET", ".*/issues/([^/]+)/get_votes", (r, m) -> {
			JsonObject issue = issue(store, m.group(1));
			if (issue == null) return Routes.failure(404, "This complaint was not found");
			JsonObject answer = page(list(issue, "votes"), r.param("page"), "votes", v -> voteView(store, v));
			answer.addProperty("page", 1);
			return answer;
		});

		// an issue's comments, or with notification=true the owner's notifications about it
		backend.route("GET", ".*/issues/([^/]+)/comments", (r, m) -> {
			JsonObject issue = issue(store, m.group(1));
			if (issue == null) return Routes.failure(404, "This complaint was not found");
			if ("true".equals(r.param("notification"))) {
				Store.User user = store.findByToken(r.param("auth_token"));
				return page(feed(store, user, n -> m.group(1).equals(str(n, "issue_id"))), r.param("page"), "comments", n -> {
					JsonObject c = commentView(store, comment(issue, str(n, "comment_id")));
					c.addProperty("_id", str(n, "_id"));
					c.addProperty("comment_id", str(n, "comment_id"));
					return c;
				});
			}
			List<JsonObject> comments = new ArrayList<>(list(issue, "comments"));
			if ("desc".equals(r.param("sort"))) java.util.Collections.reverse(comments);
			return page(comments, r.param("page"), "comments", c -> commentView(store, c));
		});

		// a comment; with status_code it is the owner's feedback that closes or reopens the complaint
		backend.route("POST", ".*/issues/([^/]+)/comments", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			JsonObject issue = issue(store, m.group(1));
			if (user == null) return Routes.failure(302, "Please sign in again");
			if (issue == null) return Routes.failure(404, "This complaint was not found");
			String text = r.param("comment[content]");
			if (text == null || text.trim().isEmpty()) return Routes.failure(422, "Please write a comment");
			String message = "Your comment is added";
			if (r.param("status_code") != null) {
				if (!id(user).equals(owner(issue))) return Routes.failure(403, "Only the complainant can close or reopen this complaint");
				JsonObject status = status(store, r.param("status_code"));
				if (status == null) return Routes.failure(422, "Unknown status " + r.param("status_code"));
				issue.add("status_code", status.get("code"));
				issue.add("status_name", status.get("name"));
				issue.addProperty("feedback_type", r.param("comment[feedback_type]"));
				message = "The complaint is now " + status.get("name").getAsString().toLowerCase(Locale.ROOT);
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("_id", "c" + store.newCode(8));
			comment.addProperty("content", text.trim());
			comment.addProperty("created_at", now());
			comment.addProperty("user_id", id(user));
			array(issue, "comments").add(comment);
			if (!id(user).equals(owner(issue))) {
				JsonObject n = new JsonObject();
				n.addProperty("_id", "n" + store.newCode(8));
				n.addProperty("issue_id", str(issue, "_id"));
				n.addProperty("comment_id", str(comment, "_id"));
				n.addProperty("user_id", owner(issue));
				n.addProperty("sender_id", id(user));
				n.addProperty("type", "comment");
				n.addProperty("timestamp", now());
				JsonObject content = new JsonObject();
				content.addProperty("title", "New comment on " + str(issue, "title"));
				content.addProperty("text", text.trim());
				n.add("content", content);
				store.records("newsfeeds").add(n);
			}
			Map<String, Object> answer = Routes.message(message);
			answer.put("comment", commentView(store, comment));
			return answer;
		});

		// the comment's author or the complaint's owner deletes it, with its notifications
		backend.route("DELETE", ".*/issues/([^/]+)/comments/([^/]+)/delete", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			JsonObject issue = issue(store, m.group(1));
			JsonObject comment = issue == null ? null : comment(issue, m.group(2));
			if (user == null) return Routes.failure(302, "Please sign in again");
			if (comment == null) return Routes.failure(404, "This comment was not found");
			if (!id(user).equals(str(comment, "user_id")) && !id(user).equals(owner(issue))) return Routes.failure(403, "You cannot delete this comment");
			array(issue, "comments").remove(comment);
			store.records("newsfeeds").removeIf(n -> m.group(2).equals(str(n, "comment_id")));
			Map<String, Object> answer = Routes.message("The comment is deleted");
			JsonObject view = commentView(store, comment);
			view.addProperty("comment_id", m.group(2));
			answer.put("comment", view);
			return answer;
		});

		// the signed-in citizen's news feed: notices to everyone and notifications about their complaints
		backend.route("GET", ".*/newsfeeds", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return Routes.failure(302, "Please sign in again");
			List<JsonObject> feed = feed(store, user, n -> true);
			feed.sort(Comparator.comparingLong(n -> -n.get("timestamp").getAsLong()));
			JsonObject answer = page(feed, r.param("page"), "newsfeeds", n -> {
				JsonObject view = n.deepCopy();
				if (n.has("sender_id")) view.add("sender", person(store, user(store, str(n, "sender_id"))));
				view.addProperty("is_read", n.has("is_read") && n.get("is_read").getAsBoolean() || holds(n, "read_by", id(user)));
				return view;
			});
			answer.addProperty("current_page", number(r.param("page")));
			return answer;
		});

		// opening a notice marks it read
		backend.route("GET", ".*/newsfeeds/([^/]+)", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return Routes.failure(302, "Please sign in again");
			for (JsonObject n : feed(store, user, n -> m.group(1).equals(str(n, "_id")))) {
				markRead(n, user);
				return Routes.message("Marked as read");
			}
			return Routes.failure(404, "This notification was not found");
		});

		backend.route("POST", ".*/newsfeeds/([^/]+)/delete", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return Routes.failure(302, "Please sign in again");
			for (JsonObject n : feed(store, user, n -> m.group(1).equals(str(n, "_id")))) {
				if (n.has("user_id")) store.records("newsfeeds").remove(n);
				else array(n, "deleted_by").add(id(user));
				return Routes.message("The notification is deleted");
			}
			return Routes.failure(404, "This notification was not found");
		});

		// profile update, with a photo under user[avatar] kept as the avatar; a new mobile number must
		// first be verified with a code sent to it
		backend.route("PUT", ".*/auth", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return Routes.failure(302, "Please sign in again");
			String email = r.param("user[email]"), mobile = r.param("user[mobile_number]");
			if (email != null && store.findUser(email) != null && store.findUser(email) != user) return Routes.failure(422, "This email is already registered");
			user.firstName = r.param("user[first_name]");
			user.lastName = r.param("user[last_name]");
			user.gender = r.param("user[gender]");
			if (email != null) user.email = email;
			if (r.param("user[password]") != null) user.password = r.param("user[password]");
			if (r.files.containsKey("user[avatar]")) user.photo = store.keepFile("avatars", r.files.get("user[avatar]"));
			JsonObject data = profile(user);
			if (mobile != null && !mobile.equals(user.mobile)) {
				// the code goes to the new number, which the code screen reads from mobile_number
				user.newMobile = mobile;
				user.code = store.newCode(6);
				data.addProperty("mobile_number", mobile);
				data.addProperty("new_mobile_number", mobile);
				data.addProperty("mobile_change_pending", true);
				Map<String, Object> answer = Routes.failure(409, "A verification code was sent to " + mobile);
				((Map<String, Object>) answer.get("error")).put("data", data);
				return answer;
			}
			Map<String, Object> answer = Routes.message("Your profile is updated");
			answer.put("data", data);
			return answer;
		});
	}

	private static JsonObject profile(Store.User user) {
		JsonObject data = new JsonObject();
		data.addProperty("_id", id(user));
		data.addProperty("first_name", user.firstName);
		data.addProperty("last_name", user.lastName);
		data.addProperty("gender", user.gender);
		data.addProperty("email", user.email);
		data.addProperty("mobile_number", user.mobile);
		data.add("avatar", user.avatar());
		data.addProperty("social_provider", user.provider);
		return data;
	}

	/** Issue2: the record with its comments and notification count. */
	private static JsonObject issueView(Store store, JsonObject issue) {
		JsonObject view = issue.deepCopy();
		view.remove("votes");
		view.remove("feedback_type");
		view.add("comments", map(list(issue, "comments"), c -> commentView(store, c)));
		view.addProperty("comments_count", list(issue, "comments").size());
		view.addProperty("notifications_count", feed(store, owner(store, issue), n -> str(issue, "_id").equals(str(n, "issue_id"))).size());
		view.add("image_url", photo(issue));
		return view;
	}

	/** NewSearchResponse.Complaint (and the common part of IssueDetailResponse.IssueDetail). */
	private static JsonObject complaintView(Store store, JsonObject issue, Store.User viewer) {
		JsonObject view = new JsonObject();
		for (String key : new String[] {"_id", "title", "address", "landmark", "status_code"}) view.add(key, issue.get(key));
		view.add("status", issue.get("status_name"));
		view.add("timestamp", issue.get("created_at"));
		view.addProperty("vote_count", list(issue, "votes").size());
		view.addProperty("comment_count", list(issue, "comments").size());
		view.addProperty("is_voted", viewer != null && voted(issue, viewer));
		view.addProperty("feedback", issue.has("feedback_type") && !issue.get("feedback_type").isJsonNull() ? issue.get("feedback_type").getAsString() : "");
		view.add("photo", photo(issue));
		Store.User owner = owner(store, issue);
		view.add("user", owner != null ? person(store, owner) : issue.get("user"));
		return view;
	}

	/** The complaint's photo; one raised without a photo gets the server's missing-image address. */
	private static JsonObject photo(JsonObject issue) {
		JsonObject photo = issue.has("image_url") && issue.get("image_url").isJsonObject() ? issue.getAsJsonObject("image_url").deepCopy() : new JsonObject();
		for (String key : new String[] {"url", "image_url", "list_image_url", "thumbnail_url"}) {
			if (!photo.has(key) || photo.get(key).isJsonNull()) photo.addProperty(key, "/images/missing_img.png");
		}
		return photo;
	}

	private static JsonObject voteView(Store store, JsonObject vote) {
		JsonObject view = new JsonObject();
		Store.User voter = user(store, str(vote, "user_id"));
		view.add("user", person(store, voter));
		view.add("created_at", vote.get("created_at"));
		view.addProperty("complaint_count", find(store, i -> str(vote, "user_id").equals(owner(i))).size());
		return view;
	}

	private static JsonObject commentView(Store store, JsonObject comment) {
		JsonObject view = new JsonObject();
		view.add("_id", comment.get("_id"));
		view.add("content", comment.get("content"));
		view.add("created_at", comment.get("created_at"));
		view.add("user", person(store, user(store, str(comment, "user_id"))));
		return view;
	}

	/** A citizen as the app's Officer reads a person (user_type 6 is a citizen). */
	private static JsonObject person(Store store, Store.User user) {
		JsonObject json = new JsonObject();
		if (user == null) return json;
		json.addProperty("_id", id(user));
		json.addProperty("first_name", user.firstName);
		json.addProperty("last_name", user.lastName);
		json.addProperty("name", (user.firstName + " " + user.lastName).trim());
		json.addProperty("user_type", 6);
		json.add("avatar", user.avatar());
		return json;
	}

	private static List<JsonObject> feed(Store store, Store.User user, Predicate<JsonObject> which) {
		String id = user == null ? "" : id(user);
		List<JsonObject> feed = new ArrayList<>();
		for (JsonObject n : store.records("newsfeeds")) {
			if ((n.has("user_id") ? id.equals(str(n, "user_id")) : !holds(n, "deleted_by", id)) && which.test(n)) feed.add(n);
		}
		return feed;
	}

	private static void markRead(JsonObject n, Store.User user) {
		if (n.has("user_id")) n.addProperty("is_read", true);
		else array(n, "read_by").add(id(user));
	}

	private static JsonObject page(List<JsonObject> items, String page, String key, java.util.function.Function<JsonObject, JsonObject> view) {
		int from = (Math.max(number(page), 1) - 1) * PAGE_SIZE;
		JsonObject answer = new JsonObject();
		answer.addProperty("success", true);
		answer.add(key, map(items.subList(Math.min(from, items.size()), Math.min(from + PAGE_SIZE, items.size())), view));
		return answer;
	}

	private static int pages(List<JsonObject> items) {
		return (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	private static JsonArray map(List<JsonObject> items, java.util.function.Function<JsonObject, JsonObject> view) {
		JsonArray array = new JsonArray();
		for (JsonObject item : items) array.add(view.apply(item));
		return array;
	}

	/** Newest first, or nearest first when a position is given and the sort is by distance. */
	private static void sort(List<JsonObject> issues, String sort, String latitude, String longitude) {
		double lat = latitude == null ? 0 : Double.parseDouble(latitude), lng = longitude == null ? 0 : Double.parseDouble(longitude);
		if ("distance".equals(sort) && (lat != 0 || lng != 0)) {
			issues.sort(Comparator.comparingDouble(i -> Math.hypot(i.get("latitude").getAsDouble() - lat, i.get("longitude").getAsDouble() - lng)));
		} else {
			issues.sort(Comparator.comparingLong(i -> -i.get("created_at").getAsLong()));
		}
	}

	private static List<JsonObject> find(Store store, Predicate<JsonObject> which) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject issue : store.records("issues")) {
			if (which.test(issue)) found.add(issue);
		}
		return found;
	}

	private static JsonObject issue(Store store, String id) {
		List<JsonObject> found = find(store, i -> id.equals(str(i, "_id")));
		return found.isEmpty() ? null : found.get(0);
	}

	/** The names of the zones and wards (reference data) with the given ids; a complaint names its zone and ward. */
	private static List<String> zoneNames(Store store, List<String> ids) {
		List<String> names = new ArrayList<>();
		for (JsonElement z : store.reference.getAsJsonArray("zones")) {
			if (ids.contains(str(z.getAsJsonObject(), "_id"))) names.add(str(z.getAsJsonObject(), "name"));
			for (JsonElement w : z.getAsJsonObject().getAsJsonArray("wards")) {
				if (ids.contains(str(w.getAsJsonObject(), "_id"))) names.add(str(w.getAsJsonObject(), "name"));
			}
		}
		return names;
	}

	private static JsonObject comment(JsonObject issue, String id) {
		for (JsonObject c : list(issue, "comments")) {
			if (id.equals(str(c, "_id"))) return c;
		}
		return null;
	}

	private static JsonObject status(Store store, String code) {
		for (JsonElement s : store.reference.getAsJsonArray("issue_statuses")) {
			if (code.equals(str(s.getAsJsonObject(), "code"))) return s.getAsJsonObject();
		}
		return null;
	}

	private static String owner(JsonObject issue) {
		return issue.has("user") ? str(issue.getAsJsonObject("user"), "_id") : "";
	}

	private static Store.User owner(Store store, JsonObject issue) {
		return user(store, owner(issue));
	}

	private static Store.User user(Store store, String id) {
		synchronized (store) {
			for (Store.User user : store.users) {
				if (id(user).equals(id)) return user;
			}
		}
		return null;
	}

	private static String id(Store.User user) {
		return String.valueOf(user.id);
	}

	private static List<JsonObject> list(JsonObject json, String key) {
		List<JsonObject> items = new ArrayList<>();
		if (json.has(key)) {
			for (JsonElement e : json.getAsJsonArray(key)) items.add(e.getAsJsonObject());
		}
		return items;
	}

	private static boolean holds(JsonObject json, String key, String id) {
		return json.has(key) && json.getAsJsonArray(key).contains(new JsonPrimitive(id));
	}

	private static boolean voted(JsonObject issue, Store.User user) {
		for (JsonObject v : list(issue, "votes")) {
			if (id(user).equals(str(v, "user_id"))) return true;
		}
		return false;
	}

	private static JsonArray array(JsonObject json, String key) {
		if (!json.has(key)) json.add(key, new JsonArray());
		return json.getAsJsonArray(key);
	}

	private static String str(JsonObject json, String key) {
		return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
	}

	private static int number(String text) {
		return text == null || text.isEmpty() ? 1 : Integer.parseInt(text);
	}

	/** The start (or, with days 1, the end) of a yyyy-MM-dd day in seconds; no date is no limit. */
	private static long seconds(String day, int days) {
		if (day == null) return days == 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
		return LocalDate.parse(day).plusDays(days).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
