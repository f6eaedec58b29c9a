/*
 * Holds the app's C2D_MESSAGE permission name as a single string constant.
 */
package dws.spotparty;

/**
 * Classe Manifest
 *
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE =
                "dws.spotparty.permission.C2D_MESSAGE";
    }
}
