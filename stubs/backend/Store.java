// Part of the stand-in backend (stubs/backend): the in-memory data it serves. What the app posts
// is kept here, the bytes of uploaded files too (keepFile); reference data (categories, zones,
// wards, departments, the home menu) is read from backend/reference.json.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {

	/** A citizen account. */
	public static final class User {
		public int id;
		public String email, password, mobile, firstName, lastName, gender, token, code;
		/** A number awaiting its code (it becomes the mobile once verified); the uploaded avatar's address. */
		public String newMobile, photo;
		/** The provider ("google" or "facebook") of the account's last social sign-in. */
		public String provider;
		public boolean verified;

		/** The avatar as the app reads it: the uploaded photo, or the server's missing-image address. */
		public JsonObject avatar() {
			JsonObject avatar = new JsonObject();
			avatar.addProperty("url", photo != null ? photo : "/images/missing_img.png");
			return avatar;
		}
	}

	public final JsonObject reference;
	public final List<User> users = new ArrayList<>();
	public final Map<String, List<JsonObject>> records = new ConcurrentHashMap<>();
	/** Uploaded files by name ("<folder>/<number>"), served by GET .../uploads/<name> (see Routes). */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	Store() {
		try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("reference.json"), StandardCharsets.UTF_8)) {
			reference = JsonParser.parseReader(in).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("backend/reference.json missing", e);
		}
	}

	public synchronized User addUser(String email, String password, String mobile) {
		User user = new User();
		user.id = users.size() + 1;
		user.email = email;
		user.password = password;
		user.mobile = mobile;
		user.token = newCode(16);
		user.code = newCode(6);
		users.add(user);
		return user;
	}

	public synchronized User findUser(String emailOrMobile) {
		for (User user : users) {
			if (emailOrMobile != null && (emailOrMobile.equalsIgnoreCase(user.email) || emailOrMobile.equals(user.mobile))) {
				return user;
			}
		}
		return null;
	}

	public synchronized User findByToken(String token) {
		for (User user : users) {
			if (user.token.equals(token)) return user;
		}
		return null;
	}

	public List<JsonObject> records(String kind) {
		return records.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	/** Keeps an uploaded file and answers the address the stand-in serves it at (the app's main backend host). */
	public String keepFile(String folder, byte[] bytes) {
		String name = folder + "/" + newCode(8);
		files.put(name, bytes);
		return "https://backend.example/uploads/" + name;
	}

	/** A fresh numeric code (OTP) of the given length. */
	public String newCode(int digits) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < digits; i++) code.append(random.nextInt(10));
		return code.toString();
	}
}
