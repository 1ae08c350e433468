/*
 * Checks three helpers from one package: DigestUtils hex digests of streams and byte arrays,
 * ByteBuilder's growable buffer, and how TestService's onStartCommand reacts to
 * EXTRA_FROM_SECURITY, observed through Robolectric's captured log.
 */
package com.taobao.security.proc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void digestsOfStreamsLongerThanTheBufferAndOfBytes() throws Exception {
        byte[] data = new byte[1500];
        Arrays.fill(data, (byte) 'a');
        assertEquals("1f48b79d54a4df476c771e928bb5e0c7",
                DigestUtils.md5ToHex(new ByteArrayInputStream(data)));
        assertEquals("c520e6109835c876fd98636efec43dd61634b7d3",
                DigestUtils.sha1ToHex(new ByteArrayInputStream(data)));
        assertEquals("b935f6b7a9c56a15e7b99c8d6d4b5e918f5a68fafc4490544a446b2ae47bf809",
                DigestUtils.sha256ToHex(new ByteArrayInputStream(data)));
        // The byte-array overload is checked separately on a short input.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                DigestUtils.sha256ToHex("abc".getBytes("UTF-8")));
    }

    @Test
    public void byteBuilderKeepsEveryByteInOrderPastItsSize() {
        // A starting size of 4 is passed more than twice over, so the builder must grow while
        // keeping earlier bytes; the two-argument append with 1 adds only the leading 9, giving 3
        // + 5 + 1 = 9.
        ByteBuilder builder = new ByteBuilder(4);
        builder.append(new byte[] {1, 2, 3});
        builder.append(new byte[] {4, 5, 6, 7, 8});
        builder.append(new byte[] {9, 10}, 1);
        assertEquals(9, builder.getlength());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9},
                Arrays.copyOf(builder.getByteArray(), builder.getlength()));
    }

    @Test
    public void serviceTellsStartsFromTheSecuritySideApart() {
        TestService service = Robolectric.buildService(TestService.class).create().get();
        // Logs from onCreate are cleared, so only what each start writes is inspected.
        ShadowLog.clear();
        Intent marked = new Intent().putExtra(SEService.EXTRA_FROM_SECURITY, true);
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(marked, 0, 1));
        List<String> logs = messages();
        assertTrue(logs.contains("TestService:from security"));
        assertTrue(logs.contains("TestService:not root"));
        assertTrue(logs.contains("TestService:onStartCommand"));

        ShadowLog.clear();
        // A start without the extra still logs onStartCommand but not the security message.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 2));
        assertFalse(messages().contains("TestService:from security"));
        assertTrue(messages().contains("TestService:onStartCommand"));
    }

    /**
     * Gathers the message text of every captured log entry tagged TestService.
     */
    private static List<String> messages() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestService")) {
            out.add(item.msg);
        }
        return out;
    }
}
