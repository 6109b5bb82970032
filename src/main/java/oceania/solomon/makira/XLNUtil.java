/*
 * Static helpers for AES and MD5, hex conversion, HMAC-SHA1, gzip, and small file reads and
 * writes. A device identifier is kept as AES ciphertext, keyed by the MD5 of the game name, in
 * three copies: the app's files directory and two public external-storage folders; getUUID reads
 * them in that order and writes all three back. A JSON info dictionary is kept the same way in one
 * file in the files directory. Failures in the UUID, info-dictionary and file read/write helpers
 * are printed and turned into an empty string, null, or a skipped write.
 */
package oceania.solomon.makira;

import android.app.Activity;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class XLNUtil {
	private static final String HEX = "0123456789abcdef";

	/**
	 * Key bytes must be 16, 24 or 32 long; the MD5 digests this class passes in are 16, giving
	 * AES-128. With PKCS5 padding the output is the input rounded up to the next multiple of 16,
	 * plus a full block when already aligned: a 36-byte UUID string becomes 48 bytes.
	 */
	public static byte[] encryptAES(byte[] clear,byte[] keyBytes) throws Exception {
		final SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
		final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		int cb = cipher.getBlockSize();
		System.out.println(cb);
		cipher.init(Cipher.ENCRYPT_MODE,  secretKey);

		return cipher.doFinal(clear);
	}

	public static byte[] decryptAES(byte[] encrypted,byte[] keyBytes) throws Exception {
		final SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
		final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,  secretKey);
		return cipher.doFinal(encrypted);
	}

	/**
	 * Takes a key string rather than key bytes: the actual key comes from getRawKey, and the
	 * ciphertext is returned as lowercase hex, twice the cipher length.
	 */
	public static String encryptAES(String clear,String key) throws Exception {
		byte[] rawKey = getRawKey(key.getBytes());
		byte[] bb = encryptAES(clear.getBytes(),rawKey);
		return toHex(bb);
	}

	/**
	 * Inverse of the string encryptAES: the hex is turned back into bytes and decrypted under the
	 * key derived from the same key string.
	 */
	public static String decryptAES(String encrypted, String key)
			throws Exception {
		byte[] rawKey = getRawKey(key.getBytes());
		byte[] result = decryptAES(toByte(encrypted),rawKey);
		return new String(result);

	}


	/**
	 * Derives a 128-bit key from a SHA1PRNG generator seeded with the given bytes; the string
	 * encrypt and decrypt both depend on this yielding the same key for the same seed.
	 */
	private static byte[] getRawKey(byte[] seed) throws Exception {
		final KeyGenerator kgen = KeyGenerator.getInstance("AES");
		final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG","Crypto");
		sr.setSeed(seed);
		kgen.init(128, sr);
		final SecretKey skey = kgen.generateKey();
		return skey.getEncoded();
	}

	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}
	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	/**
	 * Reads two hex digits per byte and drops a trailing odd digit: "0aff" gives {0x0a, -1}, since
	 * 255 narrowed to a byte is -1, and "abc" gives one byte.
	 */
	public static byte[] toByte(String hexString) {
		final int len = hexString.length() / 2;
		final byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return result;
	}

	/**
	 * A null array yields an empty string, which also covers encryptMD5 returning null.
	 */
	public static String toHex(byte[] buf) {
		if (buf == null) {
			return "";
		}
		final StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private static void appendHex(StringBuffer sb, byte b) {
		// Masking after the shift discards sign extension: byte -1 gives indexes 15 and 15, so
		// "ff".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}


	/**
	 * MD5 加密
	 * @param data 需要加密的内容
	 * @return 返回 16字节的摘要, 出错时返回null
	 */
	public static byte[] encryptMD5(byte[] data) {
		byte[] bytes = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			bytes = md.digest();
		} catch (Exception e) {
			System.out.println("encryptMD5 Exception"+e);
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * MD5 加密
	 * @param data 待加密的字符串
	 * @return 返回的是32位 (16进制的字符串)
	 */
	public static String encryptMD5(String data) {
		// If the digest fails, toHex turns the null into an empty string; the input is encoded
		// with the platform default charset.
		return toHex(encryptMD5(data.getBytes()));
	}

	public static byte[] readInputStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] mBuffer = new byte[100];
		int len = 0;
		// Stops on any read result of 0 or less; -1 marks end of stream.
		while ((len = inputStream.read(mBuffer, 0, mBuffer.length)) > 0) {
			outputStream.write(mBuffer, 0, len);
		}
		return outputStream.toByteArray();
	}

	public static String getExtensionNameFromUrl(String url)
	{
		// Returns the text after the last slash, or the whole string when there is none:
		// "a/b/c.png" gives "c.png".
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/// 保存UUID
	public static void saveUUID(Activity activity, String uuid, String gamename)
	{
		try{
			// 密码和GameName一样
			byte[] bb = encryptAES(uuid.getBytes(), encryptMD5(gamename.getBytes()));
			// All three writes share one try, so a failure at any path skips the copies after it.
			String path = getWritablePath(activity) + ".XLNID";
			OutputStream os = new FileOutputStream(path);
			os.write(bb, 0, bb.length);
			os.close();
			path = getExternalStoragePublicDirectory("Android", ".XLNID");
			os = new FileOutputStream(path);
			os.write(bb, 0, bb.length);
			os.close();
			path = getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM, ".XLNID");
			os = new FileOutputStream(path);
			os.write(bb, 0, bb.length);
			os.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/// 获取UUID
	public static String getUUID(Activity activity, String gamename)
	{
		String uuid= "";
		// 优先读之前的
		uuid = getUUIDFromFilePath(getWritablePath(activity) + ".XLNID", gamename);
		if (uuid.length() == 0)
		{
			uuid = getUUIDFromFilePath(getExternalStoragePublicDirectory("Android", ".XLNID"), gamename);
		}
		if (uuid.length() == 0)
		{
			uuid = getUUIDFromFilePath(getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM, ".XLNID"), gamename);
		}
		if (uuid.length() == 0)
		{
			uuid = UUID.randomUUID().toString();
		}

		// 保存一下 更新下
		saveUUID(activity, uuid, gamename);

		return uuid;
	}

	public static String getWritablePath(Activity activity){
		return activity.getFilesDir().getAbsolutePath() + "/";
	}

	public static String getExternalStoragePublicDirectory(String DIRECTORY_X,String fileName)
	{
		// Joins the public directory of the given type with the file name, for example the DCIM
		// folder plus a separator and ".XLNID".
		return  Environment.getExternalStoragePublicDirectory(DIRECTORY_X) + File.separator + fileName;
	}

	/// 从文件里面写读取UUID
	public static String getUUIDFromFilePath(String path, String gameName)
	{
		try{
			FileInputStream fin = new FileInputStream(path);
			// The buffer is sized from available(), and the whole file is taken as ciphertext.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			fin.close();
			// 密码和GameName一样
			byte[] bb = decryptAES(buffer, encryptMD5(gameName.getBytes()));
			return new String(bb);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/// 16位秘钥
	public static void saveInfoDict(JSONObject infojson)
	{
		try {
			// The key is the MD5 of a fixed string, so every call uses the same key; the file is
			// overwritten, not merged.
			byte[] encryptBytes = XLNUtil.encryptAES(infojson.toString().getBytes(), encryptMD5("INFO_KEY_PLACEHOLDER".getBytes()));
			saveDataWithFilePath(XLNUnityAndroidLib.getActivity().getFilesDir().getAbsolutePath() + "/XLNUtility", encryptBytes);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public static JSONObject getInfoDict()
	{
		try{
			// A missing file, a decryption failure or invalid JSON all end in null.
			byte[] bb = XLNUtil.decryptAES(getFileDataWithPath(XLNUnityAndroidLib.getActivity().getFilesDir().getAbsolutePath() + "/XLNUtility"), encryptMD5("INFO_KEY_PLACEHOLDER".getBytes()));
			String infoStr = new String(bb);
			return new JSONObject(infoStr);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}


	public static void saveDataWithFilePath(String filePath,byte[] value)
	{
		try{
			// FileOutputStream truncates an existing file before writing.
			OutputStream os  = new FileOutputStream(filePath);
			os.write(value, 0 , value.length);
			os.close();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public static byte[] getFileDataWithPath(String path)
	{
		try
		{
			FileInputStream fin = new FileInputStream(path);
			int length = fin.available();
			byte [] buffer = new byte[length];
			fin.read(buffer);
			fin.close();

			return buffer;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static void saveStringWithFilePath(String filePath,String value)
	{
		saveDataWithFilePath(filePath, value.getBytes());
	}

	public static String getStringWithFilePath(String path)
	{
		byte [] bb = getFileDataWithPath(path);
		if (bb == null)
		{
			// A read failure becomes an empty string rather than null.
			return "";
		}
		return new String(bb);
	}

	public static void deleteInfoDict()
	{
		File infoFile = new File(XLNUnityAndroidLib.getActivity().getFilesDir().getAbsolutePath() + "/XLNUtility");
		// Deletes only a regular file; a directory at this path is left alone.
		if (infoFile.isFile())
		{
			if (infoFile.exists())
			{
				infoFile.delete();
			}
		}
	}

	/**
	 * Returns the 20-byte HMAC-SHA1 as 40 lowercase hex characters, or null when the algorithm or
	 * key is rejected.
	 */
	static public String hmacSha1(byte[] byteData, byte[] byteKey)
	{
		byte[] resultByte = null;
		try
		{
			SecretKeySpec signingKey = new SecretKeySpec(byteKey, "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);
			resultByte = mac.doFinal( byteData );
			return byte2hex(resultByte);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private static String byte2hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		String tmp;
		for (int n = 0; b != null && n < b.length; n++) {
			// 整数转成十六进制表示
			tmp = Integer.toHexString(b[n] & 0xFF);
			if (tmp.length() == 1)
				sb.append('0');
			sb.append(tmp);
		}
		return sb.toString().toLowerCase();
	}

	// 安卓源文本方式文件读取
	static public byte[] filetoByte(String filePath) {
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				// Presized to the file length; a missing file throws, is caught below, and the
				// method returns null.
				baos = new ByteArrayOutputStream((int)file.length());
				bis = new BufferedInputStream(new FileInputStream(file));
			}
			else
			{
				throw new FileNotFoundException("file not exists");
			}
			byte[] buf = new byte[1024];
			int len = 0;
			while (-1 != (len = bis.read(buf, 0, buf.length))) {
				baos.write(buf, 0, len);
			}
			return baos.toByteArray();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 数据压缩 */
	static public byte[] compress(byte[] data) throws Exception {
		ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		compress(byteInputStream, byteOutputStream);
		// Read after compress closed the stream; ByteArrayOutputStream keeps its bytes after
		// close.
		byte output[] = byteOutputStream.toByteArray();
		byteOutputStream.flush();
		byteOutputStream.close();
		byteInputStream.close();
		return output;
	}

	/** 数据压缩 */
	static public void compress(InputStream is, OutputStream os) throws Exception {
		GZIPOutputStream gzipOutputStream = new GZIPOutputStream(os);
		int count;
		byte data[] = new byte[1024];
		while ((count = is.read(data, 0, 1024)) != -1) {
			gzipOutputStream.write(data, 0, count);
		}
		// finish writes the gzip trailer; close also closes the caller's output stream.
		gzipOutputStream.finish();
		gzipOutputStream.flush();
		gzipOutputStream.close();
	}

	/** 数据解压缩 */
	static public byte[] decompress(byte[] data) throws Exception {
		ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		decompress(byteInputStream, byteOutputStream);
		byte output[] = byteOutputStream.toByteArray();
		byteOutputStream.flush();
		byteOutputStream.close();
		byteInputStream.close();
		return output;
	}

	/** 数据解压缩 */
	static public void decompress(InputStream is, OutputStream os) throws Exception {
		// Throws if the input does not start with a gzip header; closing it at the end also closes
		// the caller's input stream, while the output stays open.
		GZIPInputStream gzipInputStream = new GZIPInputStream(is);
		int count;
		byte data[] = new byte[1024];
		while ((count = gzipInputStream.read(data, 0, 1024)) != -1) {
			os.write(data, 0, count);
		}
		gzipInputStream.close();
	}

}
