/*
 * Exercises the body assemblers that turn a payload into a Message and back, and the JSON bean
 * coder. Most cases assemble a frame, pass it through Message.encode and Message.decode so the
 * body is read back from bytes, then disassemble it and compare the result with the input. The
 * token case also checks that the sealed body differs from the plain bytes and that another token
 * cannot open it.
 */
package oceania.solomon.makira.web.africa.baboon.assembler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import oceania.solomon.makira.web.africa.baboon.BaboonConstants;
import oceania.solomon.makira.web.africa.baboon.message.Message;
import oceania.solomon.makira.web.africa.baboon.message.MessageFormatException;
import oceania.solomon.makira.web.africa.baboon.network.NetworkException;
import oceania.solomon.makira.web.utility.RandomUtility;

import org.junit.Test;

/** Body codecs and assemblers. */
public class AssemblerTest {

    @Test
    public void frameSealedWithATokenOpensOnlyWithIt() throws Exception {
        // A fresh random 16-byte token on each run, so the test relies on no fixed key.
        byte[] token = RandomUtility.nextBytes(16);
        ExternalMessageAssembler sealer = new ExternalMessageAssembler();
        sealer.setToken(token);
        byte[] plain = "{\"bet\":500}".getBytes(StandardCharsets.UTF_8);

        // Encoding and decoding the sealed frame means the opener sees only what the bytes carry,
        // not the sealer's in-memory Message.
        Message sealed = Message.decode(sealer.assemble(9, 1, BaboonConstants.GroupBusiness,
                BaboonConstants.ActionBusinessRequest, plain).encode());
        assertFalse(Arrays.equals(plain, sealed.body()));

        ExternalMessageAssembler opener = new ExternalMessageAssembler();
        // A clone gives an equal token in a separate array, so opening depends on the token's
        // content and not on sharing the sealer's array.
        opener.setToken(token.clone());
        assertArrayEquals(plain, opener.disassemble(sealed));

        byte[] other = token.clone();
        // Changing only the first byte is enough for disassemble to refuse the frame with a
        // MessageFormatException.
        other[0]++;
        opener.setToken(other);
        try {
            opener.disassemble(sealed);
            fail("opened with another token");
        } catch (MessageFormatException expected) {
        }
    }

    @Test
    public void bodyAssemblersRoundTrip() throws Exception {
        JSONObject json = new JSONObject();
        // A non-ASCII value checks that the GBK assembler encodes and decodes the text with the
        // same charset.
        json.put("name", "Bàn 4");
        json.put("seats", 4);
        JSONMessageAssembler gbk = new JSONMessageAssembler(JSONMessageAssembler.Encoding.GBK);
        Message jsonFrame = gbk.assemble(1, 1, BaboonConstants.GroupBusiness, BaboonConstants.ActionBusinessRequest, json);
        assertEquals(json, gbk.disassemble(Message.decode(jsonFrame.encode())));

        StringMessageAssembler strings = new StringMessageAssembler();
        Message stringFrame = strings.assemble(1, 1, BaboonConstants.GroupBusiness, BaboonConstants.ActionBusinessRequest, "hello");
        assertEquals("hello", strings.disassemble(Message.decode(stringFrame.encode())));

        byte[] raw = { 0, -1, 42 };
        TransparencyMessageAssembler transparency = new TransparencyMessageAssembler();
        // The transparency assembler is checked without the encode and decode step; the bytes 0
        // and -1 must come back unchanged.
        assertArrayEquals(raw, transparency.disassemble(transparency.assemble(1, 1, (short) 1, (short) 1, raw)));
    }

    /**
     * A bean with a getter and setter per field; the round trip below shows JSONBeanCoder filling
     * both fields of a new Seat.
     */
    public static class Seat implements JSONBeanCoder.JSONBean {
        private String player;
        private int chips;

        public String getPlayer() {
            return player;
        }

        public void setPlayer(String player) {
            this.player = player;
        }

        public int getChips() {
            return chips;
        }

        public void setChips(int chips) {
            this.chips = chips;
        }
    }

    @Test
    public void jsonBeanRoundTripsAndBadInputIsANetworkException() throws Exception {
        Seat seat = new Seat();
        seat.setPlayer("lan");
        seat.setChips(1200);
        byte[] serial = JSONBeanCoder.encode(seat, JSONMessageAssembler.DefaultEncoding);

        Seat decoded = JSONBeanCoder.decode(serial, JSONMessageAssembler.DefaultEncoding, Seat.class);
        assertEquals("lan", decoded.getPlayer());
        assertEquals(1200, decoded.getChips());

        try {
            JSONBeanCoder.decode("{not json".getBytes(StandardCharsets.UTF_8), JSONMessageAssembler.DefaultEncoding, Seat.class);
            fail("decoded bad JSON");
        } catch (NetworkException expected) {
            // Malformed JSON surfaces as a NetworkException whose cause is the
            // MessageFormatException.
            assertTrue(expected.getCause() instanceof MessageFormatException);
        }
    }
}
