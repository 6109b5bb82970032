/*
 * Checks the frame codec: an encoded Message is a header of HeaderLength bytes followed by the
 * body, decoding restores every field, and frames with a changed version byte or a wrong length
 * are refused with MessageFormatException.
 */
package oceania.solomon.makira.web.africa.baboon.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import oceania.solomon.makira.web.africa.baboon.BaboonConstants;

import org.junit.Test;

/** The frame codec. */
public class MessageTest {

    @Test
    public void encodedFrameDecodesToTheSameFields() throws Exception {
        byte[] body = "{\"room\":4711}".getBytes(StandardCharsets.UTF_8);
        byte[] serial = new Message(7, 3, BaboonConstants.GroupBusiness, BaboonConstants.ActionBusinessRequest, body).encode();
        // Example: the 13-byte body gives an encoding of HeaderLength + 13 bytes.
        assertEquals(Message.HeaderLength + body.length, serial.length);

        Message decoded = Message.decode(serial);
        assertEquals(7, decoded.sequence());
        assertEquals(3, decoded.channel());
        assertEquals(BaboonConstants.GroupBusiness, decoded.group());
        assertEquals(BaboonConstants.ActionBusinessRequest, decoded.action());
        assertArrayEquals(body, decoded.body());

        Message heartbeat = Message.decode(new Message(1, 1, BaboonConstants.GroupControlling,
                BaboonConstants.ActionHeartbeatRequest).encode());
        assertEquals(BaboonConstants.ActionHeartbeatRequest, heartbeat.action());
        // A frame built without a body decodes with a null body, not an empty array.
        assertNull(heartbeat.body());
    }

    @Test
    public void frameWithWrongVersionOrLengthIsRefused() {
        byte[] serial = new Message(1, 1, BaboonConstants.GroupBusiness, BaboonConstants.ActionBusinessRequest,
                new byte[] { 1, 2, 3 }).encode();
        byte[] otherVersion = serial.clone();
        // Byte index 1 is treated here as the version; setting it to 2 must make decode refuse the
        // frame.
        otherVersion[1] = 2;
        assertRefused(otherVersion);
        // One byte short, one byte extra and a cut inside the header must all be refused, so
        // decode needs the length to match exactly.
        assertRefused(Arrays.copyOf(serial, serial.length - 1));
        assertRefused(Arrays.copyOf(serial, serial.length + 1));
        assertRefused(Arrays.copyOf(serial, Message.HeaderLength - 1));
    }

    private static void assertRefused(byte[] serial) {
        try {
            Message.decode(serial);
            fail("decoded a bad frame");
        } catch (MessageFormatException expected) {
        }
    }
}
