// Part of the stand-in backend (stubs/backend): raising complaints (new or from drafts), feedback,
// drainage requests, SOS alerts, emergency help and feedback competition entries (see Routes).
//
// A complaint raised here is a JsonObject in store.records("issues"), in the shape of the app's
// Issue2 / IssueDetailResponse / NewSearchResponse.Complaint: "_id" ("i" + 8 digits),
// "issue_number" (city code + running number, the complaint no. the app shows), "title" (the
// category as the app sends it), "description", "address", "landmark", "locality", "latitude",
// "longitude" (numbers), "cat_id", "cat_name", "subcat_id", "subcat_name" (names from the
// reference categories), "zone_name", "ward_name", "status_code"/"status_name" (the first
// reference issue status), "created_at" (seconds; a draft's offline_created_at when it has one),
// "channel_id", "user" {"_id" (the Store.User id), "first_name", "last_name"} and "image_url"
// {"url", "list_image_url"} when a photo came, whose bytes Store.keepFile keeps and serves,
// "rwa_office_id" when it went to the citizen's RWA office, and "statutary_authority" and
// "assigned_user_id" when an encroachment complaint named a jurisdiction and its officer.
// An RWA membership (issues/verify_rwa_code: the office's rwa_office_code from the reference
// rwa_offices) is kept in records "rwa_memberships" with "_id", "rwa_office_id" and "user_id".
// The statutory officers of each authority (jurisdiction) are seeded from backend/issue-submit.json.
// The other forms are kept as posted in records "feedbacks", "drainage_requests", "sos",
// "emergency_help" and "participations", each with "_id", "created_at" and the poster's "user_id".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.Map;

final class IssueSubmitRoutes {

	private IssueSubmitRoutes() {
	}

	static void register(StubBackend backend) {
		Store store = backend.store;
		JsonArray officers;
		try (Reader in = new InputStreamReader(IssueSubmitRoutes.class.getResourceAsStream("issue-submit.json"), StandardCharsets.UTF_8)) {
			officers = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("statutory_officers");
		} catch (Exception e) {
			throw new IllegalStateException("backend/issue-submit.json missing", e);
		}

		// a new complaint, multipart with the photo under issue[image] (DraftIssueUploader)
		backend.route("POST", ".*/issues", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return Routes.failure(302, "Please sign in again");
			JsonObject category = find(store.reference.getAsJsonArray("categories"), r.param("issue[cat_id]"));
			if (category == null) return Routes.failure(422, "Please choose a category");
			JsonObject sub = find(category.getAsJsonArray("subcategories"), r.param("issue[subcat_id]"));
			JsonObject issue = new JsonObject();
			String id = "i" + store.newCode(8);
			issue.addProperty("_id", id);
			issue.addProperty("issue_number", store.reference.getAsJsonObject("city").get("city_code").getAsString()
					+ (1001 + store.records("issues").size()));
			issue.addProperty("title", r.param("issue[title]"));
			issue.addProperty("description", r.param("issue[description]"));
			issue.addProperty("address", r.param("issue[address]"));
			issue.addProperty("landmark", r.params.getOrDefault("issue[manual_address]", ""));
			issue.addProperty("locality", r.params.getOrDefault("issue[locality]", ""));
			issue.addProperty("latitude", Double.parseDouble(r.param("issue[latitude]")));
			issue.addProperty("longitude", Double.parseDouble(r.param("issue[longitude]")));
			issue.add("cat_id", category.get("_id"));
			issue.add("cat_name", category.get("name"));
			issue.addProperty("subcat_id", sub == null ? 0 : sub.get("_id").getAsInt());
			issue.addProperty("subcat_name", sub == null ? "" : sub.get("name").getAsString());
			issue.addProperty("zone_name", r.params.getOrDefault("issue[zone_name]", ""));
			issue.addProperty("ward_name", r.params.getOrDefault("issue[ward_name]", ""));
			JsonObject status = store.reference.getAsJsonArray("issue_statuses").get(0).getAsJsonObject();
			issue.add("status_code", status.get("code"));
			issue.add("status_name", status.get("name"));
			issue.addProperty("created_at", seconds(r.param("issue[offline_created_at]")));
			issue.addProperty("channel_id", r.param("issue[channel_id]"));
			if (r.param("issue[rwa_office_id]") != null) issue.addProperty("rwa_office_id", r.param("issue[rwa_office_id]"));
			if (r.param("issue[statutary_authority]") != null) issue.addProperty("statutary_authority", r.param("issue[statutary_authority]"));
			if (r.param("issue[assigned_user_id]") != null) issue.addProperty("assigned_user_id", r.param("issue[assigned_user_id]"));
			JsonObject by = new JsonObject();
			by.addProperty("_id", String.valueOf(user.id));
			by.addProperty("first_name", user.firstName);
			by.addProperty("last_name", user.lastName);
			issue.add("user", by);
			byte[] photo = r.files.get("issue[image]");
			if (photo != null) {
				JsonObject image = new JsonObject();
				image.addProperty("url", store.keepFile("issues", photo));
				image.add("list_image_url", image.get("url"));
				issue.add("image_url", image);
			}
			store.records("issues").add(issue);
			JsonObject data = new JsonObject();
			data.addProperty("_id", id);
			data.add("complaint_no", issue.get("issue_number"));
			JsonObject answer = new JsonObject();
			answer.addProperty("success", true);
			answer.add("data", data);
			return answer;
		});

