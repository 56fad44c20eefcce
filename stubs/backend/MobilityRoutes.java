// Part of the stand-in backend (stubs/backend): the endpoints of one group of the app's jobs
// (see Routes).
package backend;

final class MobilityRoutes {

	private MobilityRoutes() {
	}

	static void register(StubBackend backend) {
	}
}
