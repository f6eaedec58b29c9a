// Stand-in for the payment provider (billing service): DF card tokenisation, transparent checkout, wallet, pre-approval, registration, DNA.
package servidores;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

final class Provedor {

    static final List<String> BANDEIRAS = Arrays.asList("visa", "mastercard", "amex", "elo", "hipercard", "diners");
    private static final int SEM_JUROS = 3;
    private static final double JUROS = 0.0199;
    private static final Map<String, Object> OK = m("status", "OK");

    /** Transaction statuses. Nothing here ever sets a paid status: a billing stand-in answers unpaid. */
    final Map<String, String> situacoes = new ConcurrentHashMap<>();
    private final Map<String, Transacao> transacoes = new HashMap<>();
    private final Map<String, String> sessoesDf = new HashMap<>();
    private final Map<String, Cartao> duraveis = new HashMap<>();
    private final Map<String, String> transitorios = new HashMap<>();
    private final Map<String, Conta> contas = new HashMap<>();
    private final Map<String, Conta> sessoes = new HashMap<>();
    private final Map<String, String> preAprovacoes = new HashMap<>();
    private final Map<String, String> dnas = new HashMap<>();
    private final AtomicLong boletos = new AtomicLong();
    private final KeyPair chaves;

    Provedor() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            chaves = g.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    Object responder(Servidores.Pedido p) {
        JsonObject b = p.corpo;
        switch (p.caminho) {
            case "/startsession":
                String tk = id();
                sessoesDf.put(tk, id());
                return m("dfToken", tk, "accessID", sessoesDf.get(tk), "requiredCVV", true, "operationResult", OK);
            case "/df-fe/mvc/creditcard/v1/getPublicKey":
                df(p);
                RSAPublicKey pub = (RSAPublicKey) chaves.getPublic();
                return m("modulus", pub.getModulus().toString(16), "exponent", pub.getPublicExponent().toString(16));
            case "/df-fe/mvc/creditcard/v1/getBin":
                df(p);
                String n = p.q("creditCard");
                String marca = n != null && n.matches("\\d{6,19}") ? bandeira(n) : null;
                return marca == null ? m() : m("bin", m("brand", m("name", marca)));
            case "/df-fe/mvc/creditcard/v1/token/getDurable/cc":
                df(p);
                return dfOk("durableToken", duravel(p));
            case "/df-fe/mvc/creditcard/v1/token/getToken/durable":
                df(p);
                return dfOk("token", transitorio(p.q("durableToken"), p.q("cvv")));
            case "/df-fe/mvc/creditcard/v1/token/getToken/cc":
                df(p);
                return dfOk("token", transitorio(duravel(p), p.q("cvv")));
            case "/createIdentifier":
                return dna(p);
            case "/installments":
                return parcelas(b);
            case "/transparent-checkout":
                return checkout(b, p.host);
            case "/one-click/payment/check":
                if (p.q("token") != null) {
                    conta(p);
                }
                String c = s(b, "transactionCode");
                Transacao t = transacoes.get(c);
                exigir(t != null && t.vendedor.equals(vendedor(b)), 404, "1008", "Transação não encontrada");
                return m("date", t.data, "transactionCode", c, "status", situacoes.get(c), "operationResult", OK);
            case "/registration/search/postalCode":
                JsonObject cep = Servidores.cep(p.q("postalCode"));
                exigir(cep != null, 404, "1008", "CEP não encontrado");
                return m("postalCode", s(cep, "cep").replace("-", ""), "state", s(cep, "uf"), "address", s(cep, "logradouro"),
                        "district", s(cep, "bairro"), "city", s(cep, "localidade"));
            case "/authentication/forgot":
                exigir(contas.containsKey(minusculo(p.q("email"))), 404, "1008", "E-mail não cadastrado");
                return m("message", "Enviamos as instruções para redefinir a senha ao seu e-mail");
            case "/authentication/authorize/oauth2":
                Conta conta = entrar(b);
                return m("token", sessao(conta), "name", conta.nome(), "email", conta.s("email"), "status", "REGISTERED");
            case "/registration/platformData":
                conta = entrar(b);
                return m("name", conta.nome(), "email", conta.s("email"), "userDetail", m("cpf", conta.s("cpf"),
                        "postalCode", conta.s("postalCode"), "street", conta.s("address"), "number", conta.s("addressNumber"),
                        "complement", conta.s("addressDetails"), "district", conta.s("district"), "city", conta.s("city"),
                        "federationUnit", conta.s("state")));
            case "/one-click/wallet/app":
                conta = conta(p);
                vendedor(b);
                return m("listCreditCardVO", conta.cartoes);
            case "/one-click/payment":
                return pagarComCartaoGuardado(p);
            case "/one-click/creditcard/removeCreditCard":
                String walletId = s(b, "walletId");
                exigir(conta(p).cartoes.removeIf(k -> k.get("walletId").equals(walletId)), 404, "1008", "Cartão não encontrado");
                return null;
            case "/one-click/pre-approval/check":
                conta = conta(p);
                vendedor(b);
                String codigo = s(b, "preApprovalCode");
                exigir(cartao(conta, "preApprovalCode", codigo) != null, 404, "1008", "Pré-aprovação não encontrada");
                return m("operationResult", OK, "status", preAprovacoes.get(codigo), "preApprovalCode", codigo);
            case "/one-click/pre-approval/validator-transaction":
                return preAprovar(p, false);
            case "/one-click/pre-approval/validator-transaction-durable":
                return preAprovar(p, true);
            case "/registration/validate/document":
                String doc = p.q("document") == null ? "" : p.q("document").replaceAll("\\D", "");
                exigir(doc.length() == 11 || doc.length() == 14, 400, "1000", "Documento inválido");
                List<String> emails = new ArrayList<>();
                for (Conta k : contas.values()) {
                    if (doc.equals(digitos(k.s(doc.length() == 11 ? "cpf" : "cnpj")))) {
                        emails.add(k.s("email"));
                    }
                }
                return m("type", doc.length() == 11 ? "CPF" : "CNPJ", "linkedEmails", emails, "registrationEnabled", true);
            case "/registration/validate/password":
                String senha = p.q("password");
                exigir(senha != null && senha.matches("(?=.*[A-Za-z])(?=.*[^A-Za-z]).{8,16}"), 400, "1000", "Senha fora das regras");
                return m("message", "OK");
            case "/registration/validate/email":
                String email = minusculo(p.q("email"));
                exigir(email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), 400, "1000", "E-mail inválido");
                exigir(!contas.containsKey(email), 409, "2002", "E-mail já cadastrado");
                return m("message", "OK");
            case "/registration/create":
                email = minusculo(s(b, "email"));
                exigir(email != null && email.contains("@") && s(b, "password") != null, 400, "1000", "E-mail ou senha não informados");
                exigir(!contas.containsKey(email), 409, "2002", "E-mail já cadastrado");
                conta = new Conta(b);
                contas.put(email, conta);
                return m("token", sessao(conta));
            default:
                if (p.caminho.matches("/boleto/[^/]+\\.pdf")) {
                    t = transacoes.get(p.caminho.substring(8, p.caminho.length() - 4));
                    exigir(t != null && t.boleto != null, 404, "1008", "Boleto não encontrado");
                    return pdf("Boleto " + t.boleto + "  Valor R$ " + BigDecimal.valueOf(t.total).setScale(2) + "  Emitido em " + t.data.substring(0, 10));
                }
                throw new Falha(404, "1008", "Recurso não encontrado: " + p.caminho);
        }
    }

    /** A card payment by transient token, or a boleto. Either stays WAITING_PAYMENT. */
    private Object checkout(JsonObject b, String host) {
        String vendedor = vendedor(b);
        JsonObject pg = o(b, "payment");
        exigir(pg != null, 400, "1000", "Pagamento não informado");
        String extra = s(pg, "extraAmount");
        double total = centavos(total(pg.getAsJsonArray("items")) + (extra == null || extra.isEmpty() ? 0 : valor(extra)));
        exigir(total > 0, 400, "1004", "Valor do pagamento inválido");
        Transacao t = new Transacao(vendedor, total);
        if ("boleto".equals(s(pg, "method"))) {
            t.boleto = String.format("34191%032d%010d", boletos.incrementAndGet(), Math.round(total * 100));
        } else {
            JsonObject cc = o(pg, "creditCard");
            exigir(transitorios.remove(s(cc, "token")) != null, 400, "1001", "Token do cartão inválido ou já usado");
            String parcelas = s(o(cc, "installment"), "quantity");
            exigir(parcelas == null || parcelas.matches("[1-9]|1[0-2]"), 400, "1000", "Quantidade de parcelas inválida");
        }
        String codigo = registrar(t);
        return t.boleto == null ? m("code", codigo)
                : m("code", codigo, "bookletNumber", t.boleto, "paymentLink", "http://" + host + "/boleto/" + codigo + ".pdf");
    }

    private Object pagarComCartaoGuardado(Servidores.Pedido p) {
        Conta conta = conta(p);
        String vendedor = vendedor(p.corpo);
        String codigo = s(p.corpo, "preApprovalCode");
        exigir(cartao(conta, "preApprovalCode", codigo) != null && "A".equals(preAprovacoes.get(codigo)), 400, "1008", "Cartão não autorizado");
        double total = centavos(total(p.corpo.getAsJsonArray("cartItems")));
        exigir(total > 0, 400, "1004", "Valor do pagamento inválido");
        return m("operationResult", OK, "transactionCode", registrar(new Transacao(vendedor, total)));
    }

    private String registrar(Transacao t) {
        String codigo = UUID.randomUUID().toString().toUpperCase();
        transacoes.put(codigo, t);
        situacoes.put(codigo, "WAITING_PAYMENT");
        return codigo;
    }

    /** Adds the tokenised card to the account's wallet, or re-authorises a stored card with its CVV. */
    private Object preAprovar(Servidores.Pedido p, boolean comCvv) {
        Conta conta = conta(p);
        vendedor(p.corpo);
        Map<String, Object> cartao;
        if (comCvv) {
            cartao = cartao(conta, "dfToken", s(p.corpo, "dfTokenDurable"));
            exigir(cartao != null, 404, "1008", "Cartão não encontrado");
            String cvv = s(p.corpo, "cvv");
            exigir(cvv != null && cvv.matches("amex".equals(cartao.get("operator")) ? "\\d{4}" : "\\d{3}"), 400, "1005", "CVV inválido");
        } else {
            String duravel = transitorios.remove(s(p.corpo, "dfTokenTransient"));
            exigir(duravel != null, 400, "1001", "Token do cartão inválido ou já usado");
            Cartao k = duraveis.get(duravel);
            String fim = k.numero.substring(k.numero.length() - 4);
            cartao = m("walletId", id(), "operator", k.bandeira, "holderNumber", fim, "holderName", s(p.corpo, "holderName"),
                    "holderCpf", conta.s("cpf"), "displayNumber", "**** **** **** " + fim, "codTemplate", k.bandeira,
                    "dateExpiration", k.validade, "dfToken", duravel, "blackList", false, "freshNew", true, "expired", false);
            conta.cartoes.add(cartao);
        }
        String codigo = id();
        preAprovacoes.put(codigo, "A");
        cartao.put("preApprovalCode", codigo);
        return m("operationResult", OK, "preApprovalCode", codigo, "date", agora());
    }

    /** Up to 12 installments, interest-free up to SEM_JUROS, then JUROS a month; none under R$ 5,00. */
    private Object parcelas(JsonObject b) {
        vendedor(b);
        String marca = minusculo(s(b, "cardBrand"));
        exigir(BANDEIRAS.contains(marca), 400, "1006", "Bandeira do cartão inválida");
        double v = valor(s(b, "amount"));
        exigir(v > 0, 400, "1004", "Valor do pagamento inválido");
        List<Object> lista = new ArrayList<>();
        for (int n = 1; n <= 12; n++) {
            double parcela = centavos(n <= SEM_JUROS ? v / n : v * JUROS / (1 - Math.pow(1 + JUROS, -n)));
            if (n > 1 && parcela < 5) {
                break;
            }
            lista.add(m("quantity", n, "amount", parcela, "totalAmount", n <= SEM_JUROS ? centavos(v) : centavos(parcela * n),
                    "interestFree", n <= SEM_JUROS));
        }
        return m("installments", lista);
    }

    private Object dna(Servidores.Pedido p) {
        if (p.q("token") != null) {
            conta(p);
        }
        exigir(p.corpo.has("attributes") && p.corpo.get("attributes").isJsonArray(), 400, "1000", "Atributos do aparelho ausentes");
        String id = s(p.corpo, "_id");
        id = id != null && dnas.containsKey(id) ? id : id();
        dnas.put(id, agora());
        return m("_id", id, "lastUpdate", dnas.get(id));
    }

    /** Decrypts the card number, checks it (Luhn, brand, expiry) and keeps it under a new durable token. */
    private String duravel(Servidores.Pedido p) {
        String numero = decifrar(p.q("encrypted-cc"));
        exigir(numero.matches("\\d{13,19}") && luhn(numero), 400, "1001", "Número do cartão inválido");
        String marca = bandeira(numero);
        exigir(marca != null, 400, "1006", "Bandeira do cartão não reconhecida");
        String pedida = p.q("brand");
        exigir(pedida == null || pedida.isEmpty() || pedida.equalsIgnoreCase(marca), 400, "1006", "Bandeira não confere com o cartão");
        String mes = p.q("expMonth");
        String ano = p.q("expYear");
        String validade = null;
        if (!"false".equals(p.q("dateMandatory")) || (mes != null && !mes.isEmpty())) {
            exigir(mes != null && mes.matches("0?[1-9]|1[0-2]"), 400, "1003", "Mês de validade do cartão inválido");
            exigir(ano != null && ano.matches("(20)?\\d\\d"), 400, "1002", "Ano de validade do cartão inválido");
            YearMonth vence = YearMonth.of(2000 + Integer.parseInt(ano) % 100, Integer.parseInt(mes));
            exigir(!vence.isBefore(YearMonth.now()), 400, "1002", "Cartão vencido");
            validade = String.format("%02d%02d", vence.getMonthValue(), vence.getYear() % 100);
        }
        String token = id();
        duraveis.put(token, new Cartao(numero, marca, validade));
        return token;
    }

    private String transitorio(String duravel, String cvv) {
        Cartao k = duravel == null ? null : duraveis.get(duravel);
        exigir(k != null, 400, "1001", "Token durável desconhecido");
        exigir(cvv != null && cvv.matches("amex".equals(k.bandeira) ? "\\d{4}" : "\\d{3}"), 400, "1005", "Número do CVV inválido");
        String token = id();
        transitorios.put(token, duravel);
        return token;
    }

    private String decifrar(String hex) {
        exigir(hex != null && hex.matches("([0-9a-fA-F]{2})+"), 400, "1001", "Cartão cifrado inválido");
        byte[] dados = new byte[hex.length() / 2];
        for (int i = 0; i < dados.length; i++) {
            dados[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, chaves.getPrivate());
            return new String(c.doFinal(dados), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new Falha(400, "1001", "Cartão cifrado inválido");
        }
    }

    private void df(Servidores.Pedido p) {
        String acesso = sessoesDf.get(p.q("tk"));
        exigir(acesso != null && acesso.equals(p.q("owner")), 401, "1009", "Sessão de cartão inválida");
    }

    private Conta conta(Servidores.Pedido p) {
        Conta c = sessoes.get(p.q("token"));
        exigir(c != null, 401, "1009", "Sessão expirada");
        return c;
    }

    private Conta entrar(JsonObject b) {
        vendedor(b);
        Conta c = contas.get(minusculo(s(b, "email")));
        exigir(c != null && c.s("password").equals(s(b, "password")), 401, "1007", "E-mail ou senha inválidos");
        return c;
    }

    private String sessao(Conta c) {
        String token = id();
        sessoes.put(token, c);
        return token;
    }

    private static Map<String, Object> cartao(Conta c, String chave, String valor) {
        for (Map<String, Object> k : c.cartoes) {
            if (valor != null && valor.equals(k.get(chave))) {
                return k;
            }
        }
        return null;
    }

    private static String vendedor(JsonObject b) {
        JsonObject v = o(b, "seller");
        String email = s(v, "email");
        String token = s(v, "token");
        exigir(email != null && !email.isEmpty() && token != null && !token.isEmpty(), 400, "1000", "Vendedor não informado");
        return email;
    }

    static String bandeira(String n) {
        if (n.matches("(4011|4312|4389|4514|4576|5041|5066|5067|509|6277|6362|6363|650|6516|6550).*")) {
            return "elo";
        } else if (n.matches("(606282|3841).*")) {
            return "hipercard";
        } else if (n.matches("3[47].*")) {
            return "amex";
        } else if (n.matches("(30[0-5]|36|38).*")) {
            return "diners";
        } else if (n.matches("(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720).*")) {
            return "mastercard";
        }
        return n.startsWith("4") ? "visa" : null;
    }

    static boolean luhn(String n) {
        int soma = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            soma += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        return soma % 10 == 0;
    }

    private static double total(JsonArray itens) {
        exigir(itens != null && itens.size() > 0, 400, "1000", "Itens não informados");
        double total = 0;
        for (JsonElement e : itens) {
            String q = s(e.getAsJsonObject(), "quantity");
            total += valor(s(e.getAsJsonObject(), "amount")) * (q == null ? 1 : valor(q));
        }
        return total;
    }

    private static double valor(String v) {
        try {
            return Double.parseDouble(v.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            throw new Falha(400, "1004", "Valor inválido: " + v);
        }
    }

    private static double centavos(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static Map<String, Object> dfOk(String chave, String token) {
        return m("safeCheckoutResponse", m("status", "success", "code", "30000", "message", "OK", "result", m(chave, token)));
    }

    /** A one-page PDF showing one line of text. */
    private static byte[] pdf(String texto) {
        String linha = "BT /F1 12 Tf 40 790 Td (" + texto.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objetos = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 5 0 R>>>>/Contents 4 0 R>>",
            "<</Length " + linha.length() + ">>stream\n" + linha + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objetos.length; i++) {
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
        }
        int inicio = b.length();
        b.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(inicio).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static Map<String, Object> m(Object... chavesValores) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < chavesValores.length; i += 2) {
            m.put((String) chavesValores[i], chavesValores[i + 1]);
        }
        return m;
    }

    static String s(JsonObject o, String chave) {
        JsonElement e = o == null ? null : o.get(chave);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject o(JsonObject o, String chave) {
        JsonElement e = o == null ? null : o.get(chave);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static void exigir(boolean condicao, int status, String codigo, String mensagem) {
        if (!condicao) {
            throw new Falha(status, codigo, mensagem);
        }
    }

    private static String digitos(String s) {
        return s == null ? null : s.replaceAll("\\D", "");
    }

    private static String minusculo(String s) {
        return s == null ? null : s.trim().toLowerCase();
    }

    private static String id() {
        return UUID.randomUUID().toString();
    }

    private static String agora() {
        return OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** A refusal answered as a non-2xx {message, errorCode, statusCode}. */
    static final class Falha extends RuntimeException {
        final int status;
        final String codigo;

        Falha(int status, String codigo, String mensagem) {
            super(mensagem);
            this.status = status;
            this.codigo = codigo;
        }
    }

    private static final class Cartao {
        final String numero;
        final String bandeira;
        final String validade;

        Cartao(String numero, String bandeira, String validade) {
            this.numero = numero;
            this.bandeira = bandeira;
            this.validade = validade;
        }
    }

    private static final class Transacao {
        final String vendedor;
        final String data = agora();
        final double total;
        String boleto;

        Transacao(String vendedor, double total) {
            this.vendedor = vendedor;
            this.total = total;
        }
    }

    /** An account registered through /registration/create (RegisterRequestVO keys), with its wallet cards. */
    private static final class Conta {
        final JsonObject dados;
        final List<Map<String, Object>> cartoes = new ArrayList<>();

        Conta(JsonObject dados) {
            this.dados = dados;
        }

        String s(String chave) {
            return Provedor.s(dados, chave);
        }

        String nome() {
            return s("userName") != null ? s("userName") : s("companyName");
        }
    }
}
