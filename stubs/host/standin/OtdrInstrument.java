// Stand-in for the OTDR instrument (a device, not rebuilt): a plain stand-in reached through
// Robolectric's Bluetooth shadows. It is a bonded device on an enabled adapter; it reads the JSON
// commands the app writes to the RFCOMM socket and answers each one from the request and its own
// state, signed with the app's own checksum rule (MessageUtil.checksum). Its trace is computed from
// the requested range and pulse width: a fibre with a splice, a connector and an end, and the
// events found in it; get_mf returns that trace as an SR-4731 .sor file.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.command.BluetoothService;
import app.command.MessageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * A daemon thread polls the socket every 5 ms. On each pass it first writes any message queued by
 * sendUpload, then adds incoming bytes to a buffer until they parse as a JSON object. It records
 * that object in received, then either skips it while unanswered counts down or replies, signing
 * wrongly while badChecksums counts down. answer changes the range, pulse width, wavelength,
 * index, frame count and status that the trace methods read, so later get_wd, get_el and get_mf
 * calls follow the last start_measure. sorFile measures the other blocks to size the Map block,
 * then writes Map followed by each block, all through the little-endian Block writer. dropLink
 * ends the loop and waits for the thread to finish.
 */
public class OtdrInstrument {
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String NAME = "OTDR stand-in";
    public static final String DEVICE_ID = "SN-0001";
    public static final String MODEL = "OTDR-S1";
    public static final int MAX_RANGE = 40000;
    private static final double LIGHT_SPEED = 299792458.0;

    public final BluetoothDevice device;
    /** Every command received, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /** Replies to sign wrongly, and commands to leave unanswered, from the next one on. */
    public volatile int badChecksums;
    public volatile int unanswered;

    private final InputStream fromApp;
    private final OutputStream toApp;
    private final Thread thread;
    private volatile boolean linked = true;
    /** A message of the instrument's own, sent before the next command is read. */
    private volatile byte[] pending;

    private int status;
    public int range = 1000;
    private int pulseWidth = 10;
    private int wavelength = 1310;
    private double refractiveIndex = 1.4677;
    private int frames;

