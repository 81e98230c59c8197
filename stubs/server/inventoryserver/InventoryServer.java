// A plain stand-in for the inventory web server the app signs in to (the real server can't be had).
// JDK only. Run from the project root:
//   java stubs/server/inventoryserver/InventoryServer.java --port 8080 [--key KEY] [--data FILE]
package inventoryserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Answers the app's XML-RPC commands (mob.login, mob.search, mob.searchByAltID, mob.userSearch,
 * mob.getdetails, mob.hardwareHistoryByDevice) from a data file (see inventory.xml) on 127.0.0.1.
 * Replies are XML, space-padded, Blowfish/ECB encrypted and hex-encoded. mob.login uses the server
 * key; every other command takes a session id as its first parameter and is answered with that
 * session's key.
 *
 * Faults: 1 unknown method, 2 malformed call or missing parameter, 3 unknown session.
 */
public class InventoryServer {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String KEY_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final List<String> SESSION_METHODS = Arrays.asList("mob.search",
            "mob.searchByAltID", "mob.userSearch", "mob.getdetails", "mob.hardwareHistoryByDevice");

    private final HttpServer http;
    private final byte[] serverKey;
    private final Element data;
    /** session id to session, filled by mob.login */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    private static class Session {
        final Element account;
        final byte[] key;

        Session(Element account, byte[] key) {
            this.account = account;
            this.key = key;
        }
    }

    private static class Fault extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Starts a server on 127.0.0.1.
     *
     * @param port the port, 0 for a free one
     * @param serverKey the key mob.login is encrypted with; null or "" for none (16 zero bytes)
     * @param data the data file
     */
    public static InventoryServer start(int port, String serverKey, Path data) throws IOException {
        byte[] key = serverKey == null || serverKey.isEmpty() ? new byte[16] : serverKey.getBytes(UTF_8);
        return new InventoryServer(port, key, load(data));
    }

