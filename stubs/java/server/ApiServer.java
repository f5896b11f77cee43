/*
 * One handler serves every path. Banner requests are drawn outside the lock, and all others go to
 * answer while the server's monitor is held, the same lock that reset, resolveTicket, letCardsPay
 * and changed take, so the shared maps are only touched under it. answer's result picks the reply:
 * null gives 404, an Integer is sent as that status, any other object goes out as JSON with 200,
 * and a thrown exception gives 500. Paths under /secure/cpanel/api/ need Basic credentials that
 * match an account's password. Paying a basket moves its Domain lines into the registered domains,
 * which whois and later searches then report as taken.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the registrar's HTTPS API that the app calls (APIClient), written from the app's
 * callers. It serves on localhost with the throwaway certificate the build makes, and answers
 * from the data set in stubs/data: extensions and prices, customer accounts and registered
 * domains, and keeps each remote basket by its session key and each support ticket by its
 * reference. The state lives in memory; reset() loads the data set again.
 */
public class ApiServer {

	private static ApiServer running;

	private final HttpsServer https;
	private final String dataDir;

	private JSONObject priceList;
	private Map<String, JSONObject> accounts;
	private Map<String, JSONObject> domains;
	private long pricesChanged, bannersChanged;
	private Map<String, Basket> baskets;
	private boolean cardsPay;
	/** Support tickets by reference: the account that opened each and whether it is resolved. */
	private Map<String, String> ticketOwners;
	private Map<String, Boolean> ticketsResolved;
	private int lastTicket;

	/** A remote basket: the account that opened it and its lines. */
	private static class Basket {
		final String owner;
		final JSONArray lines = new JSONArray();

		Basket(String owner) {
			this.owner = owner;
		}
	}

	/** The banner files APIClient downloads, each a solid colour. */
	private static final Map<String, Color> BANNERS = new HashMap<String, Color>();
	static {
		BANNERS.put("banner_home.png", new Color(0x00838F));
		BANNERS.put("banner_home_hd.png", new Color(0x006064));
		BANNERS.put("banner_home_land.png", new Color(0x0277BD));
		BANNERS.put("banner_home_land_hd.png", new Color(0x01579B));
		BANNERS.put("banner_offers.png", new Color(0xAD1457));
		BANNERS.put("banner_offers_hd.png", new Color(0x880E4F));
		BANNERS.put("banner_offers_land.png", new Color(0x6A1B9A));
		BANNERS.put("banner_offers_land_hd.png", new Color(0x4A148C));
	}

	/** The one server of this JVM, started on a free port at first use. */
	public static synchronized ApiServer running() throws Exception {
		if (running == null) {
			running = new ApiServer(System.getProperty("stub.data", "stubs/data"));
		}
		return running;
	}

	private ApiServer(String dataDir) throws Exception {
		this.dataDir = dataDir;
		reset();
		char[] password = System.getProperty("stub.password").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.setExecutor(Executors.newCachedThreadPool());
		https.createContext("/", this::handle);
		https.start();
	}

	/** The base URL to point the app at. */
	public String url() {
		return "https://localhost:" + https.getAddress().getPort();
	}

	/** Loads the data set again, dropping every change made since. */
	public synchronized void reset() throws IOException, JSONException {
		priceList = new JSONObject(read("extensions.json"));
		accounts = byKey(new JSONArray(read("accounts.json")), "username");
		domains = byKey(new JSONArray(read("domains.json")), "domain");
		pricesChanged = bannersChanged = System.currentTimeMillis() / 1000;
		baskets = new HashMap<String, Basket>();
		cardsPay = false;
		ticketOwners = new HashMap<String, String>();
		ticketsResolved = new HashMap<String, Boolean>();
		lastTicket = 100000;
	}

	/** Support staff resolve a ticket; only a test's own call does this. */
	public synchronized void resolveTicket(String reference) {
		ticketsResolved.put(reference, true);
	}

	/**
	 * The card processor is a billing service that can't be had here: card payments come back
	 * unpaid unless a test lets them through with this call.
	 */
	public synchronized void letCardsPay(boolean pay) {
		cardsPay = pay;
	}

	/** Marks the prices and the banners as changed at the given time, in seconds. */
	public synchronized void changed(long prices, long banners) {
		pricesChanged = prices;
		bannersChanged = banners;
	}

