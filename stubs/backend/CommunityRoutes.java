// Part of the stand-in backend (stubs/backend): the endpoints of the city information and community
// jobs (shops, cleanliness survey and ranking, who serves you, my ward, elected members, welfare schemes, news, covid-19, ...). Data the app never posts (the shops and their dishes) is seed data in
// backend/community.json; what the app posts (ratings, ...) is kept in the Store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class CommunityRoutes {

	private CommunityRoutes() {
	}

	static void register(StubBackend backend) {
		Store store = backend.store;
		JsonObject data = load();
		Map<String, byte[]> media = new ConcurrentHashMap<>();

		// shops with their average ratings (all three, or the one named by sort_by, best first)
		backend.route("GET", ".+/api/v1/shops/list", (r, m) -> {
			String sortBy = r.param("sort_by") == null ? "" : r.param("sort_by");
			List<JsonObject> shops = new ArrayList<>();
			for (JsonElement e : data.getAsJsonArray("shops")) {
				JsonObject seed = e.getAsJsonObject(), shop = new JsonObject();
				for (String key : new String[] {"name", "image", "latitude", "longitude"}) shop.add(key, seed.get(key));
				JsonObject category = new JsonObject(), details = new JsonObject();
				category.add("name", seed.get("category"));
				details.add("id", seed.get("id"));
				shop.add("category", category);
				shop.add("details", details);
				Double rating = shopRating(store, seed.get("id").getAsString(), sortBy);
				if (rating != null) shop.addProperty("rating", rating);
				shops.add(shop);
			}
			if (!sortBy.isEmpty()) shops.sort(Comparator.comparingDouble(s -> s.has("rating") ? -s.get("rating").getAsDouble() : 0));
			JsonObject answer = new JsonObject();
			answer.add("shops", toArray(shops));
			return answer;
		});

		backend.route("GET", ".+/api/v1/shops/item_list/(\\d+)", (r, m) -> {
			JsonObject shop = find(data.getAsJsonArray("shops"), "id", m.group(1));
			if (shop == null) return Routes.failure(404, "No such shop");
			JsonObject answer = new JsonObject();
			answer.add("items", shop.get("items"));
			return answer;
		});

		backend.route("POST", ".+/api/v1/shops/shop_rating/(\\d+)/(.*)", (r, m) -> {
			if (find(data.getAsJsonArray("shops"), "id", m.group(1)) == null) return Routes.failure(404, "No such shop");
			JsonObject rating = new JsonObject();
			rating.addProperty("shop_id", m.group(1));
			rating.addProperty("user_id", m.group(2));
			for (String key : new String[] {"over_all_hygine", "behaviour_staff", "food_quality"}) rating.addProperty(key, Double.parseDouble(r.param(key)));
			store.records("shop_ratings").add(rating);
			return Routes.message("Thank you for rating this shop");
		});

		// the cleanliness survey: one answer per question of the reference data
		backend.route("POST", ".+/api/v1/feedbacks/save_swachta_feedback", (r, m) -> {
			JsonObject feedback = new JsonObject();
			JsonArray answers = new JsonArray();
			for (int i = 0; r.param("swachta_feedback[answers][" + i + "][id]") != null; i++) {
				JsonObject answer = new JsonObject();
				for (String key : new String[] {"id", "title", "answer"}) answer.addProperty(key, r.param("swachta_feedback[answers][" + i + "][" + key + "]"));
				answers.add(answer);
			}
			if (answers.size() != store.reference.getAsJsonArray("swachh_questions").size()) return Routes.failure(422, "Please answer every question");
			feedback.addProperty("auth_token", r.param("auth_token"));
			feedback.add("answers", answers);
			store.records("swachh_feedback").add(feedback);
			return Routes.message("Thank you for taking the cleanliness survey");
		});

		// cleanliness ranking: an institution of one of six kinds, in a ward of its zone
		backend.route("POST", ".+/api/v1/feedbacks/save_swachta_survey", (r, m) -> {
			JsonObject zone = find(store.reference.getAsJsonArray("zones"), "_id", r.param("swachta_survey[zone_id]"));
			if (zone == null || find(zone.getAsJsonArray("wards"), "_id", r.param("swachta_survey[ward_id]")) == null) {
				return Routes.failure(422, "Please choose a ward of the zone");
			}
			JsonObject entry = new JsonObject();
			r.params.forEach((key, value) -> {
				if (key.startsWith("swachta_survey[")) entry.addProperty(key.substring(15, key.length() - 1), value);
			});
			store.records("swachh_ranking").add(entry);
			return Routes.message(entry.get("name").getAsString() + " is entered for the cleanliness ranking");
		});

		backend.route("GET", ".+/api/v1/dynamiccontents/get_departments", (r, m) -> {
			JsonObject answer = new JsonObject();
			answer.addProperty("success", true);
			answer.add("departments", store.reference.get("departments"));
			return answer;
		});

		// the officers of the ward at the given place: all of them, or those of a (sub)department
		backend.route("GET", ".+/api/v1/dynamiccontents/who_serve_you", (r, m) -> {
			JsonObject ward = wardAt(data, r.param("latitude"), r.param("longitude"));
			if (ward == null) return Routes.failure(404, "This place is outside the city's wards");
			String department = r.param("department");
			JsonArray officers = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("officers")) {
				JsonObject officer = e.getAsJsonObject();
				String of = officer.get("department").getAsString();
				if (officer.get("ward_id").equals(ward.get("ward_id")) && (department == null || department.isEmpty() || department.equals(of) || department.equals(parentOf(store, of)))) {
					officers.add(officer);
				}
			}
			JsonObject answer = new JsonObject();
			answer.add("ward", ward.get("ward_name"));
			answer.add("ward_name", ward.get("ward_name"));
			answer.add("zone_name", ward.get("zone_name"));
			answer.add("officers", officers);
			return answer;
		});

		// the geozone service: the zone and ward at a place, an empty answer outside the city
		backend.route("GET", "geozones.example/geozones/geo_ward_find.php", (r, m) -> {
			JsonObject ward = wardAt(data, r.param("latitude"), r.param("longitude"));
			if (ward == null) return "";
			JsonObject answer = new JsonObject(), found = ward.deepCopy();
			found.remove("area");
			answer.add("data", found);
			return answer;
		});

		// elected members, 10 a page, of the zones and wards given (options[zones][], repeated) and matching options[search]
		backend.route("GET", ".+/api/v1/dynamiccontents/get_elected_members", (r, m) -> {
			List<String> places = r.params("options[zones][]");
			String search = r.param("options[search]");
			List<JsonObject> members = new ArrayList<>();
			for (JsonElement e : data.getAsJsonArray("elected_members")) {
				JsonObject member = e.getAsJsonObject();
				if (!places.isEmpty() && !places.contains(member.get("zone_id").getAsString()) && !places.contains(member.get("ward_id").getAsString())) continue;
				if (search != null && !(member.get("name").getAsString() + " " + member.get("area").getAsString()).toLowerCase().contains(search.toLowerCase())) continue;
				members.add(member);
			}
			int page = Math.max(1, Integer.parseInt(r.param("page")));
			JsonObject answer = new JsonObject();
			answer.addProperty("status_code", 200);
			answer.add("elected_members", toArray(members.subList(Math.min(members.size(), (page - 1) * 10), Math.min(members.size(), page * 10))));
			return answer;
		});

		// welfare schemes, 5 a page
		backend.route("GET", ".+/api/v1/dynamiccontents/get_welfare_schemes", (r, m) -> {
			List<JsonObject> schemes = new ArrayList<>();
			data.getAsJsonArray("schemes").forEach(e -> schemes.add(e.getAsJsonObject()));
			int page = Math.max(1, Integer.parseInt(r.param("page")));
			JsonObject answer = new JsonObject();
			answer.addProperty("success", true);
			answer.addProperty("total_pages", (schemes.size() + 4) / 5);
			answer.add("schemes", toArray(schemes.subList(Math.min(schemes.size(), (page - 1) * 5), Math.min(schemes.size(), page * 5))));
			return answer;
		});

		// the news alert feed (Atom) that "What's new today" reads
		backend.route("GET", "www.google.co.in/alerts/feeds/.+", (r, m) -> {
			StringBuilder feed = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>City news</title>");
			for (JsonElement e : data.getAsJsonArray("news")) {
				JsonObject item = e.getAsJsonObject();
				String published = xml(item.get("published"));
				feed.append("<entry><title type=\"html\">").append(xml(item.get("title"))).append("</title><link href=\"").append(xml(item.get("link")))
						.append("\"/><published>").append(published).append("</published><updated>").append(published)
						.append("</updated><content type=\"html\">").append(xml(item.get("content"))).append("</content></entry>");
			}
			return feed.append("</feed>").toString();
		});

		// covid-19: an OTP to the signed-in user's mobile (checked by /auth/verify_otp), then the
		// quarantine registration with an optional face photo
		backend.route("POST", ".+/api/v1/auth/send_otp", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return Routes.failure(302, "Please sign in again");
			String mobile = r.param("mobile_number");
			if (mobile == null || !mobile.matches("\\d{10}")) return Routes.failure(422, "Please enter a valid mobile number");
			user.mobile = mobile;
			user.code = store.newCode(6);
			return Routes.message("An OTP was sent to " + mobile);
		});

		backend.route("POST", ".+/api/v1/auth/quarantine_registration", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return Routes.failure(302, "Please sign in again");
			if (!user.verified) return Routes.failure(401, "Please verify your mobile number first");
			JsonObject registration = new JsonObject(), answer = new JsonObject(), json = new JsonObject();
			registration.addProperty("user_id", String.valueOf(user.id));
			registration.addProperty("is_quarantine_patient", Boolean.parseBoolean(r.param("is_quarantine_patient")));
			byte[] photo = r.files.get("face_photo");
			registration.addProperty("face_photo_bytes", photo == null ? 0 : photo.length);
			store.records("quarantine").add(registration);
			if (photo == null) json.addProperty("_id", String.valueOf(user.id));
			else {
				// the photo goes to the media bucket; the patient's id is its face id, known once the app has it indexed
				String name = "quarantine/" + user.id + "/face_" + store.newCode(8) + ".jpg";
				media.put(name, photo);
				JsonObject avatar = new JsonObject();
				avatar.addProperty("url", "http://media.example/" + name + "?" + System.currentTimeMillis());
				json.add("avatar", avatar);
			}
			json.addProperty("first_name", user.firstName);
			json.addProperty("last_name", user.lastName);
			json.addProperty("mobile_number", user.mobile);
			answer.addProperty("success", true);
			answer.add("user", json);
			return answer;
		});

		// the face id of the quarantine selfie, as the face service indexed it
		backend.route("POST", ".+/api/v1/auth/update_faceid", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return Routes.failure(302, "Please sign in again");
			if (find(toArray(store.records("faces")), "FaceId", r.param("face_id")) == null) return Routes.failure(422, "This face is not indexed");
			JsonObject registration = null;
			for (JsonObject each : store.records("quarantine")) if (each.get("user_id").getAsString().equals(String.valueOf(user.id))) registration = each;
			if (registration == null) return Routes.failure(404, "Please register for quarantine first");
			registration.addProperty("face_id", r.param("face_id"));
			return Routes.message("Your face is registered for the attendance check");
		});

		// the face service (AWS Rekognition, JSON protocol, the action in X-Amz-Target): IndexFaces
		// keeps an image's bytes (sent, or a file of the media bucket) under a new face id;
		// SearchFacesByImage finds the faces of the collection whose kept bytes are identical
		backend.route("POST", "rekognition\\.[a-z0-9-]+\\.amazonaws\\.com/", (r, m) -> {
			JsonObject request = r.json(), image = request.getAsJsonObject("Image"), answer = new JsonObject();
			String action = r.headers.getOrDefault("x-amz-target", ""), collection = request.get("CollectionId").getAsString(), bytes;
			if (image.has("S3Object")) {
				// Only the object's Name is looked up, in the in-memory media map that
				// quarantine_registration fills; the Bucket the request names is ignored, while
				// Rekognition reads the object from that bucket in Amazon S3.
				byte[] file = media.get(image.getAsJsonObject("S3Object").get("Name").getAsString());
				if (file == null) throw new IllegalArgumentException("InvalidS3ObjectException: no such object");
				bytes = Base64.getEncoder().encodeToString(file);
			} else {
				bytes = image.get("Bytes").getAsString();
			}
			JsonArray found = new JsonArray();
			if (action.endsWith(".IndexFaces")) {
				// No face detection is done here: every image, even one without a face, gives
				// exactly one face record with a new random FaceId and a fixed Confidence of 99.9.
				// Rekognition instead indexes only the faces it detects, which can be none or
				// several, each with a computed confidence. A CollectionId never created is
				// accepted here, while Rekognition answers it with ResourceNotFoundException.
				JsonObject face = new JsonObject(), record = new JsonObject();
				face.addProperty("FaceId", UUID.randomUUID().toString());
				face.addProperty("Confidence", 99.9);
				JsonObject kept = face.deepCopy();
				kept.addProperty("collection", collection);
				kept.addProperty("bytes", bytes);
				store.records("faces").add(kept);
				record.add("Face", face);
				found.add(record);
				answer.add("FaceRecords", found);
			} else if (action.endsWith(".SearchFacesByImage")) {
				// FaceMatchThreshold and MaxFaces are ignored here, and a CollectionId with no
				// kept faces simply gives an empty FaceMatches rather than Rekognition's
				// ResourceNotFoundException.
				for (JsonObject kept : store.records("faces")) {
					// A kept face matches only when its Base64 text equals the request's exactly,
					// and Similarity is always 100. Rekognition compares facial features instead,
					// so a different photo of the same person can match with a computed
					// similarity, and an identical image with no face does not.
					if (!kept.get("collection").getAsString().equals(collection) || !kept.get("bytes").getAsString().equals(bytes)) continue;
					JsonObject match = new JsonObject(), face = new JsonObject();
					face.add("FaceId", kept.get("FaceId"));
					face.add("Confidence", kept.get("Confidence"));
					match.addProperty("Similarity", 100.0);
					match.add("Face", face);
					found.add(match);
				}
				answer.add("FaceMatches", found);
			} else {
				throw new IllegalArgumentException("UnknownOperationException: " + action);
			}
			return answer;
		});

		// quarantine attendance: the place (its ward) and time; "in office" is at the place of the first attendance
		backend.route("POST", ".+/api/v1/quarantine_attendances", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return Routes.failure(302, "Please sign in again");
			double lat = Double.parseDouble(r.param("attendance[latitude]")), lng = Double.parseDouble(r.param("attendance[longitude]"));
			JsonObject record = new JsonObject(), first = null, ward = wardAt(data, r.param("attendance[latitude]"), r.param("attendance[longitude]"));
			for (JsonObject each : store.records("attendances")) if (first == null && each.get("user_id").getAsInt() == user.id) first = each;
			LocalDateTime now = LocalDateTime.now();
			record.addProperty("user_id", user.id);
			record.addProperty("latitude", lat);
			record.addProperty("longitude", lng);
			record.addProperty("address", r.param("attendance[address]"));
			record.addProperty("notes", r.param("attendance[notes]"));
			record.addProperty("is_selfie_verified", Boolean.parseBoolean(r.param("attendance[is_selfie_verified]")));
			record.addProperty("in_office", first == null || Math.abs(first.get("latitude").getAsDouble() - lat) + Math.abs(first.get("longitude").getAsDouble() - lng) < 0.001);
			if (ward != null) for (String key : new String[] {"zone_name", "ward_name"}) record.add(key, ward.get(key));
			record.addProperty("date", now.toLocalDate().toString());
			record.addProperty("time", now.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)));
			store.records("attendances").add(record);
			return Routes.message("Your attendance is marked at " + record.get("time").getAsString());
		});

		backend.route("GET", ".+/api/v1/quarantine_attendances/search", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return Routes.failure(302, "Please sign in again");
			List<JsonObject> records = new ArrayList<>();
			for (JsonObject each : store.records("attendances")) {
				String date = each.get("date").getAsString();
				if (each.get("user_id").getAsInt() == user.id && date.compareTo(r.param("options[start_date]")) >= 0 && date.compareTo(r.param("options[end_date]")) <= 0) records.add(each);
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("success", true);
			answer.add("quarantine_attendances", toArray(records));
			return answer;
		});

		// the health service: the symptoms asked in home isolation, and a patient's follow-up
		backend.route("GET", "health-backend\\.example/api/v1/symptoms", (r, m) -> {
			JsonArray symptoms = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("symptoms")) {
				if (e.getAsJsonObject().get("visibility").getAsString().equals(r.param("visibility"))) symptoms.add(e);
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("success", true);
			answer.add("data", symptoms);
			return answer;
		});

		backend.route("POST", "health-backend\\.example/api/v1/positive_case_followup", (r, m) -> {
			JsonObject followUp = r.json(), answer = new JsonObject();
			for (JsonElement id : followUp.getAsJsonArray("symptoms")) {
				if (find(data.getAsJsonArray("symptoms"), "id", id.getAsString()) == null) {
					answer.addProperty("success", false);
					answer.addProperty("error", "Unknown symptom " + id);
					return answer;
				}
			}
			store.records("follow_ups").add(followUp);
			answer.addProperty("success", true);
			answer.addProperty("message", "Follow-up recorded");
			return answer;
		});
	}

	private static String xml(JsonElement text) {
		return text.getAsString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/** The ward whose area holds the place, or null. */
	static JsonObject wardAt(JsonObject data, String latitude, String longitude) {
		if (latitude == null || longitude == null) return null;
		double lat = Double.parseDouble(latitude), lng = Double.parseDouble(longitude);
		for (JsonElement e : data.getAsJsonArray("wards")) {
			JsonArray a = e.getAsJsonObject().getAsJsonArray("area");
			if (lat >= a.get(0).getAsDouble() && lng >= a.get(1).getAsDouble() && lat < a.get(2).getAsDouble() && lng < a.get(3).getAsDouble()) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The department a sub-department belongs to, or null. */
	private static String parentOf(Store store, String subDepartment) {
		for (JsonElement d : store.reference.getAsJsonArray("departments")) {
			if (find(d.getAsJsonObject().getAsJsonArray("subdepartments"), "_id", subDepartment) != null) return d.getAsJsonObject().get("_id").getAsString();
		}
		return null;
	}

	/** The average of a shop's ratings: rating_1/2/3 picks hygiene, staff or food, else all three. */
	private static Double shopRating(Store store, String shopId, String sortBy) {
		String[] keys = {"over_all_hygine", "behaviour_staff", "food_quality"};
		int pick = sortBy.matches("rating_[123]") ? sortBy.charAt(7) - '1' : -1;
		double sum = 0;
		int count = 0;
		for (JsonObject rating : store.records("shop_ratings")) {
			if (!rating.get("shop_id").getAsString().equals(shopId)) continue;
			for (int i = 0; i < keys.length; i++) {
				if (pick < 0 || pick == i) {
					sum += rating.get(keys[i]).getAsDouble();
					count++;
				}
			}
		}
		return count == 0 ? null : sum / count;
	}

	private static JsonObject find(JsonArray list, String key, String value) {
		for (JsonElement e : list) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
		}
		return null;
	}

	private static JsonArray toArray(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		list.forEach(array::add);
		return array;
	}

	private static JsonObject load() {
		try (Reader in = new InputStreamReader(CommunityRoutes.class.getResourceAsStream("community.json"), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("backend/community.json missing", e);
		}
	}
}
