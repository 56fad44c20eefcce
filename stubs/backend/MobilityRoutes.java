// Part of the stand-in backend (stubs/backend): the endpoints of the mobility jobs (vehicle
// tracking, parking, traffic, public toilets, data-capture reports; see Routes). The city's own
// lists (vehicles, parking lots, toilets, reports...) are seed data in backend/mobility.json;
// what the app posts (toilet ratings, collection-route subscriptions) is kept in the Store. The
// tracking host's websocket feeds the waste vehicles' positions and the stops' expected times.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.obmeno.citizen.utils.AesCipher;

final class MobilityRoutes {

	private MobilityRoutes() {
	}

	static void register(StubBackend backend) {
		Store store = backend.store;
		JsonObject data;
		try (Reader in = new InputStreamReader(MobilityRoutes.class.getResourceAsStream("mobility.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("backend/mobility.json missing", e);
		}

		// vehicle tracking (VTMS): zones, vehicles of a zone or ward, all vehicles
		JsonArray vehicles = data.getAsJsonArray("tracked_vehicles");
		backend.route("GET", "vehicle-tracking.example/tracker/tracker.php", (r, m) -> {
			JsonArray answer = new JsonArray();
			if ("zones".equals(r.param("type"))) {
				for (JsonElement v : vehicles) {
					JsonObject zone = new JsonObject();
					zone.add("zone_id", v.getAsJsonObject().get("zone_id"));
					zone.add("zone_name", v.getAsJsonObject().get("zone"));
					if (!answer.contains(zone)) answer.add(zone);
				}
			} else {
				for (JsonElement v : vehicles) {
					JsonObject o = v.getAsJsonObject();
					if ((r.param("zone_id") == null || r.param("zone_id").equals(o.get("zone_id").getAsString()))
							&& (r.param("ward_name") == null || r.param("ward_name").equals(o.get("ward").getAsString()))) answer.add(o);
				}
			}
			return answer.toString();
		});

		// waste tracking (ISWM): zones, the wards of a zone (with their boundary), the vehicles of
		// a ward and one vehicle with its last position
		JsonArray wasteZones = data.getAsJsonArray("waste_zones");
		backend.route("GET", "waste-tracking.example/api/v2/citizen/zone_list", (r, m) -> {
			JsonArray zones = new JsonArray();
			for (JsonElement z : wasteZones) {
				JsonObject zone = new JsonObject();
				zone.add("id", z.getAsJsonObject().get("id"));
				zone.add("region_name", z.getAsJsonObject().get("region_name"));
				zones.add(zone);
			}
			return wasteAnswer(zones).toString();
		});
		backend.route("GET", "waste-tracking.example/api/v2/citizen/regions/parent/(\\d+)", (r, m) -> {
			for (JsonElement z : wasteZones) {
				if (z.getAsJsonObject().get("id").getAsString().equals(m.group(1))) {
					JsonArray wards = new JsonArray();
					for (JsonElement w : z.getAsJsonObject().getAsJsonArray("wards")) {
						JsonObject ward = w.getAsJsonObject().deepCopy();
						ward.remove("vehicles");
						wards.add(ward);
					}
					return wasteAnswer(wards).toString();
				}
			}
			return wasteFailure("No such zone");
		});
		backend.route("GET", "waste-tracking.example/api/v2/citizen/vehicles/region_vehicles/(\\d+)", (r, m) -> {
			JsonObject ward = wasteWard(wasteZones, m.group(1));
			if (ward == null) return wasteFailure("No such ward");
			JsonArray list = new JsonArray();
			for (JsonElement v : ward.getAsJsonArray("vehicles")) {
				JsonObject vehicle = new JsonObject();
				vehicle.add("id", v.getAsJsonObject().get("id"));
				vehicle.add("registration_no", v.getAsJsonObject().get("registration_no"));
				list.add(vehicle);
			}
			JsonObject answer = wasteAnswer(list);
			answer.addProperty("success", "true");
			return answer.toString();
		});
		backend.route("GET", "waste-tracking.example/api/v2/citizen/vehicles/(\\d+)", (r, m) -> {
			for (JsonElement z : wasteZones) {
				for (JsonElement w : z.getAsJsonObject().getAsJsonArray("wards")) {
					for (JsonElement v : w.getAsJsonObject().getAsJsonArray("vehicles")) {
						if (v.getAsJsonObject().get("id").getAsString().equals(m.group(1))) {
							JsonArray one = new JsonArray();
							one.add(v);
							return wasteAnswer(one).toString();
						}
					}
				}
			}
			return wasteFailure("No such vehicle");
		});

		// the collection route serving a point ("longitude,latitude"): the ward around it, the
		// route with its vehicle, and the route's stop nearest the point with when the vehicle
		// passes (or passed) it
		JsonArray wasteRoutes = data.getAsJsonArray("waste_routes");
		backend.route("POST", "waste-tracking.example/api/v2/citizen/find_location", (r, m) -> {
			String[] point = r.json().get("current_location").getAsString().split(",");
			for (JsonElement e : wasteRoutes) {
				JsonObject route = e.getAsJsonObject(), ward = wasteWard(wasteZones, route.get("ward_id").getAsString());
				if (!inside(wardPolygon(ward).getAsJsonArray("coordinates").get(0).getAsJsonArray(), Double.parseDouble(point[0]), Double.parseDouble(point[1]))) continue;
				JsonArray stops = near(route.getAsJsonArray("stops"), point[1], point[0], "latitude", "longitude", 0);
				JsonArray items = list(stops.get(0));
				JsonObject component = routeComponent(route, ward, items);
				component.add("details", list(with("values", list(with("items", items)))));
				JsonObject region = with("categories", list(with("entries", list(with("items", items)))));
				region.add("areas", list(with("geometry", ward.get("geometry"))));
				JsonObject result = with("child_regions", list(region));
				result.add("geometry", ward.get("geometry"));
				result.add("components", list(component));
				result.add("style", component.get("style"));
				result.add("lane_info", stops.get(0));
				JsonObject answer = with("results", list(result));
				answer.addProperty("success", true);
				return answer;
			}
			JsonObject error = new JsonObject();
			error.addProperty("code", 404);
			error.addProperty("message", "No collection route serves this place");
			JsonObject answer = with("errors", list(error));
			answer.addProperty("success", false);
			return answer;
		});

		// one collection route: its line, vehicle and stops, and the outline of its ward
		backend.route("GET", "waste-tracking.example/api/v2/citizen/routes/(\\d+)", (r, m) -> {
			JsonObject route = wasteRoute(wasteRoutes, m.group(1));
			if (route == null) return wasteFailure("No such route");
			JsonObject ward = wasteWard(wasteZones, route.get("ward_id").getAsString());
			JsonObject answer = wasteAnswer(new JsonArray());
			answer.remove("data");
			JsonObject path = with("geometry", with("coordinates", list(with("polygon", wardPolygon(ward)))));
			answer.add("segments", list(with("legs", list(with("path", path)))));
			answer.add("routes", list(routeComponent(route, ward, route.getAsJsonArray("stops"))));
			return answer;
		});

		// a citizen's subscriptions to the collection route at a place, kept per user
		backend.route("POST", ".*/dynamiccontents/subscribe_route", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return Routes.failure(302, "Please sign in again");
			if (wasteRoute(wasteRoutes, r.param("route_id")) == null) return Routes.failure(404, "No collection route serves this place");
			JsonObject subscription = new JsonObject();
			subscription.addProperty("id", store.newCode(8));
			subscription.addProperty("user_id", user.id);
			for (String key : new String[] {"route_id", "title", "latitude", "longitude"}) subscription.addProperty(key, r.param(key));
			store.records("iswm_subscription").add(subscription);
			Map<String, Object> answer = Routes.message("You will be told when the vehicle comes to " + r.param("title"));
			answer.put("route_main_id", subscription.get("id").getAsString());
			return answer;
		});
		backend.route("GET", ".*/dynamiccontents/fetch_subscribe_routes", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return Routes.failure(302, "Please sign in again");
			JsonArray routes = new JsonArray();
			for (JsonObject s : store.records("iswm_subscription")) {
				if (s.get("user_id").getAsInt() == user.id) routes.add(s);
			}
			JsonObject answer = with("routes", routes);
			answer.addProperty("success", true);
			return answer;
		});
		backend.route("GET", ".*/dynamiccontents/unsubscribe_route", (r, m) -> {
			Store.User user = store.findByToken(r.param("auth_token"));
			if (user == null) return Routes.failure(302, "Please sign in again");
			boolean removed = store.records("iswm_subscription").removeIf(s -> s.get("user_id").getAsInt() == user.id && s.get("id").getAsString().equals(r.param("route_id")));
			return removed ? Routes.message("You are unsubscribed from this route") : Routes.failure(404, "No such subscription");
		});

		// the live feed of the tracking host: "subscribe:<topic>" of a waste vehicle's segment sends the
		// segment's stored track (its later positions) in order as gps_data events, and
		// "subscribe:alert:eta_changed:<stop id>" sends the stop's stored changes of its time (a new
		// expected time, or passed), each the stop as lane info with the change applied
		backend.socket("tracking.example/", text -> {
			List<String> events = new ArrayList<>();
			if (!text.startsWith("subscribe:")) return events;
			String topic = text.substring("subscribe:".length());
			for (JsonElement z : wasteZones) {
				for (JsonElement w : z.getAsJsonObject().getAsJsonArray("wards")) {
					for (JsonElement v : w.getAsJsonObject().getAsJsonArray("vehicles")) {
						for (JsonElement s : v.getAsJsonObject().getAsJsonArray("segments")) {
							if (!s.getAsJsonObject().get("topic").getAsString().equals(topic) || !s.getAsJsonObject().has("track")) continue;
							for (JsonElement p : s.getAsJsonObject().getAsJsonArray("track")) events.add(feedEvent(topic, "gps_data", p));
						}
					}
				}
			}
			for (JsonElement e : wasteRoutes) {
				for (JsonElement stop : e.getAsJsonObject().getAsJsonArray("stops")) {
					if (!topic.equals("alert:eta_changed:" + stop.getAsJsonObject().get("id").getAsString()) || !stop.getAsJsonObject().has("eta_changes")) continue;
					for (JsonElement change : stop.getAsJsonObject().getAsJsonArray("eta_changes")) {
						JsonObject eta = stop.deepCopy().getAsJsonObject();
						eta.remove("eta_changes");
						change.getAsJsonObject().entrySet().forEach(c -> eta.add(c.getKey(), c.getValue()));
						events.add(feedEvent(topic, "eta", eta));
					}
				}
			}
			return events;
		});

		// parking lots near a point; request and answer are encrypted (AesCipher's key, IV appended)
		// and the answer is gzip (after a 4-byte length) in base64, as UMApp decodes it
		backend.route("GET", "parking.example/PoochhoParkingComp/api/UserInterface/Get", (r, m) -> {
			JsonObject request = JsonParser.parseString(aes(Cipher.DECRYPT_MODE, r.param("ReqStr"))).getAsJsonObject();
			JsonObject point = request.getAsJsonArray("Parameter").get(0).getAsJsonObject();
			JsonObject answer = new JsonObject();
			JsonArray lots = near(data.getAsJsonArray("parking_lots"), point.get("Latitude").getAsString(), point.get("Longitude").getAsString(), "Latitude", "Longitude", 10);
			if (lots.size() == 0) {
				answer.addProperty("Message", "No parking found near this place");
			} else {
				answer.addProperty("Message", "Success");
				answer.add("Parkings", lots);
			}
			return aes(Cipher.ENCRYPT_MODE, gzipBase64(answer.toString()));
		});

		// vacant SUV and sedan spaces of the two multi-level car parks (one server each)
		backend.route("GET", "(203\\.0\\.113\\.1[23])/service1\\.svc/getavailablesuvsedancount/council/council",
				(r, m) -> data.getAsJsonObject("multi_level_parking").get(m.group(1)).toString());

		// smart parking: the places with their distance from the user, nearest first
		backend.route("POST", "smart-parking.example/api/getdata\\.php", (r, m) -> {
			JsonObject request = r.json();
			if (!request.has("lat") || !request.has("long")) return Routes.failure(422, "Location is required");
			return near(data.getAsJsonArray("smart_parking"), request.get("lat").getAsString(), request.get("long").getAsString(), "latitude", "longitude", 0).toString();
		});

		// roads with heavy traffic now, for the asking device
		backend.route("POST", "traffic.example/Congestion/service.asmx/CongestionJsonForHeavyTrafficIMEI", (r, m) -> {
			if (r.param("imei") == null || r.param("imei").isEmpty()) return Routes.failure(422, "Device id is required");
			JsonObject answer = new JsonObject();
			answer.addProperty("status", "success");
			answer.add("routes", data.get("heavy_traffic"));
			return answer.toString();
		});

		// public toilets within the given distance (km) of a point, nearest first
		backend.route("POST", "toilets.example/backend/web/index.php", (r, m) -> {
			JsonObject answer = new JsonObject();
			if ("api/user/find-near-by-toilet".equals(r.param("r"))) {
				answer.add("data", near(data.getAsJsonArray("toilets"), r.param("latitude"), r.param("longitude"), "latitude", "longitude",
						Double.parseDouble(r.param("distance"))));
			} else if ("api/user/toilet-feedback".equals(r.param("r"))) {
				JsonArray feedback = new JsonArray();
				float sum = 0;
				for (JsonObject rating : store.records("toilet_rating")) {
					if (rating.get("toilet_id").getAsString().equals(r.param("toilet_id"))) {
						feedback.add(rating);
						sum += rating.get("rating").getAsFloat();
					}
				}
				JsonObject result = new JsonObject();
				result.addProperty("overall_rating", feedback.size() == 0 ? 0 : sum / feedback.size());
				result.add("feedback", feedback);
				answer.add("data", result);
			} else {
				return null;
			}
			return answer.toString();
		});

		// a citizen's star rating and comment for a toilet
		backend.route("POST", ".*/api/v1/toilet/toilet_rating/([^/]+)/([^/]+)", (r, m) -> {
			String rating = r.param("rating");
			if (rating == null || !rating.matches("[1-5](\\.0)?")) return Routes.failure(422, "Rating must be 1 to 5 stars");
			JsonObject record = new JsonObject();
			record.addProperty("toilet_id", m.group(1));
			record.addProperty("user_id", m.group(2));
			record.addProperty("rating", Float.parseFloat(rating));
			record.addProperty("comment", r.param("comment"));
			record.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
			store.records("toilet_rating").add(record);
			return Routes.message("Thank you for your feedback");
		});

		// reports captured in the field (7: parking sites, 15: advertisement unipoles) of a zone,
		// nearest first, ten a page
		backend.route("GET", ".*/dynamiccontents/fetch_data_capture_reports", (r, m) -> {
			JsonArray found = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("data_capture_reports")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("zone_id").getAsString().equals(r.param("options[zone_id]"))
						&& o.get("entity_code").getAsString().equals(r.param("options[data_capture_entity_code]"))) found.add(o);
			}
			JsonArray sorted = near(found, r.param("options[latitude]"), r.param("options[longitude]"), "latitude", "longitude", 0);
			int page = Math.max(1, Integer.parseInt(r.param("page")));
			JsonArray reports = new JsonArray();
			for (int i = (page - 1) * 10; i < Math.min(sorted.size(), page * 10); i++) {
				JsonObject report = sorted.get(i).getAsJsonObject();
				// the reports' distance is the bare number of km
				if (report.has("distance")) report.addProperty("distance", report.get("distance").getAsString().split(" ")[0]);
				reports.add(report);
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("success", true);
			answer.addProperty("page_count", (sorted.size() + 9) / 10);
			answer.add("reports", reports);
			return answer.toString();
		});
	}

	/** A feed event: its topic, and under data the value by its name. */
	private static String feedEvent(String topic, String name, JsonElement value) {
		JsonObject event = with("data", with(name, value));
		event.addProperty("topic", topic);
		return event.toString();
	}

	private static JsonObject wasteAnswer(JsonArray list) {
		JsonObject answer = new JsonObject();
		answer.addProperty("success", true);
		answer.addProperty("status_code", 200);
		answer.add("data", list);
		return answer;
	}

	/** A refusal of the waste-tracking server: its error with a status code other than 200. */
	private static String wasteFailure(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("success", false);
		answer.addProperty("status_code", 404);
		answer.addProperty("error", message);
		answer.addProperty("message", message);
		return answer.toString();
	}

	private static JsonObject wasteWard(JsonArray zones, String id) {
		for (JsonElement z : zones) {
			for (JsonElement w : z.getAsJsonObject().getAsJsonArray("wards")) {
				if (w.getAsJsonObject().get("id").getAsString().equals(id)) return w.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject wasteRoute(JsonArray routes, String id) {
		for (JsonElement e : routes) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	/** The ward's outline: a GeoJSON polygon of [longitude, latitude] rings. */
	private static JsonObject wardPolygon(JsonObject ward) {
		return ward.getAsJsonObject("geometry").getAsJsonObject("geometry_json").getAsJsonArray("features").get(0).getAsJsonObject().getAsJsonObject("geometry");
	}

	/** A collection route as the waste-tracking server lists it, with its vehicle and the given stops (items). */
	private static JsonObject routeComponent(JsonObject route, JsonObject ward, JsonArray items) {
		JsonObject component = with("id", route.get("id"));
		component.add("style", with("color", route.get("color")));
		component.add("components", list(with("style", component.get("style"))));
		component.add("geometry", with("feature", with("line", with("coordinates", route.get("line")))));
		for (JsonElement v : ward.getAsJsonArray("vehicles")) {
			if (v.getAsJsonObject().get("id").equals(route.get("vehicle_id"))) component.add("vehicles", list(v));
		}
		component.add("items", items);
		return component;
	}

	/** Whether the point lies inside the ring of [longitude, latitude] pairs (ray casting). */
	private static boolean inside(JsonArray ring, double lng, double lat) {
		boolean in = false;
		for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
			JsonArray a = ring.get(i).getAsJsonArray(), b = ring.get(j).getAsJsonArray();
			double xa = a.get(0).getAsDouble(), ya = a.get(1).getAsDouble(), xb = b.get(0).getAsDouble(), yb = b.get(1).getAsDouble();
			if ((ya > lat) != (yb > lat) && lng < (xb - xa) * (lat - ya) / (yb - ya) + xa) in = !in;
		}
		return in;
	}

	private static JsonObject with(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}

	private static JsonArray list(JsonElement e) {
		JsonArray a = new JsonArray();
		a.add(e);
		return a;
	}

	/**
	 * Copies of the places within km of the point (all when km is 0 or the point is empty), each
	 * with its "distance" in km, nearest first.
	 */
	static JsonArray near(JsonArray places, String lat, String lng, String latKey, String lngKey, double km) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : places) {
			JsonObject place = e.getAsJsonObject().deepCopy();
			if (lat != null && !lat.isEmpty()) {
				double d = distance(Double.parseDouble(lat), Double.parseDouble(lng), place.get(latKey).getAsDouble(), place.get(lngKey).getAsDouble());
				if (km > 0 && d > km) continue;
				place.addProperty("distance", String.format(Locale.US, "%.1f km", d));
			}
			found.add(place);
		}
		found.sort(Comparator.comparingDouble(p -> p.has("distance") ? Double.parseDouble(p.get("distance").getAsString().split(" ")[0]) : 0));
		JsonArray answer = new JsonArray();
		found.forEach(answer::add);
		return answer;
	}

	/** Great-circle distance in km. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** AES/CBC with AesCipher's key; the cipher text travels as base64 followed by its 16-character IV. */
	private static String aes(int mode, String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(AesCipher.getKey().getBytes(StandardCharsets.UTF_8), 16), "AES");
			if (mode == Cipher.DECRYPT_MODE) {
				String iv = text.substring(text.length() - 16);
				cipher.init(mode, key, new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
				return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text.substring(0, text.length() - 16))), StandardCharsets.UTF_8);
			}
			byte[] ivBytes = new byte[8];
			new SecureRandom().nextBytes(ivBytes);
			StringBuilder iv = new StringBuilder();
			for (byte b : ivBytes) iv.append(String.format("%02x", b));
			cipher.init(mode, key, new IvParameterSpec(iv.toString().getBytes(StandardCharsets.UTF_8)));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) + iv;
		} catch (Exception e) {
			throw new IllegalArgumentException("bad cipher text", e);
		}
	}

	/** The text gzipped after a 4-byte little-endian length of the plain bytes, in base64. */
	private static String gzipBase64(String text) {
		byte[] plain = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(plain.length);
		out.write(plain.length >> 8);
		out.write(plain.length >> 16);
		out.write(plain.length >> 24);
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(plain);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
