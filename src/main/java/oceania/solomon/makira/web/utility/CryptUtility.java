package oceania.solomon.makira.web.utility;

import oceania.solomon.makira.XLNUtil;

/**
 * Cipher and digest of the web library, handed on to XLNUtil: AES/ECB with PKCS5 padding under the
 * given key (16, 24 or 32 bytes), and the 16-byte MD5 digest.
 */
public class CryptUtility {

	/**
	 * Padding rounds the output up to the next 16-byte block, adding a whole block when the input
	 * is already a multiple: 16 bytes in gives 32 bytes out.
	 */
	public static byte[] encrypt(byte[] plain, byte[] key) throws Exception {
		return XLNUtil.encryptAES(plain, key);
	}

	public static byte[] decrypt(byte[] cipher, byte[] key) throws Exception {
		return XLNUtil.decryptAES(cipher, key);
	}

	public static byte[] md5(byte[] data) {
		return XLNUtil.encryptMD5(data);
	}
}
