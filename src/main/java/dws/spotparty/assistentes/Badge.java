package dws.spotparty.assistentes;

/**
 * The label of a user's social code ("" for none or an unknown one).
 */
public class Badge {

    public static String getRotulo(String social) {
        switch (social) {
            case "1":
                return "Verificado";
            case "2":
                return "Caçador de bugs";
            case "3":
                return "Produtor";
            case "4":
                return "Destaque";
            default:
                return "";
        }
    }
}
