package dws.spotparty.assistentes;

import java.util.Calendar;

/**
 * Dates written "d/M/yyyy" (a missing year is the current one).
 */
public class VerificaData {

    private static final String[] MESES = {"Jan", "Fev", "Mar", "Abr", "Mai", "Jun", "Jul", "Ago", "Set", "Out", "Nov", "Dez"};

    /** True for today or a later day; false for a past or unreadable date. */
    public static boolean verificaData(String data) {
        try {
            String[] p = data.trim().split("/");
            Calendar hoje = Calendar.getInstance();
            int ano = p.length > 2 ? Integer.parseInt(p[2].trim()) : hoje.get(Calendar.YEAR);
            int mes = Integer.parseInt(p[1].trim());
            int dia = Integer.parseInt(p[0].trim());
            int agora = hoje.get(Calendar.YEAR) * 10000 + (hoje.get(Calendar.MONTH) + 1) * 100 + hoje.get(Calendar.DAY_OF_MONTH);
            return ano * 10000 + mes * 100 + dia >= agora;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The month's short name ("Mai" for "10/5/2018"), or "" when unreadable. */
    public static String mes(String data) {
        try {
            return MESES[Integer.parseInt(data.split("/")[1].trim()) - 1];
        } catch (RuntimeException e) {
            return "";
        }
    }
}
