/*
 * Encrypts a string with a caller-supplied Blowfish key and decrypts bytes with the key held by
 * the Session singleton, handling each 8-byte block on its own with no chaining between blocks.
 * Encryption pads the text with spaces to a multiple of 8, and decryption returns those spaces as
 * part of the string. Cipher errors are only logged, so both methods return their output buffer
 * even if it was never filled.
 */
package com.zalmetix.dna.console.utils;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.dna.console.beans.Session;

import gnu.crypto.cipher.Blowfish;

import java.util.HashMap;

public class DecryptionUtils {
	private static final String TAG = "DUtils";
	private static final byte SPACE = 32;
	
	public static byte[] encryptData(String data, byte[] encryptKey) {
		//pad with spaces to 8 char boundary...
		byte[] buff = data.getBytes();
		int origLen = buff.length;
		// Rounds the length up to the next multiple of 8: 13 bytes becomes 16 with 3 spaces
		// appended, while an aligned length, including 0, is unchanged.
		int mlen = buff.length;
		while((mlen % 8) != 0)
			mlen++;
		byte[] b = new byte[mlen];
		int x = origLen;
		System.arraycopy(buff,0,b,0,origLen);
		while(x < mlen) {
			b[x] = SPACE;
			x++;
		}
		
		Blowfish bf = new Blowfish();
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("gnu.crypto.cipher.key.material", encryptKey);
		byte[] enc = new byte[mlen];
		
		try {
			bf.reset();
			bf.init(attributes);
			int offset = 0;
			// Testing against the unpadded length still covers the last partial block: for 13
			// bytes the offsets are 0 and 8, which encrypt all 16 padded bytes.
			while (offset < buff.length) {
				bf.encryptBlock(b, offset, enc, offset);
				offset += 8;
			}
		} catch (Exception ex) {
			Log.d(TAG, "encr(): " + ex.getMessage());
		}
		return enc;
	}
	
	
	public static String decryptData(byte[] data) {
		byte[] encryptKey = Session.getInstance().getEncryptKey();
		Blowfish bf = new Blowfish();
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("gnu.crypto.cipher.key.material", encryptKey);
		byte[] dec = new byte[data.length];

		try {
			bf.reset();
			bf.init(attributes);
			int offset = 0;
			// Expects data.length to be a multiple of 8, as encryptData produces.
			while (offset < data.length) {
				bf.decryptBlock(data, offset, dec, offset);
				offset += 8;
			}
		} catch (Exception ex) {
			Log.d(TAG, "decr(): " + ex.getMessage());
		}
		// Uses the platform default charset, the same one getBytes used when encrypting.
		return new String(dec);
	}
}
