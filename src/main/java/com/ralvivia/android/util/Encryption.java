/*
 * Encrypts and decrypts strings under a user key, choosing the scheme by Android API level in
 * encrypt and decrypt. On API 24 (Nougat) and above, a 256-bit AES key is derived from the
 * password with PBKDF2 and a fresh random salt, and the output is Base64 text of the form
 * salt]iv]ciphertext in CBC mode. Below API 24, a 128-bit key comes from a SHA1PRNG seeded with
 * the key bytes, and the ciphertext is uppercase hex. Text must be decrypted on the same side of
 * that API boundary where it was encrypted, because each decoder parses only its own format.
 */
package com.ralvivia.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
  private static final String logTag = Encryption.class.getSimpleName();

  private Context context;
  /**
   * Single generator that supplies every salt and IV.
   */
  private static final SecureRandom random = new SecureRandom();

  /**
   * On API 24+ failures propagate as RuntimeException from encryptAesCbc. Below that, any
   * exception from the legacy path is printed and null is returned, so callers must handle a null
   * result.
   */
  public static String encrypt(String userKey, String message) {
    String encrypted = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      System.out.println("KARO app : encrypting >= Nougat");
      encrypted = encryptAesCbc(userKey, message); // AES-256 CBC encryption strategy

    } else {
      try {
        Log.d("KARO app :", " encrypting in less than Nougat");
        encrypted = encryptWithLegacy(userKey, message);
        // AES-128 encryption strategy
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
    return encrypted;
  }


  /**
   * NO_WRAP keeps each field on one line, and fromBase64 decodes with the same flag.
   */
  private static String toBase64(byte[] salt) {
    return Base64.encodeToString(salt, Base64.NO_WRAP);
  }

  /**
   * PBKDF2 with HMAC-SHA1, 1000 iterations and a 256-bit output gives a 32-byte AES key. The same
   * password and salt always give the same key, which is why the salt is stored with the
   * ciphertext.
   */
  private static SecretKey deriveKey(String password, byte[] salt) {
    try {
      PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 1000, 256);
      SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
      byte[] keyBytes = factory.generateSecret(keySpec).getEncoded();
      return new SecretKeySpec(keyBytes, "AES");
    } catch (InvalidKeySpecException e) {
      throw new RuntimeException(e);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The shift binds tighter than the mask, so the high nibble is (b >> 4) & 15 and the sign bits
   * of a negative byte are dropped. For example, (byte) 0xA3, which is -93, gives digits 10 and 3
   * and appends "A3".
   */
  private static void appendHexByte(StringBuffer buf, byte b) {
    buf.append("0123456789ABCDEF".charAt(b >> 4 & 15)).append(
        "0123456789ABCDEF".charAt(b & 15));
  }

  private static byte[] generateRandomKey() {
    byte[] b = new byte[32];
    random.nextBytes(b);
    return b;
  }

  private static byte[] randomBytes(int length) {
    byte[] b = new byte[length];
    random.nextBytes(b);
    return b;
  }

  private static byte[] fromBase64(String salt) {
    return Base64.decode(salt, Base64.NO_WRAP);
  }

  /**
   * The bare "AES" transformation leaves mode and padding to the provider defaults, and encryptAes
   * uses the same string so the two pair up.
   */
  private static byte[] decryptAes(byte[] rawKey, byte[] cipherText)
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException {
    SecretKeySpec keySpec = new SecretKeySpec(rawKey, "AES");
    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(Cipher.DECRYPT_MODE, keySpec);
    return cipher.doFinal(cipherText);
  }

  /**
   * Encrypts using the AES/CBC cipher algorithm
   *
   * @param password The password the key is derived from
   * @param plainText The text to be encrypted
   * @return The Base64-encoded salt, IV and cipher text, separated by "]"
   */
  public static String encryptAesCbc(String password, String plainText) {
    byte[] salt = generateRandomKey();
    SecretKey key = deriveKey(password, salt);
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      // The IV is one cipher block long (16 bytes for AES) and random per call, so encrypting the
      // same text twice gives different output.
      byte[] iv = randomBytes(cipher.getBlockSize());
      cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
      byte[] cipherText = cipher.doFinal(plainText.getBytes("UTF-8"));
      // Base64 never produces ']', so decryptAesCbc can split the salt, IV and ciphertext apart on
      // that character.
      return salt != null ? String.format("%s%s%s%s%s", toBase64(salt), "]", toBase64(iv), "]",
          toBase64(cipherText)) : String.format("%s%s%s", toBase64(iv), "]", toBase64(cipherText));
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Reads two hex digits per byte. An odd trailing digit is ignored, and a non-hex pair throws
   * NumberFormatException. "A3" parses to 163, and byteValue narrows it to -93.
   */
  private static byte[] hexToBytes(String str) {
    byte[] res = new byte[str.length() / 2];
    for (int i = 0; i < res.length; i++) {
      res[i] =
          (Integer.valueOf(str.substring(2 * i, 2 * i + 2), 16).byteValue());
    }
    return res;
  }

  /**
   * Creates and returns an AES secret key using the provided seed
   *
   * @param seed The random seed
   * @return The secret key
   * @throws NoSuchAlgorithmException On failure to identify encryption algorithm
   */
  private static byte[] deriveAesKey(byte[] seed) throws NoSuchAlgorithmException,
      NoSuchProviderException {
    // Both legacy directions call this with the same user key bytes, and the 128-bit key is drawn
    // from a SHA1PRNG seeded with them before it produces any output.
    KeyGenerator kgen = KeyGenerator.getInstance("AES");
    SecureRandom sr;
    if (Build.VERSION.SDK_INT >= 17) {
      sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
    } else {
      sr = SecureRandom.getInstance("SHA1PRNG");
    }
    sr.setSeed(seed);
    kgen.init(128, sr);
    SecretKey skey = kgen.generateKey();
    return skey.getEncoded();
  }

  private static byte[] encryptAes(byte[] rawKey, byte[] clear)
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException {
    SecretKeySpec keySpec = new SecretKeySpec(rawKey, "AES");
    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(Cipher.ENCRYPT_MODE, keySpec);
    return cipher.doFinal(clear);
  }

  /**
   * Mirrors encrypt: API 24+ expects salt]iv]ciphertext text and lets failures propagate
   * unchecked, while older levels expect hex and return null on any exception.
   */
  public static String decrypt(String userKey, String ciphertext) {
    String decrypted = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      System.out.println(" KARO app: decrypting >= nougat");
      decrypted = decryptAesCbc(userKey, ciphertext); // AES-256 CBC decryption strategy
    } else {
      Log.d("KARO app :", " decrypting in less than Nougat");
      try {
        decrypted = decryptWithLegacy(userKey, ciphertext); // AES-128 decryption strategy
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return decrypted;
  }

  /**
   * Null input gives an empty string. Otherwise each byte becomes two uppercase hex digits, so 16
   * cipher bytes become 32 characters.
   */
  private static String bytesToHex(byte[] data) {
    if (data == null) {
      return "";
    } else {
      int len = data.length;
      StringBuffer buf = new StringBuffer(len * 2);

      for (int i = 0; i < data.length; ++i) {
        appendHexByte(buf, data[i]);
      }

      return buf.toString();
    }
  }

  /**
   * split drops trailing empty strings, so "a]b]" yields two fields and is rejected. Hex legacy
   * text, which has no ']', is rejected the same way.
   */
  public static String decryptAesCbc(String password, String encryptedText) {
    String[] fields = encryptedText.split("]");
    if (fields.length != 3) {
      throw new IllegalArgumentException("Invalid encypted text format");
    }
    byte[] salt = fromBase64(fields[0]);
    byte[] iv = fromBase64(fields[1]);
    byte[] cipherBytes = fromBase64(fields[2]);
    SecretKey key = deriveKey(password, salt);
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      // Mode 2 is Cipher.DECRYPT_MODE.
      cipher.init(2, key, new IvParameterSpec(iv));
      // A padding failure from a wrong password or altered data is rethrown below as a
      // RuntimeException.
      byte[] plainText = cipher.doFinal(cipherBytes);
      return new String(plainText, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }

  public static String decryptWithLegacy(String userKey, String ciphertext)
      throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    // getBytes here and new String below use the platform default charset, matching
    // encryptWithLegacy on the same device.
    byte[] rawKey = deriveAesKey(userKey.getBytes());
    byte[] encrypted = hexToBytes(ciphertext);
    byte[] result = decryptAes(rawKey, encrypted);
    return new String(result);
  }

  public static String encryptWithLegacy(String userKey, String message)
      throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    byte[] rawKey = deriveAesKey(userKey.getBytes());
    byte[] encrypted = encryptAes(rawKey, message.getBytes());
    return bytesToHex(encrypted);
  }

  /**
   * Writes "AES" on API 24+ and "CRYPTO" below, matching the branch encrypt and decrypt take on
   * this device. commit writes synchronously.
   */
  public void saveAlgorithmPreference(Context _context) {
    this.context = _context;
    SharedPreferences.Editor sp =
        this.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      sp.putString("encrypt_algorithm", "AES").commit();
    } else {
      sp.putString("encrypt_algorithm", "CRYPTO").commit();
    }

  }
}