		// the code of an RWA office, sent under an empty parameter name, makes the citizen a member
		backend.route("POST", ".*/issues/verify_rwa_code", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return Routes.failure(302, "Please sign in again");
			JsonObject office = find(store.reference.getAsJsonArray("rwa_offices"), r.param("rwa_office_id"));
			if (office == null || !office.get("rwa_office_code").getAsString().equalsIgnoreCase(r.params.getOrDefault("", ""))) {
				return Routes.failure(422, "The RWA code does not match this office");
			}
			JsonObject membership = new JsonObject();
			membership.addProperty("_id", "m" + store.newCode(8));
			membership.add("rwa_office_id", office.get("_id"));
			membership.addProperty("user_id", String.valueOf(user.id));
			store.records("rwa_memberships").add(membership);
			JsonObject answer = new JsonObject();
			answer.addProperty("success", true);
			answer.addProperty("message", "Your membership of the RWA at " + office.get("address").getAsString() + " is active");
			JsonObject data = new JsonObject();
			data.add("rwa_membership_id", membership.get("_id"));
			data.add("rwa_office_id", office.get("_id"));
			answer.add("data", data);
			return answer;
		});

		// the statutory officers of a jurisdiction, whom an encroachment complaint can be assigned to
		backend.route("GET", ".*/issues/fetch_statutary_officers", (r, m) -> {
			if (store.findByToken(r.param("auth_token")) == null) return Routes.failure(302, "Please sign in again");
			JsonArray data = new JsonArray();
			for (JsonElement officer : officers) {
				if (officer.getAsJsonObject().get("statutary_authority").getAsString().equals(r.param("statutary_authority"))) data.add(officer);
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("success", true);
			answer.add("data", data);
			return answer;
		});

		// feedback to a department (WriteFeedbackActivity), or with a photo and a satisfaction
		// level (AirPollutionFeedbackActivity)
		backend.route("POST", ".*/feedbacks", (r, m) -> {
			if (r.param("feedback[content]") != null) {
				record(store, r, "feedbacks").addProperty("photo_size", r.files.containsKey("feedback[photo]") ? r.files.get("feedback[photo]").length : 0);
				return Routes.message("Thank you, " + r.param("feedback[user_name]") + ". Your feedback is recorded");
			}
			if (find(store.reference.getAsJsonArray("departments"), r.param("department_id")) == null) {
				return Routes.failure(422, "Please choose a department");
			}
			record(store, r, "feedbacks");
			return Routes.message("Thank you. Your feedback was sent to the " + r.param("department_name") + " department");
		});

		backend.route("POST", ".*/feedbacks/save_drainage_request", (r, m) -> {
			if (!r.files.containsKey("drainage_request[photo]")) {
				Map<String, Object> refusal = Routes.failure(422, "Please attach a photo of the site");
				((Map<String, Object>) refusal.get("error")).put("error_message", "Please attach a photo of the site");
				return refusal;
			}
			JsonObject request = record(store, r, "drainage_requests");
			request.addProperty("photo_size", r.files.get("drainage_request[photo]").length);
			return Routes.message("Your drainage request no. DR" + store.records("drainage_requests").size() + " is registered");
		});

		backend.route("POST", ".*/dynamiccontents/create_SOS_data", (r, m) -> {
			if (r.param("sos_data[contact_no1]") == null || r.param("sos_data[contact_no1]").isEmpty()) {
				return Routes.failure(422, "Please add an SOS contact");
			}
			record(store, r, "sos");
			return Routes.message("Your SOS message was sent to your contacts");
		});

		backend.route("POST", ".*/dynamiccontents/participate", (r, m) -> {
			record(store, r, "participations").addProperty("audio_size", r.files.containsKey("participate[audio]") ? r.files.get("participate[audio]").length : 0);
			return Routes.message("Your entry is received");
		});

		// emergency help requests to the health backend, posted as JSON
		backend.route("POST", ".*/emergency_help", (r, m) -> {
			JsonObject request = r.json();
			request.addProperty("_id", "e" + store.newCode(8));
			request.addProperty("created_at", System.currentTimeMillis() / 1000);
			store.records("emergency_help").add(request);
			return Routes.message("Help is on the way to " + request.get("address").getAsString());
		});
	}

	/** Keeps the posted fields as a record of the given kind. */
	private static JsonObject record(Store store, StubBackend.Request r, String kind) {
		JsonObject record = new JsonObject();
		r.params.forEach(record::addProperty);
		record.addProperty("_id", kind.charAt(0) + store.newCode(8));
		record.addProperty("created_at", System.currentTimeMillis() / 1000);
		Store.User user = store.findByToken(r.params.getOrDefault("auth_token", ""));
		if (user != null) record.addProperty("user_id", String.valueOf(user.id));
		store.records(kind).add(record);
		return record;
	}

	private static JsonObject find(Iterable<JsonElement> items, String id) {
		for (JsonElement item : items) {
			if (item.getAsJsonObject().get("_id").getAsString().equals(id)) return item.getAsJsonObject();
		}
		return null;
	}

	/** An ISO time with offset in seconds, or now. */
	private static long seconds(String time) {
		return time == null || time.isEmpty() ? System.currentTimeMillis() / 1000 : OffsetDateTime.parse(time).toEpochSecond();
	}
}
