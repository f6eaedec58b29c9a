package dws.spotparty.assistentes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A blocking HTTP GET (run it off the main thread). The system property spotparty.servidor, when
 * set, replaces the URL's scheme, host and port.
 */
public class HttpDados {

    /** The response body, or null on any failure. */
    public String GetHTTPData(String endereco) {
        try {
            URL url = new URL(endereco);
            String servidor = System.getProperty("spotparty.servidor");
            if (servidor != null) {
                url = new URL(servidor.replaceAll("/+$", "") + url.getFile());
            }
            HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
            try {
                if (conexao.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = conexao.getInputStream();
                ByteArrayOutputStream corpo = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    corpo.write(buffer, 0, n);
                }
                return corpo.toString("UTF-8");
            } finally {
                conexao.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
