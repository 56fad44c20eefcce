// Part of the stand-in backend (stubs/backend): the endpoints of one group of the app's jobs
// (see Routes): water tax (SAP gateway), property tax (TRMO SAP service), the census bill query,
// the payment gateway, trade licences, property information requests, water connection
// applications and Jal Mitra volunteers. The city's own records (water connections and their
// bills, properties, assessment years, electricity bills) are seed data in backend/taxes.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class TaxRoutes {

	private static final String SAP = "sap-gateway.example/devodata/SAP/ZMUNICIPAL1_SRV/";
	private static final String TRMO = "203.0.113.14/trmodata/sap/";

	private TaxRoutes() {
	}

	static void register(StubBackend backend) {
		Store store = backend.store;
		JsonObject seed;
		try (Reader in = new InputStreamReader(TaxRoutes.class.getResourceAsStream("taxes.json"), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(in).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("backend/taxes.json missing", e);
		}
		JsonArray connections = seed.getAsJsonArray("water_connections");
		JsonArray properties = seed.getAsJsonArray("properties");

		// water consumer search: every field given must match
		backend.route("GET", SAP + "Getwaterbp", (r, m) -> {
			JsonArray found = new JsonArray();
			for (JsonElement e : connections) {
				JsonObject c = e.getAsJsonObject();
				if (contains(c, "ConsumerName", sap(r, "IV_NAME")) && contains(c, "Address", sap(r, "IV_ADDR"))
						&& contains(c, "Pincode", sap(r, "IV_PINCODE")) && contains(c, "ConnectionNumber", sap(r, "IV_CUST_NO"))) {
					JsonObject item = new JsonObject();
					for (String key : new String[] {"ConnectionNumber", "ConsumerName", "Address"}) item.add(key, c.get(key));
					found.add(item);
				}
			}
			return results(found);
		});

		// links a connection (sent under an empty key) to the user; a link the user already has is kept once
		backend.route("POST", SAP + "addwaterSet", (r, m) -> {
			JsonObject c = find(connections, "ConnectionNumber", r.param(""));
			if (c == null || r.param("WaterUser") == null || r.param("WaterUser").isEmpty()) {
				throw new IllegalArgumentException("no such water connection or user");
			}
			JsonObject link = new JsonObject();
			link.addProperty("User", r.param("WaterUser"));
			link.addProperty("ConnectionNo", r.param(""));
			if (!store.records("water_links").contains(link)) store.records("water_links").add(link);
			JsonObject d = new JsonObject();
			d.add("d", link);
			return d.toString();
		});

		// the connections linked to a user, with what each still owes
		backend.route("GET", SAP + "GetwaterMobDetails", (r, m) -> {
			JsonArray found = new JsonArray();
			for (JsonObject link : store.records("water_links")) {
				if (!link.get("User").getAsString().equals(sap(r, "IV_MOBID"))) continue;
				JsonObject c = find(connections, "ConnectionNumber", link.get("ConnectionNo").getAsString());
				JsonObject details = new JsonObject();
				details.add("ConnectionNo", c.get("ConnectionNumber"));
				details.add("Name", c.get("ConsumerName"));
				details.add("Address", c.get("Address"));
				details.addProperty("TotalDue", waterDue(store, c).toPlainString());
				JsonObject row = new JsonObject();
				row.add("Details", details);
				found.add(row);
			}
			return results(found);
		});

		// open bill items of a connection; a paid connection has none
		backend.route("GET", SAP + "Getwateropenitems", (r, m) -> {
			JsonObject c = find(connections, "ConnectionNumber", sap(r, "IV_PARTNER"));
			JsonArray items = new JsonArray();
			if (c != null && waterDue(store, c).signum() > 0) items = c.getAsJsonArray("bills");
			return results(items);
		});

		// opens a water-tax payment: a transaction id for the amount due
		backend.route("GET", SAP + "GetwaterAdvice", (r, m) -> {
			JsonObject c = find(connections, "ConnectionNumber", sap(r, "IV_BPARTNER"));
			BigDecimal amount = number(sap(r, "IV_AMOUNT"));
			if (c == null || amount == null || amount.signum() <= 0 || amount.compareTo(waterDue(store, c)) > 0) {
				return sapError("Nothing is due on this connection for this amount");
			}
			JsonObject advice = new JsonObject();
			advice.addProperty("TransactionId", "WT" + (1000 + store.records("transactions").size()));
			advice.add("Partner", c.get("ConnectionNumber"));
			advice.addProperty("Amount", amount.toPlainString());
			advice.addProperty("Kind", "water");
			store.records("transactions").add(advice);
			JsonArray one = new JsonArray();
			one.add(advice);
			return results(one);
		});

		// property search (the SAP quoted-parameter style); every field given must match
		backend.route("GET", TRMO + "ZPT_MOBILE_NEW_SRV/SearchProperty", (r, m) -> {
			JsonArray found = new JsonArray();
			for (JsonElement e : properties) {
				JsonObject p = e.getAsJsonObject();
				if (contains(p, "OwnerName", sap(r, "OWNERNAME")) && contains(p, "Email", sap(r, "EMAIL")) && contains(p, "Mobile", sap(r, "MOBILE"))
						&& contains(p, "Postal", sap(r, "POSTAL")) && contains(p, "PropertyId", sap(r, "PROPID")) && contains(p, "Ward", sap(r, "WARD"))) {
					JsonObject item = new JsonObject();
					for (String key : new String[] {"PropertyId", "OwnerName", "Address", "Ward"}) item.add(key, p.get(key));
					found.add(item);
				}
			}
			return results(found);
		});

		// links a property to the user; the app sends the session token or the user id
		backend.route("GET", TRMO + "ZPT_MOBILE_NEW_SRV/AddProperty", (r, m) -> {
			Store.User user = store.findByToken(sap(r, "MOBUSER"));
			JsonObject p = find(properties, "PropertyId", sap(r, "PROPID"));
			if (p == null) return sapError("No property with this id");
			JsonObject link = new JsonObject();
			link.addProperty("User", user != null ? String.valueOf(user.id) : sap(r, "MOBUSER"));
			link.add("PropertyId", p.get("PropertyId"));
			link.addProperty("Type", sap(r, "TYPE"));
			store.records("property_links").add(link);
			JsonObject d = new JsonObject();
			d.add("d", link);
			return d.toString();
		});

		backend.route("GET", TRMO + "ZPT_SRV/getLinkedProp", (r, m) -> {
			JsonArray found = new JsonArray();
			for (JsonObject link : store.records("property_links")) {
				if (!link.get("User").getAsString().equals(sap(r, "User")) || !link.get("Type").getAsString().equals(sap(r, "Type"))) continue;
				JsonObject p = find(properties, "PropertyId", link.get("PropertyId").getAsString());
				JsonObject item = new JsonObject();
				for (String key : new String[] {"PropertyId", "Address", "Ward", "RateZone"}) item.add(key, p.get(key));
				item.addProperty("TotalDue", netPay(store, p, seed.getAsJsonArray("assessment_years").get(0).getAsString()).toPlainString());
				found.add(item);
			}
			return results(found);
		});

		backend.route("GET", TRMO + "ZPT_MOBILE_SRV/GetAssesmentYear", (r, m) -> {
			JsonArray years = new JsonArray();
			for (JsonElement year : seed.getAsJsonArray("assessment_years")) {
				JsonObject item = new JsonObject();
				item.add("Year", year);
				years.add(item);
			}
			return results(years);
		});

		// one property's tax for one assessment year
		backend.route("GET", TRMO + "ZPT_MOBILE_SRV/GetTaxSummary\\(PropId='([^']*)',Year='([^']*)'\\)", (r, m) -> {
			JsonObject p = find(properties, "PropertyId", m.group(1));
			if (p == null) return sapError("No property with this id");
			JsonObject summary = new JsonObject();
			for (String key : new String[] {"AnnualLettingValue", "NetArv", "PropertyTax", "VikasUpkar", "SikshaUpkar", "JalKar", "Rebate", "PenaltyCharge"}) {
				summary.add(key, p.get(key));
			}
			BigDecimal pay = netPay(store, p, m.group(2));
			boolean paid = pay.signum() == 0;
			summary.addProperty("Arrears", paid ? "0" : p.get("Arrears").getAsString());
			summary.addProperty("NetTax", paid ? "0" : pay.subtract(number(p.get("Arrears").getAsString())).toPlainString());
			summary.addProperty("NetPay", pay.toPlainString());
			summary.addProperty("TaxMessage", paid ? "The tax for " + m.group(2) + " is paid" : "");
			JsonObject data = new JsonObject();
			data.add("TaxSummary", summary);
			JsonObject d = new JsonObject();
			d.add("d", data);
			return d.toString();
		});

		// creates a payment lot for a property's tax (answered as an Atom entry)
		backend.route("GET", TRMO, (r, m) -> {
			JsonObject p = find(properties, "PropertyId", sap(r, "Partner"));
			BigDecimal amount = number(sap(r, "Amount"));
			if (p == null || amount == null || amount.signum() <= 0 || amount.compareTo(netPay(store, p, sap(r, "YEAR"))) != 0) {
				return sapError("The amount does not match the tax due");
			}
			String lot = "PT" + (1000 + store.records("transactions").size());
			JsonObject t = new JsonObject();
			t.addProperty("TransactionId", lot);
			t.add("Partner", p.get("PropertyId"));
			t.addProperty("Amount", amount.toPlainString());
			t.addProperty("Year", sap(r, "YEAR"));
			t.addProperty("Kind", "property");
			store.records("transactions").add(t);
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\""
					+ " xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"><entry><id>" + lot + "</id><title>LotSet</title><updated>2024-04-01T00:00:00Z</updated>"
					+ "<link rel=\"edit\" href=\"LotSet('" + lot + "')\"/><content type=\"application/xml\"><m:properties><d:ULB>0427</d:ULB><d:Lot>" + lot
					+ "</d:Lot><d:name>" + p.get("OwnerName").getAsString() + "</d:name><d:Address>" + p.get("Address").getAsString()
					+ "</d:Address></m:properties></content></entry></feed>";
		});

		// the payment gateway: pays an open transaction (water or property) in full
		backend.route("GET", "payments.example/EasyPay20/EncDataPage.jsp", (r, m) -> {
			for (JsonObject t : store.records("transactions")) {
				if (!t.get("TransactionId").getAsString().equals(r.param("requestId"))) continue;
				if (t.has("Paid")) return Routes.failure(409, "This transaction is already paid");
				BigDecimal amount = number(r.param("amount"));
				if (amount == null || amount.compareTo(number(t.get("Amount").getAsString())) != 0) {
					return Routes.failure(422, "The amount does not match the transaction");
				}
				t.addProperty("Paid", true);
				return Routes.message("Payment of Rs " + amount.toPlainString() + " received, transaction " + r.param("requestId"));
			}
			return Routes.failure(404, "Unknown transaction");
		});

		// the census bill query (electricity bill by IVRS number), answered as XML
		backend.route("POST", "203.0.113.10/censvr/rest/query", (r, m) -> {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><billDetails>");
			for (JsonElement e : seed.getAsJsonArray("electricity_bills")) {
				if (!e.getAsJsonObject().get("ivrs_no").getAsString().equalsIgnoreCase(r.param("ivrs"))) continue;
				xml.append("<billData>");
				for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
					xml.append('<').append(field.getKey()).append('>').append(field.getValue().getAsString()).append("</").append(field.getKey()).append('>');
				}
				xml.append("</billData>");
			}
			return xml.append("</billDetails>").toString();
		});

		// applications: new and renewed trade licences, property information, water connections,
		// Jal Mitra volunteers; each is kept and gets a registration number
		backend.route("POST", ".*/trade_licenses", (r, m) -> {
			boolean renewal = "2".equals(r.param("trade_license[request_status]"));
			String[] required = renewal ? new String[] {"firm_name", "mobile_number", "renewal_year"} : new String[] {"first_name", "firm_name", "mobile_number"};
			return apply(store, r, "trade_license", "TL", required, "trade licence " + (renewal ? "renewal" : "application"));
		});

		backend.route("GET", ".*/trade_licenses/track_status", (r, m) -> {
			JsonObject a = findApplication(store, "trade_license", r.param("reg_number"));
			if (a == null) return Routes.failure(404, "No trade licence with this number");
			JsonObject license = new JsonObject();
			String[][] names = {{"first_name", "applicant_first_name"}, {"last_name", "applicant_last_name"}, {"firm_street", "street"},
					{"firm_pincode", "pincode"}, {"firm_partner_name", "partner_name"}, {"appointment_from_time", "from_time"},
					{"appointment_to_time", "to_time"}, {"request_status", "license_type"}, {"old_license", "photo"}};
			for (Map.Entry<String, JsonElement> field : a.entrySet()) license.add(field.getKey(), field.getValue());
			for (String[] name : names) license.add(name[1], a.get(name[0]));
			JsonObject answer = new JsonObject();
			answer.addProperty("success", true);
			answer.add("trade_license", license);
			return answer.toString();
		});

		backend.route("POST", ".*/property_information_requests", (r, m) ->
				apply(store, r, "property_information_request", "PI", new String[] {"colony_name", "owner_name"}, "property information request"));

		backend.route("GET", ".*/property_information_requests/track_status", (r, m) -> {
			JsonObject a = findApplication(store, "property_information_request", r.param("reg_number"));
			if (a == null) return Routes.failure(404, "No request with this number");
			JsonObject answer = new JsonObject();
			answer.addProperty("success", true);
			answer.add("details", a);
			return answer.toString();
		});

		backend.route("POST", ".*/water_connections", (r, m) ->
				apply(store, r, "water_connection", "WC", new String[] {"fullname", "mobile_number"}, "water connection application"));

		backend.route("POST", ".*/feedbacks/save_request", (r, m) ->
				apply(store, r, "drainage_request", "JM", new String[] {"name", "mobile_number"}, "request"));
	}

	/** Keeps the posted fields of one application (form keys "<kind>[field]"), each file as {"url"}, under a new number. */
	private static Object apply(Store store, StubBackend.Request r, String kind, String prefix, String[] required, String what) {
		Store.User user = store.findByToken(r.param("auth_token"));
		if (user == null) return Routes.failure(302, "Please sign in again");
		JsonObject a = new JsonObject();
		for (Map.Entry<String, String> p : r.params.entrySet()) {
			if (p.getKey().startsWith(kind + "[")) a.addProperty(p.getKey().substring(kind.length() + 1, p.getKey().indexOf(']')), p.getValue());
		}
		for (String field : required) {
			if (!a.has(field) || a.get(field).getAsString().trim().isEmpty()) return Routes.failure(422, "Please fill in " + field.replace('_', ' '));
		}
		String number = prefix + (1001 + store.records(kind).size());
		a.addProperty("registration_number", number);
		a.addProperty("status", "Submitted");
		a.addProperty("user_id", user.id);
		a.addProperty("submission_date", System.currentTimeMillis() / 1000);
		for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
			JsonObject info = new JsonObject();
			info.addProperty("url", store.keepFile(kind, file.getValue()));
			a.add(file.getKey().replaceAll(".*\\[|\\]", ""), info);
		}
		store.records(kind).add(a);
		Map<String, Object> answer = Routes.message("Your " + what + " is registered. Registration number: " + number);
		answer.put("registration_number", number);
		return answer;
	}

	private static JsonObject findApplication(Store store, String kind, String number) {
		return find(store.records(kind), "registration_number", number);
	}

	private static JsonObject find(Iterable<? extends JsonElement> rows, String key, String value) {
		for (JsonElement e : rows) {
			if (value != null && e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value)) return e.getAsJsonObject();
		}
		return null;
	}

	/** A SAP-style parameter without its quotes; "" when absent or empty. */
	private static String sap(StubBackend.Request r, String name) {
		String value = r.param(name);
		if (value == null || value.equals("'null'")) return "";
		return value.length() >= 2 && value.startsWith("'") && value.endsWith("'") ? value.substring(1, value.length() - 1) : value;
	}

	private static boolean contains(JsonObject row, String key, String wanted) {
		return wanted.isEmpty() || row.get(key).getAsString().toLowerCase().contains(wanted.trim().toLowerCase());
	}

	private static BigDecimal number(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static boolean paid(Store store, String kind, String partner, String year) {
		for (JsonObject t : store.records("transactions")) {
			if (t.has("Paid") && t.get("Kind").getAsString().equals(kind) && t.get("Partner").getAsString().equals(partner)
					&& (year == null || t.get("Year").getAsString().equals(year))) return true;
		}
		return false;
	}

	/** The sum of a connection's bill items (the minimum-payment line is not a charge); 0 once paid. */
	private static BigDecimal waterDue(Store store, JsonObject c) {
		BigDecimal due = BigDecimal.ZERO;
		if (paid(store, "water", c.get("ConnectionNumber").getAsString(), null)) return due;
		for (JsonElement bill : c.getAsJsonArray("bills")) {
			if (!bill.getAsJsonObject().get("Code").getAsString().equals("MINIMUM_PAY")) due = due.add(number(bill.getAsJsonObject().get("Amount").getAsString()));
		}
		return due;
	}

	/** Taxes less rebate plus penalty and arrears; 0 once the year is paid. */
	private static BigDecimal netPay(Store store, JsonObject p, String year) {
		if (paid(store, "property", p.get("PropertyId").getAsString(), year)) return BigDecimal.ZERO;
		BigDecimal pay = BigDecimal.ZERO;
		for (String key : new String[] {"PropertyTax", "VikasUpkar", "SikshaUpkar", "JalKar", "PenaltyCharge", "Arrears"}) pay = pay.add(number(p.get(key).getAsString()));
		return pay.subtract(number(p.get("Rebate").getAsString()));
	}

	private static String results(JsonArray items) {
		JsonObject results = new JsonObject();
		results.add("results", items);
		JsonObject d = new JsonObject();
		d.add("d", results);
		return d.toString();
	}

	private static String sapError(String text) {
		JsonObject message = new JsonObject();
		message.addProperty("lang", "en");
		message.addProperty("value", text);
		JsonObject detail = new JsonObject();
		detail.add("message", message);
		JsonObject error = new JsonObject();
		error.add("detail", detail);
		JsonObject answer = new JsonObject();
		answer.add("error", error);
		return answer.toString();
	}
}
