package dws.spotparty.assistentes;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The first users/&lt;uid&gt; node written on sign-up.
 */
public class MapCadastro {

    /** avatarId is the photo's download URL, or "666" for none; createdAt is in milliseconds. */
    public static Map<String, Object> criarUsuario(Context context, String providerId, String nome, String email, String nickname, String avatarId, String createdAt, String uid) {
        Map<String, Object> usuario = new HashMap<>();
        usuario.put("uid", uid);
        usuario.put("providerId", providerId);
        usuario.put("firstName", nome);
        usuario.put("userEmail", email);
        usuario.put("nickname", nickname);
        usuario.put("avatarId", avatarId);
        usuario.put("createdAt", createdAt);
        return usuario;
    }
}
