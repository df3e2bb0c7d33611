// Stand-in for the portal's SOAP web service (WebservicesPortalMobileApp.registerAppDevice), which can't be had here.
// Start: java stubs/portal/Portal.java PORT
package portal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Portal {

	/** Registered devices: device_token to app_id. */
	public static final Map<String, String> devices = new ConcurrentHashMap<>();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/API/api.php", exchange -> {
			int status = 200;
			String body;
			try {
				Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
				String app = text(request, "app_id"), token = text(request, "device_token");
				if (token.isEmpty()) throw new IllegalArgumentException("device_token is missing or empty");
				devices.put(token, app);
				String registered = "registered device " + token + " for app " + app;
				System.out.println(registered);
				body = "<registerAppDeviceResponse><return>" + registered + "</return></registerAppDeviceResponse>";
			} catch (Exception e) {
				status = 500;
				body = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + e.getMessage() + "</faultstring></soapenv:Fault>";
			}
			byte[] answer = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(status, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static String text(Document document, String tag) {
		NodeList nodes = document.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
