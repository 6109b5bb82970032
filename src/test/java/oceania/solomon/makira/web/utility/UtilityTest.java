/*
 * Spot-checks the static helpers for numbers, strings, JSON fields and files, random values, the
 * Sequencer, byte arrays and encryption, each with a few concrete inputs and their expected
 * outputs. The JSON file case writes into a TemporaryFolder that JUnit creates and deletes around
 * each test.
 */
package oceania.solomon.makira.web.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The number, string, JSON, random, sequence, byte and crypt utilities. */
public class UtilityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void numbersParseWithDefaultsAndSplitBigEndian() {
        assertEquals(42, NumberUtility.parseInt("42", 7));
        // Text that does not parse, here with an inner space, yields the given default 7 instead
        // of throwing.
        assertEquals(7, NumberUtility.parseInt("4 2", 7));
        assertEquals(255, NumberUtility.parseInt("ff", 16, 0));
        assertEquals(-1L, NumberUtility.parseLong(null, -1L));
        // Big-endian: the most significant byte 0x01 comes first.
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, NumberUtility.toBytes(0x01020304));
        // 1.234 and 1.2349 agree to the second decimal place, so with 2 they count as approximate.
        assertTrue(NumberUtility.isApproximate(1.234, 1.2349, 2));
    }

    @Test
    public void stringsPadJoinAndFind() {
        assertEquals("007", StringUtillity.prefix("7", '0', 3));
        assertEquals("ab..", StringUtillity.suffix("ab", '.', 4));
        assertEquals("a,b,c", StringUtillity.joint(new String[] { "a", "b", "c" }, ","));
        // Index 0 yields the captured digits "42", not the whole match "room=42".
        assertEquals("42", StringUtillity.find("room=42;seat=3", "room=(\\d+)", 0));
        // Whitespace-only text counts as empty, while text with a visible character does not.
        assertTrue(StringUtillity.isEmpty(" \t"));
        assertFalse(StringUtillity.isEmpty(" x "));
    }

    @Test
    public void jsonReadsWithDefaultsAndSurvivesAFile() throws Exception {
        JSONObject json = new JSONObject();
        JSONUtility.setInt(json, "chips", 1200);
        JSONUtility.setBytes(json, "avatar", new byte[] { 0, -1, 7 });
        assertEquals(1200, JSONUtility.getInt(json, "chips", 0));
        // A missing key returns the caller's default.
        assertEquals(-3, JSONUtility.getInt(json, "missing", -3));
        assertArrayEquals(new byte[] { 0, -1, 7 }, JSONUtility.getBytes(json, "avatar", null));

        File file = folder.newFile("profile.json");
        JSONUtility.write(json, file, true);
        assertEquals(json, JSONUtility.read(file));
    }

    @Test
    public void randomsStayInRangeAndSequencerWraps() {
        for (int i = 0; i < 100; i++) {
            // Over 100 draws only 3 and 4 appear, so the upper bound 5 is exclusive.
            int value = RandomUtility.nextInt(3, 5);
            assertTrue(value == 3 || value == 4);
        }
        assertEquals(16, RandomUtility.nextBytes(16).length);

        Sequencer sequencer = new Sequencer(0, 3);
        int[] values = { sequencer.next(), sequencer.next(), sequencer.next(), sequencer.next() };
        // The fourth call wraps back to 0, so the bound 3 is never returned.
        assertArrayEquals(new int[] { 0, 1, 2, 0 }, values);
    }

    @Test
    public void bytesJoinCopyGzipAndPrintAsHex() throws Exception {
        byte[] head = { 1, 2 };
        assertArrayEquals(new byte[] { 1, 2, 3 }, ByteUtility.join(head, new byte[] { 3 }));
        assertNull(ByteUtility.copy(null));
        // copy returns a new array with equal content, not the same reference.
        assertNotSame(head, ByteUtility.copy(head));
        assertArrayEquals(head, ByteUtility.copy(head));
        byte[] text = "a table, a table, a table".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(text, ByteUtility.ungzip(ByteUtility.gzip(text)));
        // Two lowercase hex digits per byte, keeping the leading zero of 0x0f.
        assertEquals("0fa0", ByteUtility.toHexString(new byte[] { 0x0f, (byte) 0xa0 }));
        assertEquals("", ByteUtility.toHexString(null));
    }

    @Test
    public void decryptIsTheInverseOfEncryptAndMd5IsTheDigest() throws Exception {
        byte[] key = RandomUtility.nextBytes(16);
        byte[] plain = "{\"bet\":500}".getBytes(StandardCharsets.UTF_8);
        byte[] cipher = CryptUtility.encrypt(plain, key);
        assertFalse(Arrays.equals(plain, cipher));
        assertArrayEquals(plain, CryptUtility.decrypt(cipher, key));
        // The expected value is the standard MD5 test digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                ByteUtility.toHexString(CryptUtility.md5("abc".getBytes(StandardCharsets.UTF_8))));
    }
}
