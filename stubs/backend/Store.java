// Part of the stand-in backend (stubs/backend): the in-memory data it serves. What the app posts
// is kept here; reference data (categories, zones, wards, departments, the home menu) is read
// from backend/reference.json.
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
		public boolean verified;
	}

	public final JsonObject reference;
	public final List<User> users = new ArrayList<>();
	public final Map<String, List<JsonObject>> records = new ConcurrentHashMap<>();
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

	/** A fresh numeric code (OTP) of the given length. */
	public String newCode(int digits) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < digits; i++) code.append(random.nextInt(10));
		return code.toString();
	}
}