	private String read(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(dataDir, file)), StandardCharsets.UTF_8);
	}

	private static Map<String, JSONObject> byKey(JSONArray list, String key) throws JSONException {
		Map<String, JSONObject> map = new HashMap<String, JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			map.put(list.getJSONObject(i).getString(key), list.getJSONObject(i));
		}
		return map;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.startsWith("/images/banners/android/")) {
				banner(ex, path.substring(path.lastIndexOf('/') + 1));
				return;
			}
			Object reply;
			synchronized (this) {
				reply = answer(path, body, customer(ex));
			}
			if (reply == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof Integer) {
				send(ex, (Integer) reply, "text/plain", "unauthorised".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The account that Basic auth names, when its password matches. */
	private JSONObject customer(HttpExchange ex) throws JSONException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			return null;
		}
		String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = pair.indexOf(':');
		JSONObject account = colon < 0 ? null : accounts.get(pair.substring(0, colon));
		return account != null && account.getString("password").equals(pair.substring(colon + 1)) ? account : null;
	}

	private Object answer(String path, String body, JSONObject customer) throws Exception {
		Map<String, String> form = form(body);
		switch (path) {
		case "/api/domain":
			return checkDomain(new JSONObject(body));
		case "/public/api/get_extensions":
			return json(new JSONObject().put("extensions", priceList.getJSONArray("extensions")));
		case "/public/api/check_updates":
			long since = Long.parseLong(form.get("last_checked"));
			return json(new JSONObject().put("new_data", pricesChanged > since ? 1 : 0)
					.put("new_banners", bannersChanged > since ? 1 : 0));
		case "/public/api/get_whois":
			return whois(form.get("domain"));
		}
		if (!path.startsWith("/secure/cpanel/api/")) {
			return null;
		}
		if (customer == null) {
			return 401;
		}
		switch (path.substring("/secure/cpanel/api/".length())) {
		case "login_customer":
			return json(new JSONObject().put("fname", customer.get("fname")).put("sname", customer.get("sname"))
					.put("email", customer.get("email")).put("creditbalance", customer.getDouble("creditbalance"))
					.put("lastfour", customer.get("lastfour")));
		case "get_customer_domains":
			JSONArray owned = new JSONArray();
			for (JSONObject d : domains.values()) {
				if (d.getString("owner").equals(customer.getString("username"))) {
					owned.put(new JSONObject().put("domain", d.get("domain")).put("expiry_date", d.get("expiry_date")));
				}
			}
			return json(new JSONObject().put("is_success", 1).put("domains", owned));
		case "add_to_basket":
			return addToBasket(form, customer);
		case "pay_for_basket":
			return pay(form, customer);
		case "create_support_ticket":
			for (String field : new String[] { "title", "customerMessage", "domain" }) {
				if (form.get(field) == null || form.get(field).trim().isEmpty()) {
					return failure("FIELD_MISSING");
				}
			}
			String reference = "DS-" + (++lastTicket);
			ticketOwners.put(reference, customer.getString("username"));
			ticketsResolved.put(reference, false);
			return json(new JSONObject().put("is_success", 1).put("result", reference));
		case "get_support_ticket_status":
			String ref = form.get("refNo");
			if (!customer.getString("username").equals(ticketOwners.get(ref))) {
				return failure("TICKET_UNKNOWN");
			}
			return json(new JSONObject().put("is_success", 1).put("result", ticketsResolved.get(ref) ? "Resolved" : "Unresolved"));
		}
		return null;
	}

	private static JSONObject failure(String message) throws JSONException {
		return json(new JSONObject().put("is_success", 0).put("message", message));
	}

	/**
	 * Adds a domain that is free, for a term the price list has, or WHOIS privacy for a domain
	 * already in the same basket. No session_key opens a new basket.
	 */
	private JSONObject addToBasket(Map<String, String> form, JSONObject customer) throws JSONException {
		String key = form.get("session_key");
		Basket basket = key == null ? new Basket(customer.getString("username")) : baskets.get(key);
		if (basket == null || !basket.owner.equals(customer.getString("username"))) {
			return failure("SESSION_INVALID");
		}
		String product = form.get("product"), hostname = String.valueOf(form.get("hostname")).toLowerCase();
		JSONObject ext = extension(form.get("extension"));
		int years = Integer.parseInt(form.get("years"));
		if (ext == null) {
			return failure("EXTENSION_INVALID");
		}
		String domain = hostname + ext.getString("extension");
		JSONObject line = new JSONObject().put("product", product).put("domain", domain).put("years", years);
		if ("Domain".equals(product)) {
			if (price(ext, years) < 0) {
				return failure("TERM_INVALID");
			}
			if (domains.containsKey(domain)) {
				return failure("DOMAIN_TAKEN");
			}
			line.put("price", price(ext, years));
		} else if ("Whois Privacy".equals(product)) {
			if (years < 1 || years > 10 || !inBasket(basket, domain)) {
				return failure("WHOIS_INVALID");
			}
			line.put("price", priceList.getDouble("whois_privacy_price") * years);
		} else {
			return failure("PRODUCT_INVALID");
		}
		if (key == null) {
			key = UUID.randomUUID().toString();
			baskets.put(key, basket);
		}
		basket.lines.put(line);
		return json(new JSONObject().put("is_success", 1).put("session_key", key));
	}

	private static double price(JSONObject ext, int years) throws JSONException {
		JSONArray prices = ext.getJSONArray("prices");
		for (int i = 0; i < prices.length(); i++) {
			if (prices.getJSONObject(i).getInt("year") == years) {
				return prices.getJSONObject(i).getDouble("price");
			}
		}
		return -1;
	}

	private static boolean inBasket(Basket basket, String domain) throws JSONException {
		for (int i = 0; i < basket.lines.length(); i++) {
			if (basket.lines.getJSONObject(i).getString("domain").equals(domain)
					&& basket.lines.getJSONObject(i).getString("product").equals("Domain")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pays the basket's total with 20% VAT from the account credit, or by card. Paid domains are
	 * registered to the account for the years bought, with its contact details.
	 */
	private JSONObject pay(Map<String, String> form, JSONObject customer) throws JSONException {
		Basket basket = baskets.get(form.get("session_key"));
		if (basket == null || !basket.owner.equals(customer.getString("username")) || basket.lines.length() == 0) {
			return failure("BASKET_EMPTY");
		}
		if (!customer.getBoolean("contact_details_complete")) {
			return failure("CONTACT_DETAILS_INCORRECT");
		}
		double total = 0;
		for (int i = 0; i < basket.lines.length(); i++) {
			JSONObject line = basket.lines.getJSONObject(i);
			if (line.getString("product").equals("Domain") && domains.containsKey(line.getString("domain"))) {
				return failure("DOMAIN_TAKEN");
			}
			total += line.getDouble("price");
		}
		total = Math.round(total * 1.2 * 100) / 100.0;
		if ("credit".equals(form.get("payment_method"))) {
			if (customer.getDouble("creditbalance") < total) {
				return failure("CREDIT_TOO_LOW");
			}
			customer.put("creditbalance", Math.round((customer.getDouble("creditbalance") - total) * 100) / 100.0);
		} else if (!"card".equals(form.get("payment_method")) || customer.isNull("lastfour") || !cardsPay) {
			return failure("CARD_DECLINED");
		}
		for (int i = 0; i < basket.lines.length(); i++) {
			JSONObject line = basket.lines.getJSONObject(i);
			if (line.getString("product").equals("Domain")) {
				domains.put(line.getString("domain"), new JSONObject().put("domain", line.getString("domain"))
						.put("owner", customer.getString("username"))
						.put("expiry_date", LocalDate.now().plusYears(line.getInt("years")).toString())
						.put("registrant", customer.getString("fname") + " " + customer.getString("sname"))
						.put("address", customer.getString("address")));
			}
		}
		baskets.remove(form.get("session_key"));
		return json(new JSONObject().put("is_success", 1).put("message", "PAID"));
	}

	/**
	 * A name is letters, digits and inner hyphens, three characters at least; two are allowed
	 * under .uk.net alone. Only known extensions that were asked for come back.
	 */
	private JSONObject checkDomain(JSONObject request) throws JSONException {
		JSONObject search = request.getJSONObject("params").getJSONObject("search");
		String name = search.getString("domain").toLowerCase();
		JSONArray asked = search.getJSONArray("extensions");
		JSONObject result = new JSONObject();
		JSONArray results = new JSONArray();
		boolean valid = name.matches("[a-z0-9]([a-z0-9-]*[a-z0-9])?") && name.length() >= 2 && name.length() <= 63;
		for (int i = 0; valid && i < asked.length(); i++) {
			String ext = asked.getString(i);
			if (extension(ext) == null) {
				continue;
			}
			if (name.length() < 3 && !ext.equals(".uk.net")) {
				valid = false;
			}
			results.put(new JSONObject().put("extension", ext).put("status", domains.containsKey(name + ext) ? "taken" : "available"));
		}
		if (valid) {
			result.put("is_success", 1).put("response_text", "OK")
					.put("attributes", new JSONObject().put("hostname", name).put("results", results));
		} else {
			result.put("is_success", 0).put("response_text", "Invalid domain name");
		}
		return new JSONObject().put("result", result);
	}

	private JSONObject extension(String name) throws JSONException {
		JSONArray all = priceList.getJSONArray("extensions");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("extension").equals(name)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** Registered domains answer with their registrant; others have no whois. */
	private JSONObject whois(String domain) throws JSONException {
		JSONObject d = domain == null ? null : domains.get(domain.toLowerCase());
		JSONObject reply = new JSONObject();
		if (d != null) {
			reply.put("whois", "Domain name:" + d.getString("domain") + "<br/>Registrant:" + d.getString("registrant")
					+ "<br/>Registrant's address:" + d.getString("address") + "<br/>Expiry date: " + d.getString("expiry_date"));
		}
		return json(reply);
	}

	private static JSONObject json(JSONObject content) throws JSONException {
		return new JSONObject().put("json", content);
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/** A placeholder banner in the file's own colour, made when asked. */
	private void banner(HttpExchange ex, String file) throws IOException {
		Color colour = BANNERS.get(file);
		if (colour == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		boolean land = file.contains("_land");
		BufferedImage image = new BufferedImage(land ? 480 : 320, file.contains("offers") ? 240 : 80, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	private static void send(HttpExchange ex, int status, String type, byte[] content) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, content.length);
		ex.getResponseBody().write(content);
	}
}
