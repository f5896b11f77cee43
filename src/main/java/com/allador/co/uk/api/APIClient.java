/*
 * Wraps the shop's HTTP API behind a lazily created singleton whose constructor builds one Apache
 * HttpClient over a thread-safe connection manager. The domain checks, login, basket, ticket and
 * update calls all execute through that client. The extension price list and the banner images are
 * fetched with plain URLConnection instead. Most calls go through callAuthMethod, which adds a
 * Basic Authorization header and hands back the raw response body or null. The two availability
 * checks post JSON bodies to the /api/domain endpoint using the shared post field, which abort()
 * can cancel, and getDomainsStatus also replaces Cache.domainsList with its result. Downloaded
 * banners are saved as PNG files under the external storage directory.
 */
package com.allador.co.uk.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.allador.co.uk.data.Base64;
import com.allador.co.uk.data.Cache;
import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Extension;
import com.allador.co.uk.data.Ticket;
import com.allador.co.uk.data.Whois;
import com.allador.co.uk.interfaces.ExtensionFilter;
import com.allador.co.uk.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to manage all server calls and proccess their responses or text data
 * */
public class APIClient {

	private final String TAG = this.getClass().getSimpleName();
	// The server comes from the domainshop.api setting, so a test or a run can point the app at
	// another host.
	private final String API_URL = System.getProperty("domainshop.api", "https://www.domainshop.example");
	/**
	 * Both availability checks post their JSON bodies to this one endpoint, through the shared
	 * post field.
	 */
	private final String postURL = API_URL+"/api/domain";
	private final String EXTENSIONS_URL = API_URL+"/public/api/get_extensions";
	/**
	 * Each banner is fetched as IMAGE_URL plus "/" plus its file name, for example
	 * .../images/banners/android/banner_home.png.
	 */
	private final String IMAGE_URL = API_URL+"/images/banners/android";
	public static final String BANNER_HOME_LAND = "banner_home_land.png";
	public static final String BANNER_HOME_LAND_HD = "banner_home_land_hd.png";
	public static final String BANNER_HOME_HD = "banner_home_hd.png";
	public static final String BANNER_HOME = "banner_home.png";
	public static final String BANNER_OFFERS = "banner_offers.png";
	public static final String BANNER_OFFERS_HD = "banner_offers_hd.png";
	public static final String BANNER_OFFERS_LAND = "banner_offers_land.png";
	public static final String BANNER_OFFERS_LAND_HD = "banner_offers_land_hd.png";
	/**
	 * downloadBanners fetches these in this order, and each name is also used as the saved file
	 * name.
	 */
	private final String[] IMAGES = {
			BANNER_HOME_LAND,
			BANNER_HOME_LAND_HD,
			BANNER_HOME_HD,
			BANNER_HOME,
			BANNER_OFFERS,
			BANNER_OFFERS_HD,
			BANNER_OFFERS_LAND,
			BANNER_OFFERS_LAND_HD,
	};

	/**
	 * Sent by the HttpClient through its parameters, and added by hand to each URLConnection
	 * request.
	 */
	private final String USER_AGENT = "DomainShop App for Android (1.03)"; 

	/** A list with all the extensions used for getting the whois prices */
	public static final String[] whoisExtensions = {
		".com", ".net", ".org", ".cc", ".me", ".info", 
		".biz", ".name", ".tv", ".tel", ".mobi"
	};

	private HttpParams params;
	private HttpContext httpContext;
	/**
	 * The pooled manager lets the single client be shared by calls coming from several threads.
	 */
	private ThreadSafeClientConnManager cm;
	private HttpClient client;
	/**
	 * getDomainsStatus reuses this request unless it was aborted, while getDomainStatus replaces
	 * it on every call, so abort() acts on whichever request is current.
	 */
	private HttpPost post;
	/**
	 * Selectors for the switch in callAuthMethod; any other value sends nothing and returns null.
	 */
	public static final int METHOD_POST = 1;
	public static final int METHOD_GET = 2;

