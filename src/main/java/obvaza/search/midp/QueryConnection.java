package obvaza.search.midp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends one query message to the dictionary server and returns its reply. The message is POSTed
 * as UTF-8 to http://HOST/, HOST being the server host from Preferences, with the user name added
 * as the field "un". A failed connection or any status but 200 throws.
 */
public class QueryConnection {

    public String send(String msg) throws IOException {
        HttpConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            conn = (HttpConnection) Connector.open(
                    "http://" + Preferences.getInstance().getServerHost() + "/");
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            byte[] body = (msg + "|un=" + Preferences.getInstance().getUserName())
                    .getBytes("UTF-8");
            out = conn.openOutputStream();
            out.write(body);
            out.close();
            out = null;

            int status = conn.getResponseCode();
            if (status != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP status " + status);
            }
            in = conn.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int num;
            while ((num = in.read(buf)) > 0) {
                reply.write(buf, 0, num);
            }
            return new String(reply.toByteArray(), "UTF-8");
        } finally {
            try { if (out != null) out.close(); } catch (Exception e) {}
            try { if (in != null) in.close(); } catch (Exception e) {}
            try { if (conn != null) conn.close(); } catch (Exception e) {}
        }
    }
}