    private InventoryServer(int port, byte[] serverKey, Element data) throws IOException {
        try {
            blowfish(Cipher.ENCRYPT_MODE, serverKey, new byte[8]);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Unusable server key (Blowfish takes 4 to 56 bytes)", e);
        }
        this.serverKey = serverKey;
        this.data = data;
        // The default executor handles one request at a time, so the DOM is never read concurrently
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        String key = null;
        Path dataFile = Paths.get("stubs/server/inventory.xml");
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 >= args.length) {
                usage();
            }
            switch (args[i]) {
                case "--port":
                    port = Integer.parseInt(args[i + 1]);
                    break;
                case "--key":
                    key = args[i + 1];
                    break;
                case "--data":
                    dataFile = Paths.get(args[i + 1]);
                    break;
                default:
                    usage();
            }
        }
        InventoryServer server = start(port, key, dataFile);
        String keyInfo = key == null || key.isEmpty() ? "no server key" : "server key set";
        System.out.println("Inventory stand-in server listening on http://127.0.0.1:" + server.getPort()
                + "/ (data " + dataFile + ", " + keyInfo + ")");
    }

    private static void usage() {
        System.err.println("usage: java InventoryServer.java [--port 8080] [--key KEY]"
                + " [--data stubs/server/inventory.xml]");
        System.exit(2);
    }

    // ---- HTTP and XML-RPC ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestMethod().equals("POST")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String reply;
            try {
                reply = "<params><param><value><string>" + answer(exchange.getRequestBody())
                        + "</string></value></param></params>";
            } catch (Fault fault) {
                reply = "<fault><value><struct>"
                        + "<member><name>faultCode</name><value><int>" + fault.code
                        + "</int></value></member>"
                        + "<member><name>faultString</name><value><string>" + escape(fault.getMessage())
                        + "</string></value></member>"
                        + "</struct></value></fault>";
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse>" + reply
                    + "</methodResponse>").getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** Runs one method call and returns the encrypted, hex-encoded reply. */
    private String answer(InputStream request) throws Fault, GeneralSecurityException, TransformerException {
        Element call;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            call = factory.newDocumentBuilder().parse(request).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new Fault(2, "Malformed XML-RPC call: " + e.getMessage());
        }
        String method = text(child(call, "methodName")).trim();
        List<String> params = new ArrayList<>();
        for (Element param : children(child(call, "params"), "param")) {
            Element value = child(param, "value");
            // <string>, <int>, <boolean> ... or a bare <value>text</value>: only the text matters here
            Element typed = child(value, null);
            params.add(text(typed != null ? typed : value));
        }

        if (method.equals("mob.login")) {
            return encrypt(serverKey, login(param(params, 0)));
        }
        if (!SESSION_METHODS.contains(method)) {
            throw new Fault(1, "Unknown method: " + method);
        }
        Session session = sessions.get(param(params, 0));
        if (session == null) {
            throw new Fault(3, "Invalid or expired session");
        }

        Document reply;
        switch (method) {
            case "mob.search":
                reply = searchMachines(param(params, 1), false);
                break;
            case "mob.searchByAltID":
                reply = searchMachines(param(params, 1), true);
                break;
            case "mob.userSearch":
                reply = searchUsers(param(params, 1));
                break;
            case "mob.getdetails":
                reply = details(param(params, 1));
                break;
            default: // mob.hardwareHistoryByDevice(sid, machineId, deviceId)
                reply = hardwareHistory(param(params, 1), param(params, 2));
        }
        return encrypt(session.key, serialise(reply));
    }

    private static String param(List<String> params, int index) throws Fault {
        if (index >= params.size()) {
            throw new Fault(2, "Missing parameter " + (index + 1));
        }
        return params.get(index);
    }

    // ---- Commands ----

    private String login(String lump) throws GeneralSecurityException, TransformerException {
        Element account = null;
        String[] userAndPassword = splitLump(decryptLump(lump));
        if (userAndPassword != null) {
            for (Element candidate : children(child(data, "accounts"), "account")) {
                if (candidate.getAttribute("name").equals(userAndPassword[0])
                        && candidate.getAttribute("password").equals(userAndPassword[1])) {
                    account = candidate;
                }
            }
        }

        Document reply = newReply();
        Element root = reply.getDocumentElement();
        if (account == null) {
            add(root, "status", "0");
            return serialise(reply);
        }
        byte[] idBytes = new byte[16];
        RANDOM.nextBytes(idBytes);
        String sessionId = toHex(idBytes);
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        sessions.put(sessionId, new Session(account, key.toString().getBytes(UTF_8)));

        Element server = child(data, "server");
        add(root, "status", "1");
        add(root, "coninfo", sessionId + "," + key);
        add(root, "companyname", text(child(server, "companyname")));
        add(root, "clients", String.valueOf(children(child(data, "machines"), "machine").size()));
        add(root, "licenses", text(child(server, "licenses")));
        add(root, "version", text(child(server, "version")));
        add(root, "accessRights", account.getAttribute("accessRights"));
        return serialise(reply);
    }

    /** The lump decrypted with the server key and stripped of its space padding, or null. */
    private String decryptLump(String lump) {
        byte[] bytes = fromHex(lump);
        if (bytes == null || bytes.length == 0 || bytes.length % 8 != 0) {
            return null;
        }
        try {
            String text = new String(blowfish(Cipher.DECRYPT_MODE, serverKey, bytes), UTF_8);
            int end = text.length();
            while (end > 0 && text.charAt(end - 1) == ' ') {
                end--;
            }
            return text.substring(0, end);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** Splits "user,password" where a comma in the user name is doubled; null if there's no separator. */
    private static String[] splitLump(String lump) {
        if (lump == null) {
            return null;
        }
        StringBuilder user = new StringBuilder();
        for (int i = 0; i < lump.length(); i++) {
            char c = lump.charAt(i);
            if (c != ',') {
                user.append(c);
            } else if (i + 1 < lump.length() && lump.charAt(i + 1) == ',') {
                user.append(',');
                i++;
            } else {
                return new String[] {user.toString(), lump.substring(i + 1)};
            }
        }
        return null;
    }

    /** mob.search (name contains text, any case) and mob.searchByAltID (alternative id equals text). */
    private Document searchMachines(String text, boolean byAltId) {
        Document reply = newReply();
        Element list = add(reply.getDocumentElement(), "machines", null);
        for (Element machine : children(child(data, "machines"), "machine")) {
            boolean match = byAltId
                    ? machine.getAttribute("altId").equals(text)
                    : containsIgnoreCase(machine.getAttribute("name"), text);
            if (match) {
                Element entry = add(list, "machine", null);
                add(entry, "ID", machine.getAttribute("id"));
                add(entry, "name", machine.getAttribute("name"));
            }
        }
        return reply;
    }

    /** mob.userSearch: users whose userName or logon contains text, any case. */
    private Document searchUsers(String text) {
        Document reply = newReply();
        Element list = add(reply.getDocumentElement(), "users", null);
        for (Element user : children(child(data, "users"), "user")) {
            if (containsIgnoreCase(text(child(user, "userName")), text)
                    || containsIgnoreCase(text(child(user, "logon")), text)) {
                list.appendChild(reply.importNode(user, true));
            }
        }
        return reply;
    }

    /** mob.getdetails: details, software changes, a per-device summary of hardware changes, alerts. */
    private Document details(String machineId) {
        Element machine = machine(machineId);
        Document reply = newReply();
        Element root = reply.getDocumentElement();
        copyChildren(child(machine, "details"), add(root, "details", null));

        Element changes = add(root, "changes", null);
        copyChildren(child(machine, "softwarechanges"), add(changes, "software", null));
        Element summary = add(add(changes, "hardware", null), "changes", null);
        for (Element device : children(child(machine, "hardwarechanges"), "device")) {
            int count = children(device, "change").size();
            if (count > 0) {
                // Must stay an empty element: the app steps only once past its start tag
                Element entry = add(summary, "change", null);
                entry.setAttribute("name", device.getAttribute("name"));
                entry.setAttribute("deviceID", device.getAttribute("id"));
                entry.setAttribute("count", String.valueOf(count));
            }
        }

        copyChildren(child(machine, "alerts"), add(root, "alerts", null));
        return reply;
    }

    /** mob.hardwareHistoryByDevice: the machine's hardware changes of one device. */
    private Document hardwareHistory(String machineId, String deviceId) {
        Document reply = newReply();
        Element list = add(add(reply.getDocumentElement(), "changes", null), "hardware", null);
        for (Element device : children(child(machine(machineId), "hardwarechanges"), "device")) {
            if (device.getAttribute("id").equals(deviceId)) {
                copyChildren(device, list);
            }
        }
        return reply;
    }

    private Element machine(String id) {
        for (Element machine : children(child(data, "machines"), "machine")) {
            if (machine.getAttribute("id").equals(id)) {
                return machine;
            }
        }
        return null;
    }

    private static boolean containsIgnoreCase(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    // ---- Encryption ----

    private static byte[] blowfish(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "Blowfish"));
        return cipher.doFinal(data);
    }

    /** Pads text with spaces to a multiple of 8 bytes, encrypts it and hex-encodes the result. */
    private static String encrypt(byte[] key, String text) throws GeneralSecurityException {
        byte[] bytes = text.getBytes(UTF_8);
        byte[] padded = Arrays.copyOf(bytes, (bytes.length + 7) / 8 * 8);
        Arrays.fill(padded, bytes.length, padded.length, (byte) ' ');
        return toHex(blowfish(Cipher.ENCRYPT_MODE, key, padded));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    /** Upper- or lower-case hex to bytes; null if it isn't hex. */
    private static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }

    // ---- XML ----

    /** Loads the data file without comments and whitespace-only text, so copies come out compact. */
    private static Element load(Path file) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setIgnoringComments(true);
            Element root = factory.newDocumentBuilder().parse(file.toFile()).getDocumentElement();
            removeBlankText(root);
            return root;
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    private static void removeBlankText(Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
                node.removeChild(child);
            } else {
                removeBlankText(child);
            }
            child = next;
        }
    }

    private static Document newReply() {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.newDocument();
            doc.appendChild(doc.createElement("data"));
            return doc;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Appends a new element, with text unless text is null. */
    private static Element add(Element parent, String name, String text) {
        Element element = parent.getOwnerDocument().createElement(name);
        if (text != null) {
            element.setTextContent(text);
        }
        parent.appendChild(element);
        return element;
    }

    /** Copies the child elements of from (null: none) to the end of to. */
    private static void copyChildren(Element from, Element to) {
        for (Element child : children(from, null)) {
            to.appendChild(to.getOwnerDocument().importNode(child, true));
        }
    }

    /** The child elements of parent (null: none) named name (null: any). */
    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        if (parent != null) {
            for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE
                        && (name == null || node.getNodeName().equals(name))) {
                    list.add((Element) node);
                }
            }
        }
        return list;
    }

    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String text(Element element) {
        return element == null ? "" : element.getTextContent();
    }

    private static String serialise(Document doc) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