	private static APIClient instance;
	
	
	/**
	 * The new object stores itself as the singleton before the rest of setup runs.
	 */
	private APIClient(){
		APIClient.instance = this;
		params = new BasicHttpParams();
		httpContext = new BasicHttpContext();  

		ConnManagerParams.setMaxTotalConnections(params, 300);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
		// This verifier is given both to the Apache socket factory and, for the whole process, to
		// HttpsURLConnection.
		HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;  

		DefaultHttpClient defaultclient = new DefaultHttpClient();  
		SchemeRegistry registry = new SchemeRegistry();  
		SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();  
		socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);  
		// Only the https scheme is registered, so the shared client can execute only https URLs;
		// an http value for domainshop.api would fail inside client.execute.
		registry.register(new Scheme("https", socketFactory, 443));  
		// defaultclient only supplies its default parameters; the client that is actually used is
		// the one built on cm.
		cm = new ThreadSafeClientConnManager(defaultclient.getParams(), registry);  
		client = new DefaultHttpClient(cm, defaultclient.getParams());  
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier); //This is getting used by the HttpURLConnection  
		post = new HttpPost(postURL);  
		// Set on the client's parameters, so every request through client carries this User-Agent.
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, USER_AGENT);
	}

	/**
	 * Get the singleton instance of this class to manage all server calls
	 *
	 * @return An instance if APIClient to manage all server calls
	 */
	public static APIClient getInstance(){
		// No assignment is needed here because the constructor sets instance itself.
		if (instance == null) {
			new APIClient();
		}
		return instance;
	}

	/**
	 * Get the status (if each domain is available or not)
	 *
	 * @param domainName A domain name
	 * @param allExtensions A list with all the extentions (i need this because i use their prices when processing the response)
	 *
	 *  @return A list with all the domains and their status
	 */
	public ArrayList<Domain> getDomainsStatus(String domainName, ArrayList<Extension> allExtensions) {
		// A null extension list returns null before any request is made.
		if (allExtensions == null)
			return null;
		try {

			ArrayList<Domain> domains = new ArrayList<Domain>();

			// The filter passed in answers isPreChecked for each extension, and that choice
			// decides which extensions go into the search.
			JSONArray extensionsJson = Util.arrayTOJSONArray(allExtensions, new ExtensionFilter() {

				@Override
				public boolean filter(Extension ext) {
					return ext.isPreChecked();
				}
			});

			String jsonFormat = "{\"version\":1.1, \"method\":\"check_domain_availability\", \"params\":{\"client\":{\"username\":\"domainshop\"}, \"search\":{" +
					"\"domain\":\"" + domainName+"\", " +
					"\"extensions\":"+extensionsJson+
					"}}, \"id\":\"id0\"}";
			new JSONObject(jsonFormat);


			// Builds the request as
			// {"version":"1.1","method":"check_domain_availability","params":{"client":{"username":"domainshop"},"search":{"domain":...,"extensions":[...]}}}.
			JSONObject json = new JSONObject();
			JSONObject params = new JSONObject();
			JSONObject jClient = new JSONObject();
			JSONObject search = new JSONObject();
			search.put("domain", domainName);
			search.put("extensions", extensionsJson);
			jClient.put("username", "domainshop");
			params.put("client", jClient);
			params.put("search", search);	
			json.put("version", "1.1");
			json.put("method", "check_domain_availability");
			json.put("params", params);
			StringEntity en = new StringEntity(json.toString());
			
			if (post.isAborted()) {
				//Had to do all this crap again because if i reuse the HttpPost after is aborted it's broken
				post = new HttpPost(postURL);
			}
			
			post.setEntity(en);
			// The shared httpContext is passed with each execute on the client.
			HttpResponse responsePOST = client.execute(post, httpContext);
			HttpEntity resEntity = responsePOST.getEntity();  
			if (resEntity != null) {  
				String domainResults = EntityUtils.toString(resEntity);
				// Lookup table used to turn each result's extension string back into the matching
				// Extension object, which carries the prices.
				HashMap<String, Extension> extMap = Util.convertExtentionsListToHashMap(allExtensions);
				
				JSONObject jsonObj = new JSONObject(domainResults);
				JSONObject results = jsonObj.getJSONObject("result");
				// A response_text other than "OK" returns null and leaves Cache.domainsList
				// untouched.
				if(results.getString("response_text").equals("OK")) {

					JSONObject attributes =  results.getJSONObject("attributes");
					// One hostname from the response is applied to every result row.
					String hostName = attributes.getString("hostname");

					JSONArray resultsArray = attributes.getJSONArray("results");
					Domain domain;
					// Each row gets that row's extension, its preselected year count, and the
					// price for that count. If a row names an extension missing from extMap, get
					// returns null and the next line throws. The exception is caught below and the
					// method returns null.
					for (int i=0; i < resultsArray.length(); i++){
						domain = new Domain();
						domain.setName(hostName);  
						domain.setExtension(extMap.get(resultsArray.getJSONObject(i).getString("extension")));
						domain.setYears(domain.getExtension().getPreselectedYear());
						domain.setDomainStatus(resultsArray.getJSONObject(i).getString("status"));
						domain.setPrice(domain.getExtension().getPrice(domain.getExtension().getPreselectedYear()));
						domains.add(domain);
					}
					
					// Clearing first also empties the old list for any code still holding that
					// reference, and only then does the field point at the new list.
					Cache.domainsList.clear();
					Cache.domainsList = domains;
					
					return domains;
					
				} else {
					return null;
				}



			}
		} catch (Exception e) {
			// Any parse, network or lookup failure ends up here, and the method returns null.
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Get the list with all extensions prices as json string
	 *
	 * @return String json with all the extensions and their prices
	 */
	public String getAllExtensionsPrices() {
		// The raw JSON text is returned without parsing; it is null if the request or the read
		// fails.
		return getURLContent(EXTENSIONS_URL);
	}

	/**
	 * Opens a GET connection with the app's User-Agent and returns the whole body as text, or null
	 * when any step throws.
	 */
	private String getURLContent(String url) {
		String response = null;
		try {
			URL connectURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)connectURL.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.addRequestProperty("User-Agent", USER_AGENT);
			conn.connect();

			OutputStream os = conn.getOutputStream();
			os.flush();
			os.close();
			response = getResponseOrig(conn);
		} catch (Exception e) {
			e.printStackTrace();
		};

		return response;
	}

	/**
	 * Reads the body one character at a time until read() returns -1, for example four bytes of
	 * "{\"a\"" give a four-character string. It returns null on an error, and the stream is closed
	 * in finally either way.
	 */
	private String getResponseOrig(HttpURLConnection conn) {
		String response = null;
		InputStream is = null;
		try {
			is = conn.getInputStream();
			// read as UTF-8 text, through a buffer
			InputStreamReader reader = new InputStreamReader(new BufferedInputStream(is), "UTF-8");
			int ch;
			StringBuffer sb = new StringBuffer();
			while ((ch = reader.read()) != -1) {
				sb.append((char)ch);
			}
			response = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				}
				catch (Exception e) {}
			}
		}

		return response;
	}

	/**
	 * Cancels the request currently held in post; the next getDomainsStatus call sees isAborted()
	 * and builds a fresh HttpPost.
	 */
	public void abort() {
		post.abort();
	}

	/**
	 * Sends an authenticated request and returns the body as a string, or null on a protocol or
	 * I/O error. POST encodes postParams as a form, and GET sends no parameters.
	 */
	private String callAuthMethod(String url, String username, String password, int method, Object postParams) {
		String response = null;
		String credentials;
		switch (method) {
		case METHOD_POST:
			List<BasicNameValuePair> nameValuePairs;
			//If postParams is a list of parameters
			if (postParams instanceof List) {
				//Do a cast
				nameValuePairs = (List<BasicNameValuePair>)postParams;
			} //Else if there is only one param
			else {
				//Make a new list of parameters
				nameValuePairs = new ArrayList<BasicNameValuePair>(2);
				// A single parameter is wrapped in a one-element list so both shapes of postParams
				// reach UrlEncodedFormEntity the same way.
				nameValuePairs.add((BasicNameValuePair)postParams);
			}
			try {
				HttpPost mpost = new HttpPost(url);
				credentials = getCredentials(username, password);
				mpost.setEntity(new UrlEncodedFormEntity(nameValuePairs)); 

				mpost.addHeader("Authorization", "Basic " + credentials);

				// The POST branch returns the body whatever the HTTP status is, so a caller may
				// receive an error page or error JSON.
				HttpResponse responsePOST = client.execute(mpost, httpContext);
				HttpEntity resEntity = responsePOST.getEntity();  
				if (resEntity != null) {  
					response = EntityUtils.toString(resEntity);

				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case METHOD_GET:
			HttpGet get = new HttpGet(url);
			credentials = getCredentials(username, password);
			if (credentials != null) {
				get.addHeader("Authorization", "Basic " + credentials);
				// BasicResponseHandler throws HttpResponseException, a ClientProtocolException,
				// for any status of 300 or above, so GET yields null on such replies.
				ResponseHandler<String> responseHandler = new BasicResponseHandler();  	
				try {
					response = client.execute(get, responseHandler);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					response = null;
				} catch (IOException e) {
					e.printStackTrace();
					response = null;
				}     
			}
		// The GET case runs on into default, which only breaks.
		default:
			break;
		}

		return response;
	}

	/**
	 * Joins the two values with a colon and Base64-encodes the default-charset bytes, for example
	 * "ann" and "pw" become the encoding of "ann:pw". Null arguments become the text "null"
	 * through string concatenation.
	 */
	private static String getCredentials(String username, String password) {
		String userpassword = username+ ":"+ password;
		return Base64.encodeBytes(userpassword.getBytes());
	}

	/**
	 * A GET with Basic credentials that returns the server's raw reply.
	 */
	public String login(String username, String password) {
		String loginApi = API_URL + "/secure/cpanel/api/login_customer";
		return callAuthMethod(loginApi, username, password, METHOD_GET, null);
	}

	/**
	 * Posts one name/value pair as the form body, through the single-parameter branch of
	 * callAuthMethod.
	 */
	public String getWhois(String username, String password, NameValuePair nameExt) {
		String domainWhoisApi = API_URL + "/public/api/get_whois";
		return callAuthMethod(domainWhoisApi, username, password, METHOD_POST, nameExt);
	}

	public String getUserDomains(String username, String password) {
		String customerDomains = API_URL + "/secure/cpanel/api/get_customer_domains";
		return callAuthMethod(customerDomains, username, password, METHOD_GET, null);
	}

	/**
	 * Does a call to the server for checking if a domain is available or not
	 * */
	public synchronized boolean getDomainStatus(Domain domain) {
		// Builds the same JSON request as getDomainsStatus but names only this domain's extension,
		// then reads the status of the first result row.
		String line; 
		
		JSONObject json = new JSONObject();
		try {
			json.put("version", "1.1");
			json.put("method", "check_domain_availability");
			JSONObject params = new JSONObject();
			JSONObject jClient = new JSONObject();
			JSONObject search = new JSONObject();
			JSONArray extensions = new JSONArray();
			// A new HttpPost on every call means an earlier abort() cannot leave this request in a
			// broken state.
			post = new HttpPost(postURL);
			jClient.put("username", "domainshop");
			params.put("client", jClient);
			search.put("domain", domain.getName());
			extensions.put(domain.getExtension().getName());
			search.put("extensions", extensions);
			params.put("search", search);	
			json.put("params", params);
			StringEntity en = new StringEntity(json.toString());
			post.setEntity(en);
			HttpResponse responsePOST = client.execute(post, httpContext);
			HttpEntity resEntity = responsePOST.getEntity();  
			if (resEntity != null) {  
				String response = EntityUtils.toString(resEntity);
				JSONObject responseJson = new JSONObject(response);
				boolean result = false;
				// When is_success is 1, the answer is true only if the first result's status is
				// exactly "available".
				if (responseJson.getJSONObject("result").getInt("is_success") == 1) {
					line = responseJson.getJSONObject("result").getJSONObject("attributes").getJSONArray("results").getJSONObject(0).getString("status");
					if (line.equals("available")) {
						result = true;
					}
				} else {
					result = true;
				}
				return result;
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any JSON, encoding or I/O failure returns false.
		return false;
	}

	/**
	 * Adds a domain to the server's basket, along with its whois addons
	 *
	 * @param domain The domain to be added to the basket
	 * @param username The username used for basic authentication
	 * @param password The password used for basic authentication
	 * @param session_key The basket session key, or null to start a new basket
	 *
	 * @return The basket session key, or null on failure
	 */
	public synchronized String addToBasket(Domain domain, String username, String password, String session_key) {
		// Adds the domain as a "Domain" product for the given number of years, then adds each
		// Whois addon into the same basket.
		String URL = API_URL + "/secure/cpanel/api/add_to_basket";
		List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
		// session_key is sent only when one is given, which lets the server start a new basket
		// when it is absent.
		if (session_key != null) {
			postParams.add(new BasicNameValuePair("session_key", session_key));
		}
		postParams.add(new BasicNameValuePair("product", "Domain"));
		postParams.add(new BasicNameValuePair("extension", domain.getExtension().getName()));
		postParams.add(new BasicNameValuePair("years", Integer.toString(domain.getYears())));
		postParams.add(new BasicNameValuePair("hostname", domain.getName()));
		String sessionKey = null;
		String response = callAuthMethod(URL, username, password, METHOD_POST, postParams);
		// A failed request returns null before any parsing.
		if (response == null) {
			return null;
		}
		JSONObject jsonRoot;
		try {
			jsonRoot = new JSONObject(response);
			JSONObject json = jsonRoot.getJSONObject("json");
			int is_success = json.getInt("is_success");
			if (is_success == 1) {	
				// An existing key is kept; otherwise the key comes from the response, for example
				// null in and "k1" in the reply gives "k1".
				sessionKey = session_key;
				if (sessionKey == null) { 
					sessionKey = json.getString("session_key");
				}
				// Only Whois addons are sent. Their calls reuse sessionKey, and the key they
				// return is not used here.
				for (int i = 0; i < domain.getAddons().size(); i++) {
					if (domain.getAddons().get(i) instanceof Whois) {
						addWhoisToBasket((Whois)domain.getAddons().get(i), domain, username, password, sessionKey);	
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return sessionKey;
	}
	/**
	 * Adds a whois to a domain in the server's basket
	 *
	 * @param whois The whois which will be added to the domain
	 * @param domain The domain which you want to add The whois to
	 * @param username The username used for basic authentication
	 * @param password The password used for basic authentication
	 * @param session_key The basket session key
	 *
	 * @return The session key returned by the server, or null on failure
	 */
	public synchronized String addWhoisToBasket(Whois whois, Domain domain, String username, String password, String session_key) {
		// Unlike addToBasket, this returns the session_key from the response only when is_success
		// is 1, and null otherwise.
		String URL = API_URL + "/secure/cpanel/api/add_to_basket";
		List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
		if (session_key != null) {
			postParams.add(new BasicNameValuePair("session_key", session_key));
		}
		postParams.add(new BasicNameValuePair("product", "Whois Privacy"));
		postParams.add(new BasicNameValuePair("extension", domain.getExtension().getName()));
		postParams.add(new BasicNameValuePair("years", Integer.toString(whois.getYears())));
		postParams.add(new BasicNameValuePair("hostname", domain.getName()));
		String response = callAuthMethod(URL, username, password, METHOD_POST, postParams);
		if (response == null) {
			return null;
		}
		JSONObject jsonRoot;
		String sessionKey = null;
		try {
			jsonRoot = new JSONObject(response);
			JSONObject json = jsonRoot.getJSONObject("json");
			int is_success = json.getInt("is_success");
			if (is_success == 1) {	
				sessionKey = json.getString("session_key");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return sessionKey;
	}

	/**
	 * Without a session key no request is made and null is returned; otherwise the server's raw
	 * reply is returned.
	 */
	public synchronized String payForBaskset(String username, String password, String session_key, String payMethod) {
		String URL = API_URL + "/secure/cpanel/api/pay_for_basket";
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		if (session_key != null) {
			postParams.add(new BasicNameValuePair("session_key", session_key));
			postParams.add(new BasicNameValuePair("payment_method", payMethod));
			return callAuthMethod(URL, username, password, METHOD_POST, postParams);
		}
		return null;
	}

	/**
	 * Posts the title, the message as customerMessage, and the domain, and returns the server's
	 * raw reply.
	 */
	public synchronized String createTicket(String title, String message, String domain, String email, String username, String password) {
		String URL = API_URL + "/secure/cpanel/api/create_support_ticket";
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("title", title));
		postParams.add(new BasicNameValuePair("customerMessage", message));
		postParams.add(new BasicNameValuePair("domain", domain));
		return callAuthMethod(URL, username, password, METHOD_POST, postParams);
	}

	public synchronized String checkTicket(Ticket ticket, String username, String password) {
		String URL = API_URL + "/secure/cpanel/api/get_support_ticket_status";
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		// The ticket is identified to the server by its support id, sent as refNo.
		postParams.add(new BasicNameValuePair("refNo", ticket.getSupportId()));
		return callAuthMethod(URL, username, password, METHOD_POST, postParams); 
	}

	/**
	 * Sends the time as a decimal string, for example 1700000000 becomes "1700000000". Because the
	 * credentials are null, the header carries the encoding of "null:null".
	 */
	public synchronized String checkUpdates(long time) {
		String URL = API_URL + "/public/api/check_updates";
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("last_checked", Long.toString(time)));
		return callAuthMethod(URL, null, null, METHOD_POST, postParams); 
	}

	/**
	 * The try surrounds the whole loop, so an I/O error on one banner skips every banner after it
	 * in IMAGES.
	 */
	public synchronized void downloadBanners() {
		try {
			for (int indexImages = 0; indexImages < IMAGES.length; indexImages++) {
				URL imageUrl = new URL(IMAGE_URL+"/"+IMAGES[indexImages]);
				URLConnection connection = imageUrl.openConnection();
				connection.addRequestProperty("User-Agent", USER_AGENT);
				InputStream in = connection.getInputStream();
				// decodeStream gives null for data it cannot decode, and such a banner is simply
				// not saved.
				Bitmap bm = BitmapFactory.decodeStream(in);
				in.close();
				if (bm != null) {
					saveImageToSdCard(bm,IMAGES[indexImages]);
					// Recycling after the save frees the bitmap's pixel memory, so the bitmap must
					// not be used again.
					bm.recycle();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap as a PNG into data/domainshop under external storage and returns its
	 * absolute path. It returns null when storage is not mounted or the write fails.
	 */
	private synchronized String saveImageToSdCard(Bitmap pBmp, String pFileName) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File folder = new File(Environment.getExternalStorageDirectory()+"/data/domainshop/");
			if(!folder.exists()) {    //If there is no folder it will be created.
				folder.mkdirs();
			}
			File imageFile = new File(folder,pFileName);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Re-encodes the bitmap as PNG whatever format the server sent.
			pBmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			byte[] b = bytes.toByteArray();
			try {
				// createNewFile does nothing when the file already exists, and FileOutputStream
				// truncates it, so a new download replaces the old banner.
				imageFile.createNewFile();
				// closed on a write error too
				try (FileOutputStream filoutputStream = new FileOutputStream(imageFile)) {
					filoutputStream.write(b);
					filoutputStream.flush();
				}
				return imageFile.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
