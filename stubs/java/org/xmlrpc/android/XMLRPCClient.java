// A small stand-in for the android-xmlrpc client, written for this project.
package org.xmlrpc.android;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Sends XML-RPC calls by HTTP POST through Apache httpclient 4.5. Parameters may be String,
 * Integer or Boolean (anything else is sent as its toString string); a reply value may be a
 * string, int/i4, boolean or double. Only http URIs are supported.
 */
public class XMLRPCClient {
    private final URI uri;
    private int timeout = -1; // milliseconds; -1 leaves httpclient's default

    public XMLRPCClient(URI uri) {
        this.uri = uri;
    }

    /** Sets both the connect and the socket (read) timeout, in milliseconds. */
    public void setRequestTimeOut(int timeout) {
        this.timeout = timeout;
    }

    public Object callEx(String method, Object[] params) throws XMLRPCException {
        HttpPost post = new HttpPost(uri);
        post.setConfig(RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setSocketTimeout(timeout)
                .build());
        post.setEntity(new StringEntity(buildCall(method, params),
                ContentType.create("text/xml", StandardCharsets.UTF_8)));

        byte[] body;
        try (CloseableHttpClient client = createHttpClient();
                CloseableHttpResponse response = client.execute(post)) {
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                throw new XMLRPCException("HTTP status " + status);
            }
            body = EntityUtils.toByteArray(response.getEntity());
        } catch (IOException e) {
            // The caller tells refused connections, time-outs and unknown hosts apart by the cause
            throw new XMLRPCException(e.toString(), e);
        }
        return parseResponse(body);
    }

    /**
     * A client with a plain-http connection manager. Letting httpclient build its default (SSL)
     * socket factories would touch classes that Robolectric's android-all holds in older copies.
     */
    private static CloseableHttpClient createHttpClient() {
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", new TimeoutReportingSocketFactory())
                .build();
        return HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(registry))
                .disableAutomaticRetries()
                .build();
    }

    /**
     * Turns a connect time-out into ConnectTimeoutException(String) itself: httpclient would wrap
     * it with a constructor that android-all's ConnectTimeoutException lacks.
     */
    private static class TimeoutReportingSocketFactory extends PlainConnectionSocketFactory {
        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
                InetSocketAddress remoteAddress, InetSocketAddress localAddress,
                HttpContext context) throws IOException {
            try {
                return super.connectSocket(connectTimeout, socket, host, remoteAddress,
                        localAddress, context);
            } catch (SocketTimeoutException e) {
                ConnectTimeoutException timedOut =
                        new ConnectTimeoutException("Connect to " + host + " timed out");
                timedOut.initCause(e);
                throw timedOut;
            }
        }
    }

    private static String buildCall(String method, Object[] params) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<methodCall><methodName>").append(escape(method)).append("</methodName><params>");
        if (params != null) {
            for (Object param : params) {
                xml.append("<param><value>");
                if (param instanceof Integer) {
                    xml.append("<int>").append(param).append("</int>");
                } else if (param instanceof Boolean) {
                    xml.append("<boolean>").append((Boolean) param ? "1" : "0").append("</boolean>");
                } else {
                    // Every parameter that is not an Integer or a Boolean goes out as a string, so
                    // a Long, Double, Date or byte array reaches the server as its text. The
                    // android-xmlrpc library gives such values their own tags (i8, double,
                    // dateTime.iso8601, base64) and sends Lists and Maps as arrays and structs.
                    xml.append("<string>").append(escape(String.valueOf(param))).append("</string>");
                }
                xml.append("</value></param>");
            }
        }
        return xml.append("</params></methodCall>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Object parseResponse(byte[] body) throws XMLRPCException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body)).getDocumentElement();
            if (!"methodResponse".equals(root.getTagName())) {
                throw new XMLRPCException("Not an XML-RPC response: <" + root.getTagName() + ">");
            }

            Element fault = (Element) root.getElementsByTagName("fault").item(0);
            if (fault != null) {
                String faultString = "";
                int faultCode = 0;
                NodeList members = fault.getElementsByTagName("member");
                for (int i = 0; i < members.getLength(); i++) {
                    Element member = (Element) members.item(i);
                    String name = member.getElementsByTagName("name").item(0).getTextContent().trim();
                    Object value = parseValue((Element) member.getElementsByTagName("value").item(0));
                    if (name.equals("faultCode")) {
                        faultCode = (Integer) value;
                    } else if (name.equals("faultString")) {
                        faultString = String.valueOf(value);
                    }
                }
                throw new XMLRPCFault(faultString, faultCode);
            }

            // Only scalar values are supported, so the first <value> is the result
            Element value = (Element) root.getElementsByTagName("value").item(0);
            if (value == null) {
                throw new XMLRPCException("The response holds no value");
            }
            return parseValue(value);
        } catch (ParserConfigurationException | SAXException | IOException | RuntimeException e) {
            throw new XMLRPCException("Cannot parse the response: " + e, e);
        }
    }

    private static Object parseValue(Element value) throws XMLRPCException {
        Element typed = null;
        for (Node node = value.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                typed = (Element) node;
                break;
            }
        }
        if (typed == null) {
            return value.getTextContent(); // a bare <value>text</value> is a string
        }

        String text = typed.getTextContent();
        switch (typed.getTagName()) {
            case "string":
                return text;
            case "int":
            case "i4":
                return Integer.valueOf(text.trim());
            case "boolean":
                return text.trim().equals("1");
            case "double":
                return Double.valueOf(text.trim());
            default:
                // Struct, array, base64 and dateTime.iso8601 values end here in an
                // XMLRPCException, while android-xmlrpc parses them into a Map, an Object[], a
                // byte[] and a Date.
                throw new XMLRPCException("Unsupported value type <" + typed.getTagName() + ">");
        }
    }
}
