package fr.galmezo.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hachage des textes (noms de fichiers).
 */
public class SecurityUtils {

	/**
	 * Renvoie l'empreinte du texte en hexadecimal minuscule, par exemple encode("abc", "MD5") donne
	 * "900150983cd24fb0d6963f7d28e17f72".
	 */
	public static String encode(String text, String algorithm) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
