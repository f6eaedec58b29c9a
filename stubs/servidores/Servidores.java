// Stand-in on this machine for the payment provider's web services and the ViaCEP postal-code lookup (one base URL).
package servidores;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Servidores {

    private static final Pattern VIACEP = Pattern.compile("/ws/([^/]*)/json/?");
    private static final Gson GSON = new Gson();
    private static HttpServer servidor;
    static Provedor provedor;
    private static Map<String, JsonObject> ceps;

    private Servidores() {
    }

    /** Starts both services on 127.0.0.1 (port 0 = any free port) and returns the base URL. */
    public static synchronized String iniciar(int porta) throws IOException {
        if (servidor == null) {
            ceps = carregarCeps();
            provedor = new Provedor();
            servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
            servidor.createContext("/", Servidores::atender);
            servidor.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "servidores");
                t.setDaemon(true);
                return t;
            }));
            servidor.start();
        }
        return "http://127.0.0.1:" + servidor.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
    }

    /** The postal code's ViaCEP record (8 digits, hyphen optional), or null. */
    static JsonObject cep(String cep) {
        return cep == null ? null : ceps.get(cep.replace("-", ""));
    }

    private static void atender(HttpExchange t) throws IOException {
        int status = 200;
        Object resposta;
        try {
            Pedido p = new Pedido(t);
            Matcher m = VIACEP.matcher(p.caminho);
            if (m.matches()) {
                boolean valido = m.group(1).replace("-", "").matches("\\d{8}");
                JsonObject c = cep(m.group(1));
                status = valido ? 200 : 400;
                resposta = c != null ? c : Provedor.m("erro", true);
            } else {
                synchronized (provedor) {
                    resposta = provedor.responder(p);
                }
            }
        } catch (Provedor.Falha f) {
            status = f.status;
            resposta = Provedor.m("message", f.getMessage(), "errorCode", f.codigo, "statusCode", f.status);
        } catch (RuntimeException e) {
            status = 400;
            resposta = Provedor.m("message", "Requisição inválida: " + e, "errorCode", "1000", "statusCode", 400);
        }
        byte[] corpo = resposta instanceof byte[] ? (byte[]) resposta
                : resposta == null ? new byte[0] : GSON.toJson(resposta).getBytes(StandardCharsets.UTF_8);
        t.getResponseHeaders().set("Content-Type", resposta instanceof byte[] ? "application/pdf" : "application/json; charset=utf-8");
        t.sendResponseHeaders(resposta == null ? 204 : status, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream o = t.getResponseBody()) {
            o.write(corpo);
        }
    }

    private static Map<String, JsonObject> carregarCeps() throws IOException {
        InputStream in = Files.newInputStream(Paths.get("stubs", "servidores", "ceps.json"));
        Map<String, JsonObject> mapa = new HashMap<>();
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("ceps")) {
                mapa.put(e.getAsJsonObject().get("cep").getAsString().replace("-", ""), e.getAsJsonObject());
            }
        }
        return mapa;
    }

    /** One request: path, decoded query and form-body parameters, JSON body (empty object when there is none). */
    static final class Pedido {
        final String caminho;
        final String host;
        final Map<String, String> query = new HashMap<>();
        final JsonObject corpo;

        Pedido(HttpExchange t) throws IOException {
            URI u = t.getRequestURI();
            caminho = u.getPath();
            host = t.getRequestHeaders().getFirst("Host");
            pares(u.getRawQuery());
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            InputStream in = t.getRequestBody();
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
            String tipo = t.getRequestHeaders().getFirst("Content-Type");
            boolean formulario = tipo != null && tipo.startsWith("application/x-www-form-urlencoded");
            if (formulario) {
                pares(b.toString("UTF-8"));
            }
            JsonElement e = b.size() == 0 || formulario ? null : JsonParser.parseString(b.toString("UTF-8"));
            corpo = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** Adds the decoded name=value pairs of a query string or form body to query. */
        private void pares(String bruto) throws IOException {
            if (bruto != null) {
                for (String par : bruto.split("&")) {
                    int i = par.indexOf('=');
                    if (i > 0) {
                        query.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
                    }
                }
            }
        }

        String q(String chave) {
            return query.get(chave);
        }
    }
}
