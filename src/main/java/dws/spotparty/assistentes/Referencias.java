package dws.spotparty.assistentes;

import java.util.ArrayList;
import java.util.List;

import dws.spotparty.objetos.Atualizacao;
import dws.spotparty.objetos.Evento;
import dws.spotparty.objetos.EventoLocal;
import dws.spotparty.objetos.Grupo;
import dws.spotparty.objetos.Seguidor;
import dws.spotparty.objetos.Usuario;
import dws.spotparty.objetos.UsuarioGrupo;

/**
 * State one screen hands on to the next, plus the seller account of the checkout library.
 */
public class Referencias {

    // Placeholder seller account: set the real e-mail and token before selling tickets.
    public static final String pagMail = "vendedor@example.com";
    public static final String pagToken = "SEU_TOKEN_DE_VENDEDOR";

    public static String USERFIREBASEID;
    public static String EDITA_EVENTO;
    public static String purge = "";
    public static String id_mensagem_anterior;
    public static Usuario convidado;
    public static Usuario usuarioCompra;
    public static Evento item_evento;
    public static Evento eventoCompra;
    public static String metodoCompra;
    public static List<Evento> items = new ArrayList<>();
    public static EventoLocal eventoLocal;
    public static Grupo grupo;
    public static UsuarioGrupo usuarioGrupo;
    public static Seguidor seguidor;
    public static Atualizacao atualizacao;
    public static String mensagem;
    public static boolean isSuccess;
    public static String numBoleto;
    public static int numIng;
    public static int dia, mes, ano;
}
