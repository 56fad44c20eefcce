// Part of the stand-in backend (stubs/backend): the endpoints of the certificate jobs (birth,
// death and marriage certificates, types 1, 2 and 3). The applications the app posts are kept in
// the Store under "certificates" with a new registration number; the city's issued certificates
// are seed data in backend/certificates.json. Look-ups by registration number and feedback on a
// certificate answer from both.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CertificateRoutes {

	/** Per type: the prefix of its registration numbers and the key its look-up answers under. */
	private static final String[] PREFIX = {"", "B", "D", "M"}, ANSWER = {"", "record", "data", "details"};
	/** Posted marriage fields, certificate[first], under the names the look-up answers with. */
	private static final String[][] MARRIAGE = {{"name", "bride_name"}, {"birth_date", "bride_dob"}, {"father_name", "bride_father_name"},
			{"address", "bride_address"}, {"bride_marital_status", "bride_status"}, {"groom_marital_status", "groom_status"},
			{"place", "marriage_place"}, {"district", "marriage_district"}, {"appointment_date", "submission_date"},
			{"appointment_from_time", "from_time"}, {"appointment_to_time", "to_time"}, {"bride_image", "bride_photo"},
			{"groom_image", "groom_photo"}, {"marriage_registered_proof", "proof"}};
	/** Dates come in as yyyy-MM-dd and are answered in seconds; others are left out. */
	private static final String[] DATES = {"birth_date", "death_date", "groom_dob", "bride_dob", "marriage_date", "submission_date"};
	private static final String[][] FILES = {{}, {"aadhar_card", "hospital_acknowledgment"}, {"aadhar_card", "hospital_acknowledgment"},
			{"groom_photo", "bride_photo", "proof"}};

	private CertificateRoutes() {
	}

	static void register(StubBackend backend) {
		Store store = backend.store;
		List<JsonObject> certificates = store.records("certificates");
		try (Reader in = new InputStreamReader(CertificateRoutes.class.getResourceAsStream("certificates.json"), StandardCharsets.UTF_8)) {
			for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("certificates")) {
				certificates.add(normalize(e.getAsJsonObject()));
			}
		} catch (Exception e) {
			throw new IllegalStateException("backend/certificates.json missing", e);
		}

		// an application for a certificate, with its photos; it gets the next registration number
		backend.route("POST", ".*/certificates", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return Routes.failure(302, "Please sign in again");
			int type = type(r.param("certificate[certificate_type]"));
			if (type == 0) return Routes.failure(422, "Unknown certificate type");
			String name = r.param("certificate[name]");
			if (name == null || name.trim().isEmpty()) return Routes.failure(422, "The name is missing");
			JsonObject record = new JsonObject();
			for (Map.Entry<String, String> p : r.params.entrySet()) {
				if (p.getKey().startsWith("certificate[")) record.addProperty(field(p.getKey()), p.getValue());
			}
			synchronized (certificates) {
				int count = 0;
				for (JsonObject c : certificates) if (type(c.get("certificate_type").getAsString()) == type) count++;
				String number = PREFIX[type] + (1001 + count);
				for (String file : r.files.keySet()) {
					JsonObject info = new JsonObject();
					info.addProperty("url", store.keepFile("certificates/" + number, r.files.get(file)));
					record.add(field(file), info);
				}
				if (type == 3) {
					for (String[] rename : MARRIAGE) if (record.has(rename[0])) record.add(rename[1], record.remove(rename[0]));
				}
				record.addProperty("registration_number", number);
				record.addProperty("certificate_id", String.valueOf(certificates.size() + 1));
				record.addProperty("status", "Application received");
				record.addProperty("user_id", user.id);
				certificates.add(normalize(record));
				return Routes.message("Your application is received. Registration number: " + number);
			}
		});

		// an application (and its certificate, once issued) looked up by registration number
		backend.route("GET", ".*/certificates/track_status", (r, m) -> {
			int type = type(r.param("certificate_type"));
			JsonObject record = find(certificates, type, "registration_number", r.param("reg_number"));
			if (record == null) {
				Map<String, Object> refusal = Routes.failure(404, "No application with registration number " + r.param("reg_number"));
				((Map<String, Object>) refusal.get("error")).put("description", refusal.get("message"));
				return refusal;
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("success", true);
			answer.add(ANSWER[type], record);
			return answer;
		});

		// a citizen's comment on one certificate
		backend.route("POST", ".*/certificates/save_feedback", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return Routes.failure(302, "Please sign in again");
			String id = r.param("certificate_feedback[source_id]"), type = r.param("certificate_feedback[source_type]");
			if (find(certificates, type(type), "certificate_id", id) == null) return Routes.failure(404, "No such certificate");
			JsonObject feedback = new JsonObject();
			feedback.addProperty("certificate_id", id);
			feedback.addProperty("certificate_type", type);
			feedback.addProperty("content", r.param("certificate_feedback[content]"));
			feedback.addProperty("user_id", user.id);
			store.records("certificate_feedback").add(feedback);
			return Routes.message("Thank you for your feedback");
		});
	}

	/** 1, 2 or 3 for a birth, death or marriage certificate; 0 for anything else. */
	private static int type(String value) {
		return "1".equals(value) ? 1 : "2".equals(value) ? 2 : "3".equals(value) ? 3 : 0;
	}

	/** certificate[aadhar_card] -> aadhar_card */
	private static String field(String param) {
		return param.substring(param.indexOf('[') + 1, param.length() - 1);
	}

	private static JsonObject find(List<JsonObject> certificates, int type, String key, String value) {
		synchronized (certificates) {
			for (JsonObject c : certificates) {
				if (type != 0 && type(c.get("certificate_type").getAsString()) == type && c.has(key) && c.get(key).getAsString().equals(value)) return c;
			}
		}
		return null;
	}

	/** Dates in seconds, and every file of the record's type present ({"url": null} when none came). */
	private static JsonObject normalize(JsonObject record) {
		for (String key : DATES) {
			if (!record.has(key) || !record.get(key).isJsonPrimitive()) continue;
			String text = record.remove(key).getAsString();
			try {
				LocalDate date = LocalDate.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US));
				record.addProperty(key, date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
			} catch (RuntimeException ignored) {
				// not in the API's form (yyyy-MM-dd): left out
			}
		}
		for (String key : FILES[type(record.get("certificate_type").getAsString())]) {
			if (!record.has(key)) {
				JsonObject none = new JsonObject();
				none.add("url", JsonNull.INSTANCE);
				record.add(key, none);
			}
		}
		return record;
	}
}
