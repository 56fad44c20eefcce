// Part of the stand-in backend (stubs/backend): the endpoints that the app's jobs call, each
// answering from the Store.
package backend;

import com.google.gson.JsonObject;

final class Routes {

	private Routes() {
	}

	static void register(StubBackend backend) {
		Store store = backend.store;

		// reference data: categories, zones, departments, statuses... (SyncTask, sign-in)
		backend.route("POST", ".*/auth/getstaticdata", (r, m) -> {
			JsonObject answer = store.reference.deepCopy();
			answer.addProperty("success", true);
			return answer.toString();
		});
	}
}
