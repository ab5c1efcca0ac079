/*
 * Wraps standard Java digest, MAC and cipher calls. It produces lowercase hex MD5 and HMAC-SHA256
 * of UTF-8 text, random 8- and 16-byte values, and AES/CBC encryption with PKCS7 padding. The AES
 * key is derived on each call by running HMAC-SHA256, keyed with the secret, over the Base64 text
 * of the salt, so the same secret and salt always give the same key. Checked crypto exceptions are
 * rethrown as RuntimeException with their original cause.
 */
package com.galvorio.ui;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

	public static String md5Hex(String value) {
		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(ValueUtils.toUtf8Bytes(value));
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking to 0..255 and padding to two digits turns byte 0x0A into "0a", so the
				// 16-byte digest always gives 32 characters.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2) {
					h = "0" + h;
				}
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public static String hmacSha256Hex(String key, String value) {
		try {
			javax.crypto.Mac sha256 = javax.crypto.Mac.getInstance("HmacSHA256");
			javax.crypto.spec.SecretKeySpec secret_key = new javax.crypto.spec.SecretKeySpec(
					ValueUtils.toUtf8Bytes(key), "HmacSHA256");
			sha256.init(secret_key);
			byte[] result = sha256.doFinal(ValueUtils.toUtf8Bytes(value));
			final char[] hexArray = "0123456789abcdef".toCharArray();
			char[] hexChars = new char[result.length * 2];
			for (int i = 0; i < result.length; i++) {
				// The high nibble, then the low nibble, index the digit table; 0xA5 gives "a" then
				// "5", and the 32-byte MAC gives 64 characters.
				int v = result[i] & 0xFF;
				hexChars[i * 2] = hexArray[v >>> 4];
				hexChars[i * 2 + 1] = hexArray[v & 0x0F];
			}
			return new String(hexChars);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public static byte[] randomBytes16() {
		byte[] bytes = new byte[16];
		// Each call makes its own SecureRandom.
		SecureRandom rand = new SecureRandom();
		rand.nextBytes(bytes);
		return bytes;
	}

	/*
	 * Runs AES/CBC with a key derived from the given secret and salt.
	 */
	private static byte[] aesCrypt(int opMode, byte[] payload, String key,
			byte[] iv, byte[] salt) {
		byte[] ret = null;
		try {
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
			// Decrypting needs the same secret, salt and IV, because the key is rebuilt from the
			// secret and salt on every call.
			byte[] aesKey = deriveKey(key, salt);
			SecretKeySpec secretKey = new SecretKeySpec(aesKey,
					"AES/CBC/PKCS7Padding");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			// The IV must be 16 bytes, the AES block size, or init throws, and the error is
			// rethrown below as a RuntimeException.
			cipher.init(opMode, secretKey, ivParameterSpec);
			ret = cipher.doFinal(payload);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (NoSuchPaddingException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (IllegalBlockSizeException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (BadPaddingException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return ret;
	}

	/**
	 * The salt is hashed in its trimmed Base64 text form, not as raw bytes; the 32-byte
	 * HMAC-SHA256 output serves as an AES-256 key.
	 */
	private static byte[] deriveKey(String key, byte[] salt) {
		byte[] ret = null;
		try {
			javax.crypto.Mac sha256 = javax.crypto.Mac.getInstance("HmacSHA256");
			javax.crypto.spec.SecretKeySpec secret_key = new javax.crypto.spec.SecretKeySpec(
					ValueUtils.toUtf8Bytes(key), "HmacSHA256");
			sha256.init(secret_key);
			ret = sha256.doFinal(ValueUtils.toUtf8Bytes(ValueUtils
					.base64Encode(salt)));
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return ret;
	}

	/**
	 * Returns only the ciphertext, so callers must keep the IV and salt they passed in.
	 */
	public static byte[] encrypt(byte[] payload, String key, byte[] iv,
			byte[] salt) {
		byte[] ret = null;
		ret = aesCrypt(Cipher.ENCRYPT_MODE, payload, key, iv, salt);
		return ret;
	}

	public static byte[] randomBytes8() {
		byte[] bytes = new byte[8];
		SecureRandom rand = new SecureRandom();
		rand.nextBytes(bytes);
		return bytes;
	}
}
