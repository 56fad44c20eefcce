// Part of the stand-in backend (stubs/backend): the topic contents near a place (the directory
// tile's topics) and the grocery server (grocery-api.example: catalogue, customers, orders).
// Data the app never posts (the contents, the catalogue, a known customer) is seed data in
// backend/content.json; the orders the app posts are kept in the Store and listed back.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

final class ContentRoutes {

	private static final String GROCERY = "grocery-api.example/api/v1/";
	private static final double NEAR_KM = 5;

	private ContentRoutes() {
	}

	static void register(StubBackend backend) {
		Store store = backend.store;
		JsonObject data = load();
		AtomicInteger orderIds = new AtomicInteger(100);

		// a topic's (or sub-topic's) contents within NEAR_KM of the place, nearest first, 10 a page;
		// without a place (0, 0) all of them, with no distance
		backend.route("GET", ".+/dynamiccontents/search", (r, m) -> {
			String topic = r.param("options[arrTopics][]"), subTopic = r.param("options[arrSubtopics][]");
			double lat = Double.parseDouble(r.param("options[latitude]")), lng = Double.parseDouble(r.param("options[longitude]"));
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : data.getAsJsonArray("contents")) {
				JsonObject seed = e.getAsJsonObject();
				if (topic != null && !topic.equals(seed.get("topic").getAsString())) continue;
				if (subTopic != null && (!seed.has("sub_topic") || !subTopic.equals(seed.get("sub_topic").getAsString()))) continue;
				JsonObject item = seed.deepCopy();
				JsonObject image = new JsonObject();
				image.addProperty("image_url", "/images/missing_img.png");
				image.addProperty("thumbnail_url", "/images/missing_img.png");
				item.add("image", image);
				if (lat != 0 || lng != 0) {
					double km = km(lat, lng, seed.get("latitude").getAsDouble(), seed.get("longitude").getAsDouble());
					if (km > NEAR_KM) continue;
					item.addProperty("distance", String.format(Locale.ROOT, "%.1f", km));
				}
				found.add(item);
			}
			found.sort(Comparator.comparingDouble(i -> i.has("distance") ? Double.parseDouble(i.get("distance").getAsString()) : 0));
			int page = Math.max(1, Integer.parseInt(r.param("page")));
			JsonObject answer = new JsonObject();
			answer.addProperty("success", true);
			answer.add("dynamic_contents", toArray(found.subList(Math.min(found.size(), (page - 1) * 10), Math.min(found.size(), page * 10))));
			return answer;
		});

		backend.route("GET", GROCERY + "grocery_item_list", (r, m) -> {
			JsonObject answer = new JsonObject();
			answer.addProperty("success", true);
			answer.add("data", data.get("grocery_items"));
			return answer;
		});

		// the customer known under a mobile number: a seed customer or the one of their last order
		backend.route("POST", GROCERY + "get_customer_by_mobile", (r, m) -> {
			String mobile = r.json().get("mobile_no").getAsString();
			JsonObject customer = null;
			for (JsonElement e : data.getAsJsonArray("grocery_customers")) {
				if (mobile.equals(e.getAsJsonObject().get("mobile_no").getAsString())) customer = e.getAsJsonObject();
			}
			for (JsonObject order : store.records("grocery_orders")) {
				if (mobile.equals(order.getAsJsonObject("customer").get("mobile_no").getAsString())) customer = order.getAsJsonObject("customer");
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("success", customer != null);
			answer.add("data", customer);
			if (customer == null) answer.addProperty("error", "No customer with this mobile number");
			return answer;
		});

		backend.route("POST", GROCERY + "create_order", (r, m) -> {
			JsonObject order = r.json();
			int id = orderIds.incrementAndGet();
			String error = orderItems(data, order.getAsJsonArray("order_items"), id);
			if (error != null) return grocery(error);
			order.addProperty("id", id);
			order.addProperty("created_at", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date()));
			store.records("grocery_orders").add(order);
			JsonObject answer = new JsonObject(), created = new JsonObject();
			created.addProperty("id", id);
			answer.addProperty("success", true);
			answer.add("data", created);
			return answer;
		});

