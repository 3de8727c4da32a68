package com.norlavik.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.norlavik.library.callbacks.DebugInfoCallback;
import com.norlavik.library.model.DebugInfo;
import com.norlavik.network.TelemetryProto.Packet;
import com.norlavik.network.TelemetryProto.Packet.PacketStatus;
import com.norlavik.network.TelemetryProto.Packet.PacketType;
import com.norlavik.wifi.PacketProtos.PacketProto;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

/**
 * Job L11 started by the service: Indoors.startDirectNet/stopDirectNet run the direct net's servers, and
 * peers on 127.0.0.1 reach them. The Wi-Fi radio is Robolectric's WifiManager, its scan results announced
 * by the broadcast a scan ends with.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectNetTest {

    private LibraryHost host;

    @Before
    public void setUp() throws Exception {
        host = new LibraryHost();
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    /** The service answers commands in order: once this answer is here, the ones before it are done. */
    private static void awaitCommandsDone(Indoors indoors) throws Exception {
        // Copy-on-write, because the callback may add from another thread while await reads.
        final List<DebugInfo> answers = new CopyOnWriteArrayList<DebugInfo>();
        indoors.getDebugInfo(new DebugInfoCallback() {
            @Override
            public void setDebugInfo(DebugInfo info) {
                answers.add(info);
            }
        });
        // await gives the String "nothing" after 30 s, which fails this check.
        assertTrue(LibraryHost.await(answers) instanceof DebugInfo);
    }

    @Test
    public void peerCompletesHandshakeAndReadsScannedPacketUntilStopped() throws Exception {
        Indoors indoors = host.connectLicensed("direct-net-key");
        WifiManager wifiManager = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        // The command is asynchronous. Waiting for a later answer makes sure the servers are up
        // before the sockets connect.
        indoors.startDirectNet();
        awaitCommandsDone(indoors);

        // The control port. writeMessageNoTag prefixes the HELLO with its varint length, and
        // readMessage reads the answer in the same form.
        try (Socket control = new Socket(InetAddress.getLoopbackAddress(), 13200)) {
            // A 10 s timeout makes a missing answer fail the test instead of hanging it.
            control.setSoTimeout(10000);
            CodedOutputStream output = CodedOutputStream.newInstance(control.getOutputStream());
            output.writeMessageNoTag(Packet.newBuilder().setType(PacketType.HELLO)
                    .setStatus(PacketStatus.WRITE_ACK_RETVAL_START).setRetVal(1).build());
            output.flush();
            Packet.PacketBuilder hello = Packet.newBuilder();
            CodedInputStream.newInstance(control.getInputStream()).readMessage(hello, ExtensionRegistryLite.getEmptyRegistry());
            assertEquals(PacketType.HELLO, hello.build().getType());
        }

        // The port that streams scanned packets.
        try (Socket stream = new Socket(InetAddress.getLoopbackAddress(), 13100)) {
            stream.setSoTimeout(10000);
            InputStream in = stream.getInputStream();
            // The scanner registers for the broadcast on its own thread, and the stream takes the peer on its
            // own. Robolectric's radio ends each scan at once and the scanner asks for the next one as results
            // come: one task of the main looper at a time while the radio has results.
            shadowOf(wifiManager).setScanResults(Collections.singletonList(
                    ShadowScanResult.newInstance("fair", "02:00:00:00:00:01", "", -55, 2437)));
            // At most 200 rounds of 50 ms, about 10 s, until bytes arrive.
            for (int i = 0; i < 200 && in.available() == 0; i++) {
                host.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                shadowOf(Looper.getMainLooper()).runOneTask();
                Thread.sleep(50);
            }
            // Empty results stop the scan loop before reading.
            shadowOf(wifiManager).setScanResults(Collections.<ScanResult>emptyList());
            PacketProto.Builder received = PacketProto.newBuilder();
            // false means the stream ended before a length-delimited packet.
            assertTrue(received.mergeDelimitedFrom(in));
            PacketProto packet = received.build();
            // 02:00:00:00:00:01 read as a 48-bit number is 0x020000000001.
            assertEquals(0x020000000001L, packet.getBssid());
            assertEquals(-55, packet.getStrength());
            assertEquals("fair", packet.getSsid());
        }

        indoors.stopDirectNet();
        awaitCommandsDone(indoors);
        // After the stop, all three ports must refuse, 13101 too, though the test never uses it.
        for (int port : new int[] {13100, 13101, 13200}) {
            try {
                // A connection that succeeds is closed, and the test fails.
                new Socket(InetAddress.getLoopbackAddress(), port).close();
                fail("port " + port + " still open");
            } catch (ConnectException expected) {
            }
        }
    }
}
