// Part of the stand-in backend (stubs/backend): what the remaining jobs need, the elected members'
// photos (PNG files, seed data in backend/misc.json) that the councillor list and the photo screen load.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class MiscRoutes {

	private MiscRoutes() {
	}

	static void register(StubBackend backend) {
		JsonObject data = load();

		// a member's photo, or its thumbnail (.../<member_id>_thumb.png)
		backend.route("GET", ".+/uploads/elected_members/(\\w+?)(_thumb)?\\.png", (r, m) -> {
			JsonObject photos = data.getAsJsonObject("member_photos").getAsJsonObject(m.group(1));
			return photos == null ? null : Base64.getDecoder().decode(photos.get(m.group(2) == null ? "photo" : "thumbnail").getAsString());
		});
	}

	private static JsonObject load() {
		try (Reader in = new InputStreamReader(MiscRoutes.class.getResourceAsStream("misc.json"), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("backend/misc.json missing", e);
		}
	}
}
