/*
 * Checks the instrument protocol: a request's fields in order from, to, cmd, then an XOR checksum
 * over the text before "check" was added. verifyResponse returns 0 for a good reply, 1 for the
 * wrong command, 2 for error:5 (kept in lastRet) and 3 for a bad checksum. verifyChecksum returns
 * 16 for a missing check and 32 for a wrong one.
 */
package app.command;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The protocol's rules: a request is signed with the XOR checksum, and replies are sorted by fault. */
@RunWith(RobolectricTestRunner.class)
public class MessageUtilTest {

    private static JSONObject signed(String json) throws Exception {
        JSONObject message = new JSONObject(json);
        // The checksum covers the serialised message without "check", then is added, in the same
        // order the expected request string at the top of the test uses.
        message.put("check", MessageUtil.checksum(message.toString().getBytes(StandardCharsets.UTF_8)));
        return message;
    }

    @Test
    public void requestsAreSignedAndRepliesSortedByFault() throws Exception {
        JSONObject request = MessageUtil.buildRequest("get_ms", null);
        assertEquals("{\"from\":\"Application\",\"to\":\"Instrument\",\"cmd\":\"get_ms\",\"check\":"
                + MessageUtil.checksum("{\"from\":\"Application\",\"to\":\"Instrument\",\"cmd\":\"get_ms\"}".getBytes(StandardCharsets.UTF_8)) + "}", request.toString());

        assertEquals(0, MessageUtil.verifyResponse(signed("{\"cmd\":\"get_ms\",\"ret\":\"ok\"}")));
        // error:6 is still accepted as 0, unlike error:5.
        assertEquals(0, MessageUtil.verifyResponse(signed("{\"cmd\":\"get_ms\",\"ret\":\"error:6\"}")));
        assertEquals(1, MessageUtil.verifyResponse(signed("{\"cmd\":\"get_el\",\"ret\":\"ok\"}")));
        assertEquals(2, MessageUtil.verifyResponse(signed("{\"cmd\":\"get_ms\",\"ret\":\"error:5\"}")));
        assertEquals("error:5", MessageUtil.lastRet);
        JSONObject corrupt = signed("{\"cmd\":\"get_ms\",\"ret\":\"ok\"}");
        // Flipping the lowest bit makes the check differ from the correct value.
        corrupt.put("check", corrupt.getInt("check") ^ 1);
        assertEquals(3, MessageUtil.verifyResponse(corrupt));

        assertEquals(0, MessageUtil.verifyChecksum(signed("{\"cmd\":\"up_el\"}")));
        // With no "check" field the result is 16, not the 32 given for a wrong value.
        assertEquals(16, MessageUtil.verifyChecksum(new JSONObject("{\"cmd\":\"up_el\"}")));
        assertEquals(32, MessageUtil.verifyChecksum(corrupt));
    }
}
