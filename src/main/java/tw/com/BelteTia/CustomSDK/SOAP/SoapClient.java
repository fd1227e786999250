/*
 * Builds a SOAP 1.1 envelope from the config's method name and namespace, with one child element
 * per SoapParameter. It POSTs the envelope synchronously over HttpURLConnection and cuts the text
 * between the method's Result tags out of the reply. The parameters are copied into the client's
 * own list at construction, and throwExceptions is its only mutable state. setThrowExceptions
 * returns this so it can be chained before call. call blocks the calling thread for up to the two
 * timeouts.
 */
package tw.com.BelteTia.CustomSDK.SOAP;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * SOAP 1.1 client for the backend's .asmx services: posts one method call with its string
 * parameters and returns the text of the method's Result element. The token travels as the
 * "Token" header. Failures give "" unless setThrowExceptions(true), then a RuntimeException.
 */
public class SoapClient {
    private final ServiceConfig config;
    private final ArrayList<SoapParameter> parameters = new ArrayList<>();
    private boolean throwExceptions = false;

    public SoapClient(ServiceConfig config, ArrayList<SoapParameter> parameters) {
        this.config = config;
        // A null list produces a call with no parameter elements.
        if (parameters != null) {
            this.parameters.addAll(parameters);
        }
    }

    public SoapClient(ServiceConfig config, SoapParameter parameter) {
        this.config = config;
        this.parameters.add(parameter);
    }

    public SoapClient setThrowExceptions(boolean throwExceptions) {
        this.throwExceptions = throwExceptions;
        return this;
    }

    public String call(String token) {
        String method = config.getMethodName();
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><")
                .append(method).append(" xmlns=\"").append(escape(config.getNamespace())).append("\">");
        for (SoapParameter p : parameters) {
            // Values are escaped but names are written as given, so each name must already be a
            // valid XML element name.
            body.append('<').append(p.getName()).append('>').append(escape(p.getValue()))
                    .append("</").append(p.getName()).append('>');
        }
        body.append("</").append(method).append("></soap:Body></soap:Envelope>");
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(config.getUrl()).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // Ten-second connect and read timeouts. A timeout throws, which lands in the catch
            // below.
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // SOAP 1.1 expects the SOAPAction header value wrapped in double quotes.
            c.setRequestProperty("SOAPAction", "\"" + config.getSoapAction() + "\"");
            if (token != null) {
                c.setRequestProperty("Token", token);
            }
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including the 500 a SOAP fault returns, becomes an
            // exception so that the catch applies the throwExceptions rule.
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException("HTTP " + c.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            }
            String xml = bytes.toString("UTF-8");
            String tag = method + "Result>";
            // The start tag must be exactly <MethodResult>. One with attributes or a namespace
            // prefix, or a self-closing empty result, is not found and gives "".
            int start = xml.indexOf("<" + tag);
            int end = xml.indexOf("</" + tag);
            if (start < 0 || end < 0) {
                return "";
            }
            // The offset skips the "<" plus the tag. For method GetData, the tag "GetDataResult>"
            // is 14 characters, so content starts at start + 15. &amp; is decoded last, so an
            // escaped &amp;lt; comes out as the text &lt; rather than <.
            return xml.substring(start + tag.length() + 1, end).replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
        } catch (Exception e) {
            if (throwExceptions) {
                throw new RuntimeException(e);
            }
            return "";
        } finally {
            if (c != null) {
                // disconnect runs on every path, including the early empty return and the thrown
                // RuntimeException.
                c.disconnect();
            }
        }
    }

    private static String escape(String s) {
        // & is replaced first so the entities added after it are not escaped twice. A null value
        // becomes an empty element.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