		// a user's orders: those placed under the mobile number of their account
		backend.route("POST", GROCERY + "order_list_by_mobile", (r, m) -> {
			String mobile = null;
			for (Store.User user : store.users) if (String.valueOf(user.id).equals(r.param("user_id"))) mobile = user.mobile;
			JsonArray orders = new JsonArray();
			for (JsonObject order : store.records("grocery_orders")) {
				if (order.getAsJsonObject("customer").get("mobile_no").getAsString().equals(mobile)) orders.add(order);
			}
			JsonObject answer = new JsonObject();
			answer.add("data", orders);
			return answer;
		});

		// one order's lines with the catalogue's product names and units
		backend.route("GET", GROCERY + "order_by_id/(\\d+)", (r, m) -> {
			JsonObject order = order(store, m.group(1));
			if (order == null) return grocery("No such order");
			JsonArray lines = new JsonArray();
			for (JsonElement e : order.getAsJsonArray("order_items")) {
				JsonObject product = product(data, e.getAsJsonObject().get("product_id").getAsInt());
				JsonObject line = new JsonObject(), item = new JsonObject(), unit = new JsonObject(), quantity = new JsonObject();
				unit.add("name", product.get("unit"));
				item.add("name", product.get("name"));
				item.add("unit", unit);
				quantity.addProperty("value", e.getAsJsonObject().get("quantity").getAsString());
				line.add("item", item);
				line.add("quantity", quantity);
				lines.add(line);
			}
			JsonObject answer = new JsonObject(), group = new JsonObject();
			group.add("order_items", lines);
			JsonArray groups = new JsonArray();
			groups.add(group);
			answer.add("data", groups);
			return answer;
		});

		backend.route("PUT", GROCERY + "update_order/(\\d+)", (r, m) -> {
			JsonObject order = order(store, m.group(1));
			if (order == null) return grocery("No such order");
			JsonArray items = r.json().getAsJsonArray("order_items");
			String error = orderItems(data, items, order.get("id").getAsInt());
			if (error != null) return grocery(error);
			order.add("order_items", items);
			return Routes.message("Your order is updated");
		});

		backend.route("DELETE", GROCERY + "delete_order_by_id/(\\d+)", (r, m) -> {
			JsonObject order = order(store, m.group(1));
			if (order == null) return grocery("No such order");
			store.records("grocery_orders").remove(order);
			return Routes.message("Your order is deleted");
		});
	}

	/** Checks the lines against the catalogue and marks each with the order's id; an error text or null. */
	private static String orderItems(JsonObject data, JsonArray items, int orderId) {
		if (items == null || items.size() == 0) return "Please choose at least one item";
		for (JsonElement e : items) {
			JsonObject line = e.getAsJsonObject();
			if (product(data, line.get("product_id").getAsInt()) == null) return "No such item: " + line.get("product_id");
			if (line.get("quantity").getAsInt() <= 0) return "Please enter a quantity above zero";
			line.addProperty("order_id", orderId);
		}
		return null;
	}

	/** A refusal as the grocery server sends it: the message under "error". */
	private static JsonObject grocery(String error) {
		JsonObject answer = new JsonObject();
		answer.addProperty("success", false);
		answer.addProperty("error", error);
		return answer;
	}

	private static JsonObject order(Store store, String id) {
		for (JsonObject order : store.records("grocery_orders")) {
			if (order.get("id").getAsString().equals(id)) return order;
		}
		return null;
	}

	private static JsonObject product(JsonObject data, int id) {
		for (JsonElement e : data.getAsJsonArray("grocery_items")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
		}
		return null;
	}

	/** Great-circle distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static JsonArray toArray(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		list.forEach(array::add);
		return array;
	}

	private static JsonObject load() {
		try (Reader in = new InputStreamReader(ContentRoutes.class.getResourceAsStream("content.json"), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("backend/content.json missing", e);
		}
	}
}
