// Part of the stand-in backend (stubs/backend): the endpoints that the app's jobs call, each
// answering from the Store. Each group of jobs registers its endpoints here.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

final class Routes {

	private Routes() {
	}

	static void register(StubBackend backend) {
		Store store = backend.store;

		// reference data: categories, zones, departments, statuses... (SyncTask)
		backend.route("POST", ".*/auth/getstaticdata", (r, m) -> success(store.reference));

		// registration: a new, unverified account; the SMS code goes out on resend_code
		backend.route("POST", ".*/auth", (r, m) -> {
			String email = r.param("user[email]");
			if (email == null || email.isEmpty() || store.findUser(email) != null) {
				return failure(422, "This email is already registered");
			}
			Store.User user = store.addUser(email, r.param("user[password]"), null);
			user.firstName = r.param("user[first_name]");
			user.lastName = r.param("user[last_name]");
			user.gender = r.param("user[gender]");
			return signedIn(store, user);
		});

		// sends a fresh SMS code to the given mobile number or the account's; a verified account takes
		// a new number once its code is verified
		backend.route("POST", ".*/auth/resend_code", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return failure(302, "Please sign in again");
			String to = r.param("mobile_number") != null && !r.param("mobile_number").isEmpty() ? r.param("mobile_number") : user.mobile;
			if (user.verified) user.newMobile = to; else user.mobile = to;
			user.code = store.newCode(6);
			return message("A verification code was sent to " + to);
		});

		backend.route("POST", ".*/auth/verify_(code|otp)", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return failure(302, "Please sign in again");
			if (!user.code.equals(r.param("sms_code"))) return failure(401, "The code is not correct");
			user.verified = true;
			if (user.newMobile != null) user.mobile = user.newMobile;
			user.newMobile = null;
			JsonObject answer = JsonParser.parseString(signedIn(store, user)).getAsJsonObject();
			answer.addProperty("message", "Your mobile number is verified");
			return answer.toString();
		});

		// sign-in with the email or mobile number and the password
		backend.route("POST", ".*/auth/sign_in", (r, m) -> {
			Store.User user = store.findUser(r.param("user[email]"));
			if (user == null || !user.password.equals(r.param("user[password]"))) {
				return failure(301, "The email or password is not correct");
			}
			return signedIn(store, user);
		});

		// sign-out: a fresh token, so the old one finds no user
		backend.route("POST", ".*/auth/sign_out", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user != null) user.token = store.newCode(16);
			return message("Signed out");
		});

		backend.route("POST", ".*/auth/password", (r, m) -> store.findUser(r.param("user[email]")) == null
				? failure(404, "No account with this email") : message("Password reset instructions were sent"));

		// sign-in with a Google or Facebook account: the account with that email, made (verified by
		// the provider, with no password of its own) on its first sign-in
		backend.route("POST", ".*/auth/omniauth_sign_in", (r, m) -> {
			String email = r.param("user[email]");
			if (email == null || email.isEmpty()) return failure(422, "The account has no email");
			Store.User user = store.findUser(email);
			if (user == null) {
				user = store.addUser(email, store.newCode(16), null);
				user.firstName = r.param("user[first_name]");
				user.lastName = r.param("user[last_name]");
				user.gender = r.param("user[gender]");
				user.verified = true;
			}
			user.provider = r.param("user[provider]");
			return signedIn(store, user);
		});

		// versions of the reference lists and the home menu
		backend.route("POST", ".*/auth/checkupgrade", (r, m) -> {
			JsonObject answer = new JsonObject();
			answer.add("menu_version", store.reference.get("menu_version"));
			answer.add("menu_list", store.reference.get("menu_list"));
			answer.add("data", store.reference.get("app_data"));
			return answer.toString();
		});

		// an uploaded file (Store.keepFile names it <folder>/<8 digits>)
		backend.route("GET", ".*/uploads/([\\w/]+/\\d{8})", (r, m) -> store.files.get(m.group(1)));

		// the city's current weather (home screen), asked for by city id
		backend.route("GET", "api.openweathermap.org/data/2.5/weather", (r, m) -> r.param("id") == null || r.param("id").isEmpty()
				? failure(400, "Nothing to geocode") : store.reference.get("weather").toString());

		IssueSubmitRoutes.register(backend);
		IssueTrackRoutes.register(backend);
		CertificateRoutes.register(backend);
		TaxRoutes.register(backend);
		MobilityRoutes.register(backend);
		CommunityRoutes.register(backend);
		ContentRoutes.register(backend);
		MiscRoutes.register(backend);
	}

	/** The reference data with success set, as sign-in and sync answers carry it. */
	static String success(JsonObject body) {
		JsonObject answer = body.deepCopy();
		answer.addProperty("success", true);
		return answer.toString();
	}

	static Map<String, Object> message(String text) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("success", true);
		answer.put("message", text);
		return answer;
	}

	/** A refusal: success false, with the code and message under both status and error. */
	static Map<String, Object> failure(int code, String text) {
		Map<String, Object> error = new LinkedHashMap<>();
		error.put("code", code);
		error.put("message", text);
		Map<String, Object> answer = StubBackend.error(text);
		answer.put("status", error);
		answer.put("error", error);
		return answer;
	}

	private static String signedIn(Store store, Store.User user) {
		JsonObject json = new JsonObject();
		json.addProperty("_id", String.valueOf(user.id));
		json.addProperty("email", user.email);
		json.addProperty("first_name", user.firstName);
		json.addProperty("last_name", user.lastName);
		json.addProperty("gender", user.gender);
		json.addProperty("mobile_number", user.mobile);
		json.add("avatar", user.avatar());
		json.addProperty("session_token", user.token);
		json.addProperty("verified", user.verified);
		json.addProperty("login_provider", user.provider);
		JsonObject answer = store.reference.deepCopy();
		answer.remove("menu_list");
		answer.add("user", json);
		answer.addProperty("token", user.token);
		answer.addProperty("success", true);
		return answer.toString();
	}
}
