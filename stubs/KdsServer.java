/*
 * Stand-in for the restaurant's server: a small working replacement of its KitchenTabletAPI.asmx
 * methods that JasmineKDS calls, written from the app's callers. It binds 127.0.0.1 only.
 *
 *   java stubs/KdsServer.java PORT DATAFILE      (then set Server_URL to http://127.0.0.1:PORT/)
 *
 * DATAFILE is plain XML: <Stations> with <Station> (Station_ID, Station_Name), and <Master>
 * elements with the master fields, a Packaged flag and their <Detail> elements, each detail with
 * the Station_ID that prepares it and isServed (1 or 0). The file is read on every request and
 * written back after a Register call, so orders added to it while it runs show up.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KdsServer {

    static final String[] MASTER_FIELDS = {"Master_ID", "Order_Seq", "Order_Kind", "Order_Kind_Desc", "Open_DateTime",
            "Kitchen_Status", "Waiter_Name", "Order_Upper_Line", "Order_Downer_Line", "Master_Remarks"};
    static final String[] DETAIL_FIELDS = {"Master_ID", "Detail_ID", "Item_Qty", "isServed", "Added_By", "Added_DateTime",
            "Sent_By", "Sent_DateTime", "Item_ID", "Displayed_Name_PL", "Displayed_Name_SL", "Remarks"};

    /** A refused call: its message becomes the reply's Desc. */
    static class CallError extends Exception {
        CallError(String message) {
            super(message);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("KdsServer on http://127.0.0.1:" + args[0] + "/ serving " + args[1]);
    }

    public static HttpServer start(int port, File dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, dataFile));
        server.start();
        return server;
    }

    private static synchronized void handle(HttpExchange exchange, File dataFile) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        String reply;
        try {
            Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!path.contains("KitchenTabletAPI.asmx/")) throw new CallError("Unknown method: " + path);
            reply = call(method, params, dataFile);
        } catch (CallError e) {
            reply = envelope("Error", e.getMessage(), "");
        } catch (Exception e) {
            reply = envelope("Error", e.toString(), "");
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    static String call(String method, Map<String, String> params, File dataFile) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile);
        StringBuilder payload = new StringBuilder();
        switch (method) {
            case "GetKitchenStations":
                for (Element station : children(doc.getDocumentElement(), "Stations", "Station")) {
                    element(payload, "Station", station, new String[]{"Station_ID", "Station_Name"}, null);
                }
                return envelope("OK", "Stations", payload.toString());
            case "GetOrdersMastersForStation":
            case "GetOrdersMastersForPackaging":
                for (Element master : openMasters(doc, method.endsWith("Packaging") ? null : param(params, "Station_ID"))) {
                    element(payload, "Master", master, MASTER_FIELDS, null);
                }
                return envelope("OK", "Masters", payload.toString());
            case "GetAllOrdersDetailsForStation":
            case "GetAllOrdersDetailsForPackaging": {
                String station = method.endsWith("Packaging") ? null : param(params, "Station_ID");
                for (Element master : openMasters(doc, station)) {
                    for (Element detail : details(master, station)) {
                        element(payload, "Detail", detail, DETAIL_FIELDS, text(master, "Master_ID"));
                    }
                }
                return envelope("OK", "Details", payload.toString());
            }
            case "GetOrdersCountForStation":
            case "GetOrdersCountForPackaging": {
                int qty = openMasters(doc, method.endsWith("Packaging") ? null : param(params, "Station_ID")).size();
                return envelope("OK", "Count", "  <Master_Qty>\n    <Qty>" + qty + "</Qty>\n  </Master_Qty>\n");
            }
            case "RegisterOrdersDetailsAsServed": {
                List<Element> marked = new ArrayList<>();
                for (String id : param(params, "Details_IDs").split(",")) {
                    Element found = null;
                    for (Element master : children(doc.getDocumentElement(), null, "Master")) {
                        for (Element detail : details(master, null)) {
                            if (text(detail, "Detail_ID").equals(id.trim())) found = detail;
                        }
                    }
                    if (found == null) throw new CallError("Unknown Detail_ID: " + id.trim());
                    marked.add(found);
                }
                for (Element detail : marked) set(detail, "isServed", "1");
                save(doc, dataFile);
                return envelope("OK", marked.size() + " item(s) served", "");
            }
            case "RegisterMasterAsServedForStation":
            case "RegisterMasterAsServedForPackaging": {
                Element master = master(doc, param(params, "Master_ID"));
                if (method.endsWith("Packaging")) {
                    set(master, "Packaged", "1");
                } else {
                    for (Element detail : details(master, param(params, "Station_ID"))) set(detail, "isServed", "1");
                }
                save(doc, dataFile);
                return envelope("OK", "Order served", "");
            }
            default:
                throw new CallError("Unknown method: " + method);
        }
    }

    /** Masters with an unserved detail for the station or, with no station, those not yet packaged. */
    private static List<Element> openMasters(Document doc, String stationID) {
        List<Element> open = new ArrayList<>();
        for (Element master : children(doc.getDocumentElement(), null, "Master")) {
            if (stationID == null) {
                if (!text(master, "Packaged").equals("1")) open.add(master);
                continue;
            }
            for (Element detail : details(master, stationID)) {
                if (!text(detail, "isServed").equals("1")) {
                    open.add(master);
                    break;
                }
            }
        }
        return open;
    }

    private static List<Element> details(Element master, String stationID) {
        List<Element> list = new ArrayList<>();
        for (Element detail : children(master, null, "Detail")) {
            if (stationID == null || text(detail, "Station_ID").equals(stationID)) list.add(detail);
        }
        return list;
    }

    private static Element master(Document doc, String masterID) throws CallError {
        for (Element master : children(doc.getDocumentElement(), null, "Master")) {
            if (text(master, "Master_ID").equals(masterID)) return master;
        }
        throw new CallError("Unknown Master_ID: " + masterID);
    }

    /** The child elements named tag, of parent's child group (or of parent itself when group is null). */
    private static List<Element> children(Element parent, String group, String tag) {
        List<Element> list = new ArrayList<>();
        if (group != null) {
            for (Element g : children(parent, null, group)) list.addAll(children(g, null, tag));
            return list;
        }
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && n.getNodeName().equals(tag)) list.add((Element) n);
        }
        return list;
    }

    private static String text(Element parent, String tag) {
        List<Element> found = children(parent, null, tag);
        return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
    }

    private static void set(Element parent, String tag, String value) {
        List<Element> found = children(parent, null, tag);
        Element e = found.isEmpty() ? (Element) parent.appendChild(parent.getOwnerDocument().createElement(tag)) : found.get(0);
        e.setTextContent(value);
    }

    private static String param(Map<String, String> params, String name) throws CallError {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) throw new CallError("Missing parameter: " + name);
        return value.trim();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** One element a line. */
    private static void element(StringBuilder out, String tag, Element source, String[] fields, String masterID) {
        out.append("  <").append(tag).append(">\n");
        for (String field : fields) {
            String value = field.equals("Master_ID") && masterID != null ? masterID : text(source, field);
            out.append("    <").append(field).append(">").append(escape(value)).append("</").append(field).append(">\n");
        }
        out.append("  </").append(tag).append(">\n");
    }

    static String envelope(String code, String desc, String payload) {
        return "<root>\n  <response>\n    <Code>" + code + "</Code>\n    <Desc>" + escape(desc) + "</Desc>\n  </response>\n"
                + payload + "</root>\n";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void save(Document doc, File dataFile) throws Exception {
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(dataFile));
    }
}
