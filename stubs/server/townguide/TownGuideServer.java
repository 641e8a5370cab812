/*
 * Stand-in for the town-guide XML web service, which can't be had here. A small working server
 * (JDK com.sun.net.httpserver) on 127.0.0.1 port 80 that answers the requests of XMLfunctions and
 * the screens from the data set in stubs/data: it filters, pages, sorts and looks up for real.
 * The app's host names reach it through the JVM's hosts file, stubs/hosts.
 */
package townguide;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TownGuideServer {

	/** Every request received, as "METHOD host path?query", oldest first. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** The text of every voucher request sent, oldest first. */
	public static final List<String> vouchersSent = Collections.synchronizedList(new ArrayList<String>());

	private static final int PAGE = 10;
	private static HttpServer server;
	private static File data = new File(System.getProperty("townguide.data", "stubs/data"));

	private TownGuideServer() {
	}

	/** Starts the server once; later calls, and a server already on the port, leave it be. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", TownGuideServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "townguide");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The data folder: the dead page appears while dead.html exists in it. */
	public static File dataFolder() {
		return data;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		requests.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + " " + path
				+ (query == null ? "" : "?" + query));
		Map<String, String> q = parse(query);
		try {
			if (path.startsWith("/webservices/") && path.endsWith(".php")) {
				String name = path.substring("/webservices/".length(), path.length() - 4);
				if (name.equals("sendvouchers")) {
					vouchersSent.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					send(ex, 200, "text/xml", xml(newDocument("sent")));
				} else {
					send(ex, 200, "text/xml", xml(service(name, q)));
				}
			} else if (path.contains("/images/")) {
				sendFile(ex, new File(data, "images/" + path.substring(path.lastIndexOf('/') + 1)));
			} else if (path.startsWith("/feeds/")) {
				sendFile(ex, new File(data, "feeds/" + path.substring("/feeds/".length())));
			} else if (path.startsWith("/pages/")) {
				sendFile(ex, new File(data, "pages/" + path.substring("/pages/".length())));
			} else if (path.equals("/webservices/dead.html")) {
				sendFile(ex, new File(data, "dead.html"));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Document service(String name, Map<String, String> q) throws Exception {
		Document area = area(q.get("area"));
		switch (name) {
		case "home":
			return copy("home", area, "HomeScreenItem");
		case "areas":
			return copy("areas", load("areas.xml"), "Area");
		case "categories":
		case "categorytags":
			return categories(area, q.get("parent"), name.equals("categorytags"));
		case "vouchercategories":
			return voucherCategories(area);
		case "listing":
			return listing(area, q.get("uid"));
		case "vouchers":
			return vouchers(area, q.get("uid"));
		case "search":
			return search(area, q);
		default:
			throw new IllegalArgumentException("no service " + name);
		}
	}

	/** Categories whose parent is p; category tags with no p are all the area's categories. */
	private static Document categories(Document area, String parent, boolean tags) {
		Document out = newDocument("categories");
		for (Element c : elements(area, "DirectoryCategory")) {
			if ((tags && parent.isEmpty()) || value(c, "parent").equalsIgnoreCase(parent)) {
				out.getDocumentElement().appendChild(out.importNode(c, true));
			}
		}
		return out;
	}

	/** The categories that hold a listing with vouchers. */
	private static Document voucherCategories(Document area) {
		Set<String> names = new LinkedHashSet<String>();
		for (Element l : elements(area, "DirectoryAdvertiser")) {
			if (voucherCount(area, value(l, "uid")) > 0) {
				names.add(value(l, "category"));
			}
		}
		Document out = newDocument("vouchercategories");
		for (String n : names) {
			Element c = out.createElement("VoucherCategory");
			add(c, "name", n);
			out.getDocumentElement().appendChild(c);
		}
		return out;
	}

	private static Document listing(Document area, String uid) {
		Document out = newDocument("listing");
		for (Element l : elements(area, "DirectoryAdvertiser")) {
			if (value(l, "uid").equals(uid)) {
				out.getDocumentElement().appendChild(advertiser(out, area, l, null));
			}
		}
		return out;
	}

	/** A listing's vouchers as one VoucherItem of parallel comma lists. */
	private static Document vouchers(Document area, String uid) {
		Map<String, List<String>> lists = new LinkedHashMap<String, List<String>>();
		for (String field : new String[] { "name", "body", "image", "required" }) {
			lists.put(field, new ArrayList<String>());
		}
		for (Element v : elements(area, "Voucher")) {
			if (value(v, "uid").equals(uid)) {
				for (Map.Entry<String, List<String>> list : lists.entrySet()) {
					list.getValue().add(value(v, list.getKey()));
				}
			}
		}
		Document out = newDocument("vouchers");
		Element item = out.createElement("VoucherItem");
		for (Map.Entry<String, List<String>> list : lists.entrySet()) {
			add(item, list.getKey(), String.join(",", list.getValue()));
		}
		out.getDocumentElement().appendChild(item);
		return out;
	}

	/**
	 * The directory search: category, search term by search type, tag, then order by name or by
	 * distance from the passed position, ten from the offset.
	 */
	private static Document search(Document area, Map<String, String> q) {
		String category = q.get("category");
		String term = q.get("term").toLowerCase(Locale.UK);
		String type = q.get("searchtype");
		String tag = q.get("tag");
		double lat = number(q.get("lat"));
		double lon = number(q.get("lon"));
		boolean located = lat != 0 || lon != 0;
		final Map<Element, Double> miles = new HashMap<Element, Double>();
		List<Element> found = new ArrayList<Element>();
		for (Element l : elements(area, "DirectoryAdvertiser")) {
			String cats = value(l, "category") + "\n" + value(l, "category1") + "\n" + value(l, "category2");
			if (!category.isEmpty() && !contains(cats.split("\n"), category) && !contains(parents(area, cats), category)) {
				continue;
			}
			if (!tag.isEmpty() && !contains(value(l, "tags").split(","), tag)) {
				continue;
			}
			if (!term.isEmpty() && !matches(l, cats, term, type)) {
				continue;
			}
			found.add(l);
			if (located) {
				miles.put(l, distance(lat, lon, number(value(l, "latitude")), number(value(l, "longitude"))));
			}
		}
		Comparator<Element> byName = Comparator.comparing(l -> value(l, "name").toLowerCase(Locale.UK));
		found.sort(located && q.get("order").equals("Distance") ? Comparator.comparing(miles::get) : byName);
		Document out = newDocument("results");
		int offset = (int) number(q.get("offset"));
		for (int i = Math.max(offset, 0); i < found.size() && i < offset + PAGE; i++) {
			Element l = found.get(i);
			String distance = located ? String.format(Locale.UK, "%.1f miles", miles.get(l)) : "";
			out.getDocumentElement().appendChild(advertiser(out, area, l, distance));
		}
		return out;
	}

	/** The parent categories of the listing's categories. */
	private static String[] parents(Document area, String cats) {
		List<String> parents = new ArrayList<String>();
		for (Element c : elements(area, "DirectoryCategory")) {
			if (contains(cats.split("\n"), value(c, "name"))) {
				parents.add(value(c, "parent"));
			}
		}
		return parents.toArray(new String[0]);
	}

	private static boolean matches(Element l, String cats, String term, String type) {
		String name = value(l, "name").toLowerCase(Locale.UK);
		String desc = value(l, "about").toLowerCase(Locale.UK);
		cats = cats.toLowerCase(Locale.UK);
		switch (type) {
		case "Name":
			return name.contains(term);
		case "Desc":
			return desc.contains(term);
		case "Cat":
			return cats.contains(term);
		case "NameDescCat":
			return name.contains(term) || desc.contains(term) || cats.contains(term);
		default:
			return name.contains(term) || desc.contains(term);
		}
	}

	/** A copy of the listing with its voucher count and, when given, its distance. */
	private static Element advertiser(Document out, Document area, Element l, String distance) {
		Element copy = (Element) out.importNode(l, true);
		add(copy, "vouchers", String.valueOf(voucherCount(area, value(l, "uid"))));
		if (distance != null) {
			add(copy, "distance", distance);
		}
		return copy;
	}

	private static int voucherCount(Document area, String uid) {
		int count = 0;
		for (Element v : elements(area, "Voucher")) {
			if (value(v, "uid").equals(uid)) {
				count++;
			}
		}
		return count;
	}

	/** Great-circle distance in miles. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The area's data; no area, or an unknown one, gives the default (first) area's. */
	private static Document area(String code) throws Exception {
		List<Element> areas = elements(load("areas.xml"), "Area");
		for (Element a : areas) {
			if (value(a, "area").equals(code)) {
				return load(code + ".xml");
			}
		}
		return load(value(areas.get(0), "area") + ".xml");
	}

	private static Document load(String file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(data, file));
	}

	private static Document copy(String root, Document from, String tag) {
		Document out = newDocument(root);
		for (Element e : elements(from, tag)) {
			out.getDocumentElement().appendChild(out.importNode(e, true));
		}
		return out;
	}

	private static Document newDocument(String root) {
		try {
			Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			d.appendChild(d.createElement(root));
			return d;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<Element> elements(Document d, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = d.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	private static String value(Element e, String tag) {
		NodeList n = e.getElementsByTagName(tag);
		return n.getLength() == 0 ? "" : n.item(0).getTextContent();
	}

	private static void add(Element parent, String tag, String text) {
		Node child = parent.getOwnerDocument().createElement(tag);
		child.setTextContent(text);
		parent.appendChild(child);
	}

	private static boolean contains(String[] values, String wanted) {
		for (String v : values) {
			if (v.trim().equalsIgnoreCase(wanted)) {
				return true;
			}
		}
		return false;
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim().replace(',', '.'));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Query values, URL-decoded; a missing one reads "". */
	private static Map<String, String> parse(String query) {
		Map<String, String> q = new HashMap<String, String>() {
			@Override
			public String get(Object key) {
				String v = super.get(key);
				return v == null ? "" : v;
			}
		};
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static byte[] xml(Document d) throws Exception {
		StringWriter w = new StringWriter();
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.transform(new DOMSource(d), new StreamResult(w));
		return w.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void sendFile(HttpExchange ex, File f) throws IOException {
		if (!f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = f.getName();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".xml") ? "text/xml" : "text/html";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}
}
