package com.alverix.biglocalapp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Requests to the town-guide XML web service, and the parsing of its answers. Each request
 * returns the body of the answer, or null when the service could not be reached.
 */
public class XMLfunctions {

	private static final String SERVICE = "http://master.townguide.example/webservices/";

	/** What a screen tells the user when its data could not be fetched or read. */
	public static final String UNAVAILABLE = "Sorry, we can't get this information right now";

	/**
	 * A numeric reference that the screens turn into an accented letter, with its closing
	 * semicolon. Replacing it with "$1" drops the semicolon, so "&#193;" becomes the "&#193" that
	 * their rules match, and no stray ";" is left after the letter.
	 */
	public static final String LETTER_REFERENCE = "(&#(?:159|19[2-46]|20[0-7]|21[0-24789]|22[0-14-68]|23[2-9]|24[2-469]|25[0-35]|37[45]|792[23]));";

	/** The parsed document, or null when the text is not XML. */
	public static Document XMLfromString(String xml) {
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			return db.parse(is);
		} catch (Exception e) {
			return null;
		}
	}

	/** The text of the item's first element of that name, "" when it has none. */
	public static String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		if (n.getLength() == 0) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (Node child = n.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		return text.toString();
	}

	/** True when the page answers 200. */
	public static Boolean exists(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("HEAD");
			int code = con.getResponseCode();
			con.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}

	/** The home screen items of the area; the service gives its default area's for "". */
	public static String getHome(String area) {
		return get(SERVICE + "home.php?area=" + encode(area));
	}

	/** Every area the town guide serves (Area: name, area). */
	public static String getAreas() {
		return get(SERVICE + "areas.php");
	}

	/** The directory categories under the parent p ("" for the top level). */
	public static String getCategories(String p, String area) {
		return get(SERVICE + "categories.php?parent=" + encode(p) + "&area=" + encode(area));
	}

	/** The category tags under the parent p ("" for all of the area's tags). */
	public static String getCategoryTags(String p, String area) {
		return get(SERVICE + "categorytags.php?parent=" + encode(p) + "&area=" + encode(area));
	}

	/** The RSS feed at that address. */
	public static String getNewsFeeds(String url) {
		return get(url);
	}

	/** One listing by its uid. */
	public static String getUID(String uid, String area) {
		return get(SERVICE + "listing.php?uid=" + encode(uid) + "&area=" + encode(area));
	}

	public static String getVoucherCategories(String area) {
		return get(SERVICE + "vouchercategories.php?area=" + encode(area));
	}

	/** The vouchers of one listing. */
	public static String getVouchers(String uid, String area) {
		return get(SERVICE + "vouchers.php?uid=" + encode(uid) + "&area=" + encode(area));
	}

	/**
	 * The directory search, ten listings from the offset. The category, search term and tag come
	 * URL-encoded from the screens and are sent as they are.
	 */
	public static String getXML(String phrase, String offset, String category, String term, String searchType,
			String orderBy, String latitude, String longitude, String area, String tag, String extra) {
		return get(SERVICE + "search.php?phrase=" + phrase + "&offset=" + offset + "&category=" + category
				+ "&term=" + term + "&searchtype=" + searchType + "&order=" + orderBy + "&lat=" + latitude
				+ "&lon=" + longitude + "&area=" + encode(area) + "&tag=" + tag + "&extra=" + extra);
	}

	/** Sends a voucher request as plain text. */
	public static String sendVouchers(String text) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(SERVICE + "sendvouchers.php").openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			OutputStream out = con.getOutputStream();
			out.write(text.getBytes("UTF-8"));
			out.close();
			return read(con);
		} catch (IOException e) {
			return null;
		}
	}

	private static String get(String url) {
		try {
			return read((HttpURLConnection) new URL(url).openConnection());
		} catch (IOException e) {
			return null;
		}
	}

	private static String read(HttpURLConnection con) throws IOException {
		InputStream in = con.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		con.disconnect();
		return body.toString("UTF-8");
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