    public OtdrInstrument() throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // the shadow hands every caller the same RFCOMM socket
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
        fromApp = shadowOf(socket).getOutputStreamSink();
        toApp = shadowOf(socket).getInputStreamFeeder();
        thread = new Thread(this::serve, "otdr-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Drops the link: the app's reads fail once this thread has ended. */
    public void dropLink() throws InterruptedException {
        linked = false;
        thread.join();
    }

    /** Sends a message of the instrument's own, as an "up_..." command, signed or not. */
    public void sendUpload(String cmd, boolean signed) throws JSONException {
        JSONObject message = new JSONObject().put("from", "Instrument").put("to", "Application").put("cmd", cmd);
        pending = sign(message, !signed);
    }


    private void serve() {
        StringBuilder text = new StringBuilder();
        byte[] buffer = new byte[4096];
        try {
            while (linked) {
                byte[] upload = pending;
                if (upload != null) {
                    pending = null;
                    toApp.write(upload);
                    toApp.flush();
                }
                if (fromApp.available() == 0) {
                    Thread.sleep(5);
                    continue;
                }
                text.append(new String(buffer, 0, fromApp.read(buffer), StandardCharsets.UTF_8));
                // one command is in flight at a time; it is whole once it parses
                JSONObject command;
                try {
                    command = new JSONObject(text.toString());
                } catch (JSONException partial) {
                    continue;
                }
                text.setLength(0);
                received.add(command);
                if (unanswered > 0) {
                    unanswered--;
                    continue;
                }
                byte[] reply = sign(answer(command), badChecksums > 0);
                if (badChecksums > 0) {
                    badChecksums--;
                }
                toApp.write(reply);
                toApp.flush();
            }
        } catch (IOException | InterruptedException | JSONException e) {
            linked = false;
        }
    }

    private static byte[] sign(JSONObject message, boolean wrongly) throws JSONException {
        int check = MessageUtil.checksum(message.toString().getBytes(StandardCharsets.UTF_8));
        message.put("check", wrongly ? (check + 1) % 128 : check);
        return message.toString().getBytes(StandardCharsets.UTF_8);
    }

    private JSONObject answer(JSONObject command) throws JSONException {
        String cmd = command.getString("cmd");
        JSONObject reply = new JSONObject().put("from", "Instrument").put("to", "Application").put("cmd", cmd).put("ret", "ok");
        switch (cmd) {
            case "get_info":
                reply.put("device_id", DEVICE_ID).put("equipment_model", MODEL).put("max_range", MAX_RANGE);
                break;
            case "get_ms":
                reply.put("ms", status);
                break;
            case "start_measure":
                JSONObject param = command.getJSONObject("param");
                range = Math.min(param.getInt("RD"), MAX_RANGE);
                pulseWidth = param.getInt("PW");
                wavelength = param.getInt("WL");
                refractiveIndex = param.has("IOR") ? param.getDouble("IOR") : refractiveIndex;
                frames = 0;
                status = 1;
                break;
            case "stop_measure":
                status = 2;
                break;
            case "get_wd":
                frames++;
                reply.put("STA", 0).put("point_cnt", points()).put("RD", range).put("PW", pulseWidth)
                        .put("DPS", String.valueOf(spacing())).put("wave", wave(4));
                break;
            case "get_wdmv":
                reply.put("DPS", String.valueOf(spacing())).put("wave", wave(8));
                break;
            case "get_el":
                double[][] events = events();
                reply.put("event_cnt", events.length);
                String[] types = {"start", "attenuation", "reflex", "end"};
                for (int i = 0; i < events.length; i++) {
                    reply.put("event" + i, new JSONObject().put("type", types[i]).put("number", (int) events[i][0])
                            .put("loss", String.valueOf(events[i][1])).put("reflect", String.valueOf(events[i][2]))
                            .put("atten", String.valueOf(events[i][3])).put("c.loss", String.valueOf(events[i][4])));
                }
                break;
            case "get_mf":
                StringBuilder hex = new StringBuilder();
                for (byte b : sorFile()) {
                    hex.append(String.format("%02X", b));
                }
                reply.put("content", hex);
                break;
            case "get_arplus":
                reply.put("RD", range).put("PW", pulseWidth).put("PKP", Math.round(level(0) * 1000)).put("NOISE", Math.round(noiseFloor() * 1000))
                        .put("SAMPLE", points()).put("NPP", Math.max(1, pulseWidthSamples())).put("TDN", points()).put("IDN", 0);
                break;
            default:
                reply.put("ret", "error:6");
        }
        return reply;
    }

    // ---- the trace: 2000 samples over the range; the fibre ends at 80% of it ----

    private int points() {
        return 2000;
    }

    private double spacing() {
        return range / (double) points();
    }

    private int pulseWidthSamples() {
        // a pulse of w ns spans about w / 10 m in the fibre
        return (int) Math.round(pulseWidth * LIGHT_SPEED * 1e-9 / 2 / refractiveIndex / spacing());
    }

    private double attenuation() {
        return wavelength == 1550 ? 0.2 : 0.35;
    }

    private double noiseFloor() {
        // wider pulses carry more light, so the noise floor sits lower
        return 2 + 8 / Math.sqrt(pulseWidth);
    }

    private int sampleAt(double fraction) {
        return (int) Math.round(points() * fraction);
    }

    private double level(int i) {
        int splice = sampleAt(0.4), connector = sampleAt(0.6), end = sampleAt(0.8);
        int width = Math.max(1, pulseWidthSamples());
        double distanceKm = i * spacing() / 1000;
        double level = 30 - attenuation() * distanceKm - (i >= splice ? 0.5 : 0) - (i >= connector ? 0.3 : 0);
        if (i >= connector && i < connector + width) {
            level += 4;
        }
        if (i >= end) {
            level = i < end + width ? level + 6 : noiseFloor();
        }
        // noise falls as the averaged frames add up
        double noise = Math.sin(i * 12.9898 + frames * 78.233) * 0.2 / Math.sqrt(frames + 1);
        return Math.max(0, level + (i >= end + width ? noise * 5 : noise));
    }

    private String wave(int digits) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < points(); i++) {
            long value = digits == 4 ? Math.round(level(i) * 1000) : Math.round(Math.pow(10, level(i) / 10) * 1000);
            for (int b = 0; b < digits / 2; b++) {
                hex.append(String.format("%02X", (value >> (8 * b)) & 0xff));
            }
        }
        return hex.toString();
    }

    /** sample, loss, reflectance, attenuation (dB/km) and cumulative loss of each event */
    private double[][] events() {
        int[] at = {0, sampleAt(0.4), sampleAt(0.6), sampleAt(0.8)};
        double[][] events = new double[at.length][];
        double[] loss = {0, 0.5, 0.3, 0};
        double[] reflectance = {0, 0, -45, -14};
        double cumulative = 0;
        for (int i = 0; i < at.length; i++) {
            cumulative = i == 0 ? 0 : cumulative + attenuation() * (at[i] - at[i - 1]) * spacing() / 1000 + loss[i - 1];
            events[i] = new double[]{at[i], loss[i], reflectance[i], attenuation(), Math.round(cumulative * 1000) / 1000.0};
        }
        return events;
    }

    // ---- the trace as a Telcordia SR-4731 issue 2 file, map revision 2.01 ----

    public byte[] sorFile() {
        double metresPer100ps = 1e-10 * LIGHT_SPEED / 2 / refractiveIndex;
        Block gen = new Block("GenParams").text("EN").string("CABLE").string("FIBRE").u16(652).u16(wavelength)
                .string("A").string("B").string("").text("BC").i32(0).i32(0).string("").string("");
        Block sup = new Block("SupParams").string("OTDR stand-in").string(MODEL).string(DEVICE_ID).string("").string("").string("1.0").string("");
        Block fxd = new Block("FxdParams").i32(0).text("mt").u16(wavelength * 10).i32(0).i32(0).u16(1).u16(pulseWidth)
                .i32((int) Math.round(spacing() / metresPer100ps * 10000)).i32(points()).i32((int) Math.round(refractiveIndex * 100000))
                .u16(521).i32(frames).u16(15).i32((int) Math.round(range / metresPer100ps)).i32(range).i32(0)
                .u16(0).u16(1000).u16(0).u16(50).u16(65000).u16(3000).text("ST").i32(0).i32(0).i32(0).i32(0);
        double[][] events = events();
        Block key = new Block("KeyEvents").u16(events.length);
        for (int i = 0; i < events.length; i++) {
            long time = Math.round(events[i][0] * spacing() / metresPer100ps);
            String code = (events[i][2] != 0 ? "1" : "0") + (i == events.length - 1 ? "E" : "F") + "9999";
            key.u16(i + 1).i32((int) time).u16((int) Math.round(events[i][3] * 1000)).u16((int) Math.round(events[i][1] * 1000))
                    .i32((int) Math.round(events[i][2] * 1000)).text(code).text("LS").i32(0).i32(0).i32((int) time).i32(0).i32(0).string("");
        }
        key.i32((int) Math.round(events[events.length - 1][4] * 1000)).i32(0).i32(0).u16(0).i32(0).i32(0);
        double top = 0;
        for (int i = 0; i < points(); i++) {
            top = Math.max(top, level(i));
        }
        Block data = new Block("DataPts").i32(points()).u16(1).i32(points()).u16(1000);
        for (int i = 0; i < points(); i++) {
            data.u16((int) Math.round((top - level(i)) * 1000));
        }
        Block[] blocks = {gen, sup, fxd, key, data, new Block("Cksum").u16(0)};
        Block map = new Block("Map").u16(201);
        int mapSize = map.size() + 4 + 2;
        for (Block b : blocks) {
            mapSize += b.name.length() + 1 + 2 + 4;
        }
        map.i32(mapSize).u16(blocks.length + 1);
        for (Block b : blocks) {
            map.string(b.name).u16(201).i32(b.size());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(map.bytes.toByteArray(), 0, map.size());
        for (Block b : blocks) {
            out.write(b.bytes.toByteArray(), 0, b.size());
        }
        return out.toByteArray();
    }

    private static final class Block {
        final String name;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Block(String name) {
            this.name = name;
            string(name);
        }

        int size() {
            return bytes.size();
        }

        Block text(String fixed) {
            bytes.write(fixed.getBytes(StandardCharsets.ISO_8859_1), 0, fixed.length());
            return this;
        }

        Block string(String value) {
            text(value);
            bytes.write(0);
            return this;
        }

        Block u16(int value) {
            bytes.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) value).array(), 0, 2);
            return this;
        }

        Block i32(int value) {
            bytes.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array(), 0, 4);
            return this;
        }
    }
}
