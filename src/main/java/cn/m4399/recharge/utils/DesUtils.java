/*
 * Encrypts strings with DES in CBC mode with PKCS5 padding and writes the ciphertext as uppercase
 * hex, and decode reverses that path. encode and decode build the same key and IV from the same
 * fixed bytes on every call, so a value encoded here decodes here. Both return the input unchanged
 * when any step fails, so the return value alone does not show whether a call failed.
 */
package cn.m4399.recharge.utils;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils {

    private static final SecurityForYddm securityProvider = new SecurityForYddm();
	
	public static String encode(String param){
       if(param == null) return null;
       try
        {
		DESKeySpec dks = new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		// param.getBytes() here and new String in decode both use the platform default charset, so
		// text round-trips only when both sides use the same charset.
		byte ciphertext[] = cipher.doFinal(param.getBytes());
		// Hex doubles the length: 3 plaintext bytes pad to one 8-byte block, which gives 16 hex
		// characters.
		return toHex(ciphertext);
       }catch (Exception e){
           e.printStackTrace();
       }
		// on failure the input is returned unchanged
		return param;
	}
	
	public static String decode(String param){
         if(param == null) return null;
         try
         {
		DESKeySpec dks = new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes());
		//create a secret key factory
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		// generate secret key from specified dks
		SecretKey key = keyFactory.generateSecret(dks);
		// create cipher from "DES"
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
		// init DECRYPT_MODE
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		// from hex to bytes, then execute
		byte[] ciphertext = cipher.doFinal(fromHex(param.getBytes()));
		
		return new String(ciphertext);
         }
          catch (Exception e)
          {
              e.printStackTrace();
          }

		// on failure the input is returned unchanged
		return param;
	}
	
	/**
	 * Each byte is masked to 0..255 before formatting, and a one-digit value gets a leading zero:
	 * byte 0x0A formats as "a", becomes "0a", and is upper-cased at the end. A null array yields
	 * "".
	 */
	private static String toHex(byte[] bytes) { // 二行制转字符串  
        String hs = "";  
        StringBuilder stmp = new StringBuilder();
        for (int n = 0; bytes != null && n < bytes.length; n++) {  
            stmp.setLength(0);
            stmp.append(Integer.toHexString(bytes[n] & 0xFF));
            if (stmp.length() == 1) {  
                hs += '0';  
            }  
            hs += stmp;  
        }  
        return hs.toUpperCase(Locale.US);  
    }  
	
	
    /**
     * Reads two hex characters per output byte, and parseInt accepts both cases, so toHex output
     * parses back: "0A1F" gives {10, 31}.
     */
    private static byte[] fromHex(byte[] hex) {
        if (hex.length % 2 != 0) {
            throw new IllegalArgumentException();
        }

        byte[] bytes = new byte[hex.length / 2];

        for (int i = 0; i < hex.length;) {
            String s = new String(hex, i, 2);
            bytes[i / 2] = (byte) Integer.parseInt(s, 16);
            i += 2;
        }
        return bytes;
    }
	
}
