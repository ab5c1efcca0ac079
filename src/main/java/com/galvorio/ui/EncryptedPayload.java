/*
 * Encrypts a plain text with a secret and exposes the ciphertext, IV and salt as Base64, along
 * with an MD5 hex hash of the plain text. Call setPlainText and setSecret before encryptPayload,
 * since the getters return values that encryptPayload produces.
 */
package com.galvorio.ui;

public class EncryptedPayload {
	private String plainText;
	private byte[] cipherText;
	private byte[] iv;
	private byte[] salt;
	private String secret;
	private String hash;

	public String getCipherTextBase64() {
		return ValueUtils.base64Encode(cipherText);
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getSaltBase64() {
		return ValueUtils.base64Encode(salt);
	}

	public void setPlainText(String value) {
		plainText = value;
	}

	public String getIvBase64() {
		return ValueUtils.base64Encode(iv);
	}

	public String getHash() {
		return hash;
	}

	public void encryptPayload() {
		// The IV and salt are generated on the first encryption and reused by later calls on the
		// same object.
		if (iv == null) {
			iv = CryptoUtils.randomBytes16();
		}
		if (salt == null)
			salt = CryptoUtils.randomBytes8();
		hash = CryptoUtils.md5Hex(plainText);
		cipherText = CryptoUtils.encrypt(ValueUtils.toUtf8Bytes(plainText),
				secret, iv, salt);
		
	}
}
