/*
 * Encrypts a string with an RSA public key built from a hex modulus and a hex exponent, and
 * returns the ciphertext as hex text. encript checks the input, retrievePublicKey builds the key
 * through a KeyFactory, and executeCipherOperation runs a PKCS#1 v1.5 padded cipher. Checked
 * security exceptions from both steps are rethrown as the unchecked RSACryptographyException.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.crypt;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSACrypt {

    public static final String ASSYMETRIC_ALGHORITM = "RSA";
    public static final String ASSYMETRIC_ALGHORITM_PADDING = "RSA/ECB/PKCS1Padding";


    /**
     * Null, empty or whitespace-only text is rejected with IllegalArgumentException before any key
     * work. The text becomes bytes in the platform default charset, and PKCS#1 padding limits it
     * to the modulus length minus 11 bytes, e.g. 245 bytes for a 2048-bit key; longer input ends
     * as a wrapped IllegalBlockSizeException.
     */
    public String encript(String plainData, String modulus, String publicExponent) throws RSACryptographyException {

        if(plainData == null || plainData.trim().length() == 0) {
            throw new IllegalArgumentException("plainData can not be null.");
        }

        byte[] encryptedBytes = executeCipherOperation(Cipher.ENCRYPT_MODE, retrievePublicKey(modulus, publicExponent), plainData.getBytes());
        return HexBytesTranslator.toHex(encryptedBytes);
    }



    /**
     * Both strings are read as base-16 numbers; text that is not hex makes BigInteger throw
     * NumberFormatException, which is not wrapped.
     */
    private PublicKey retrievePublicKey(String modulus, String exponent) throws RSACryptographyException  {
        PublicKey publicKey = null;
        try {
            KeyFactory factory = KeyFactory.getInstance(ASSYMETRIC_ALGHORITM);
            BigInteger modulusBI = new BigInteger(modulus,16);
            BigInteger exponentBI = new BigInteger(exponent,16);
            KeySpec keySpec = new RSAPublicKeySpec(modulusBI, exponentBI);
            publicKey = factory.generatePublic(keySpec);

        } catch (NoSuchAlgorithmException nsae) {
            throw new RSACryptographyException(nsae);
        } catch (InvalidKeySpecException ikse) {
            throw new RSACryptographyException(ikse);
        }
        return publicKey;
    }


    /**
     * Each call gets and initialises its own Cipher, so calls share no cipher state.
     */
    private byte[] executeCipherOperation(int mode, Key key, byte[] data) throws RSACryptographyException {
        try {
            Cipher cipher = Cipher.getInstance(ASSYMETRIC_ALGHORITM_PADDING);
            cipher.init(mode, key);
            byte[] cipherData = cipher.doFinal(data);
            return cipherData;
        } catch (InvalidKeyException ike) {
            throw new RSACryptographyException(ike);
        } catch (NoSuchAlgorithmException nsae) {
            throw new RSACryptographyException(nsae);
        } catch (NoSuchPaddingException nspe) {
            throw new RSACryptographyException(nspe);
        } catch (IllegalBlockSizeException ibse) {
            throw new RSACryptographyException(ibse);
        } catch (BadPaddingException bpe) {
            throw new RSACryptographyException(bpe);
        }
    }




}
