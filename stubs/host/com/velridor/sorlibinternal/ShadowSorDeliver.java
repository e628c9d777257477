// Stand-in for the native library libsorinternal, which cannot be had: a Robolectric shadow of
// SorDeliver's native readSorFile, reading Telcordia SR-4731 (.sor) files in Java. It is
// registered in src/test/resources/robolectric.properties, so every Robolectric run has it; with
// SorDeliver shadowed, Robolectric also skips its System.loadLibrary. SorDeliver's own checks stay.
package com.velridor.sorlibinternal;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SorDeliver.class)
public class ShadowSorDeliver {
    private static final double LIGHT_SPEED = 299792458.0;

    /**
     * Fills sr, dBData (thousandths of a dB), volData (the linear levels) and the events from the
     * file's blocks; throws on a file that is short or lacks a block.
     */
    @Implementation
    protected static void readSorFile(String fileLoc, SorDeliver sorDv) throws IOException {
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(Paths.get(fileLoc))).order(ByteOrder.LITTLE_ENDIAN);
        SorDeliver.ScanResult sr = sorDv.sr;
        // Revision 2 files start every block with its name; revision 1 files have none.
        boolean named = file.get(0) == 'M' && file.get(1) == 'a' && file.get(2) == 'p' && file.get(3) == 0;
        if (named) {
            readString(file);
        }
        sr.MapRevisionNo = unsigned(file);
        int offset = file.getInt();
        int blockCount = file.getShort();
        Map<String, Integer> offsets = new HashMap<>();
        for (int i = 1; i < blockCount; i++) {
            String name = readString(file);
            file.getShort();
            offsets.put(name, offset);
            offset += file.getInt();
        }

        ByteBuffer sup = block(file, offsets, "SupParams", named);
        byte[] supplier = readString(sup).getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(supplier, 0, sr.sFactoryName, 0, Math.min(supplier.length, sr.sFactoryName.length));

        ByteBuffer fxd = block(file, offsets, "FxdParams", named);
        fxd.position(fxd.position() + 6);
        sr.iWL = Math.round(unsigned(fxd) / 10f);
        fxd.position(fxd.position() + 8);
        int pulseWidths = fxd.getShort();
        sr.iPW = unsigned(fxd);
        fxd.position(fxd.position() + 2 * (pulseWidths - 1));
        int dataSpacing = fxd.getInt();
        fxd.position(fxd.position() + 4 * (pulseWidths - 1) + 4 * pulseWidths);
        sr.fIOR = fxd.getInt() / 100000f;
        sr.fBC = unsigned(fxd) / 10f;
        fxd.position(fxd.position() + 6);
        int acquisitionRange = fxd.getInt();
        // times are in units of 100 ps; the data spacing is the time of 10000 points
        double metresPer100ps = 1e-10 * LIGHT_SPEED / 2 / sr.fIOR;
        sr.fDPS = (float) (dataSpacing / 10000.0 * metresPer100ps);
        sr.iRD = (int) Math.round(acquisitionRange * metresPer100ps);

        ByteBuffer data = block(file, offsets, "DataPts", named);
        int count = data.getInt();
        data.position(data.position() + 6);
        int scale = unsigned(data);
        sr.iTDN = count;
        sr.iIDN = 0;
        for (int i = 0; i < count; i++) {
            // points are levels below the top, in thousandths of a dB before scaling
            sorDv.dBData[i] = -(unsigned(data) * scale / 1000);
            // 10^(dB/10) with the top at 10^9, so that a thousandth of a dB still shows
            sorDv.volData[i] = (int) Math.round(Math.pow(10, sorDv.dBData[i] / 10000.0) * 1e9);
        }

        ByteBuffer events = block(file, offsets, "KeyEvents", named);
        int eventCount = Math.min(unsigned(events), SorDeliver.MAX_EVENT_COUNT);
        sr.cKEN = (byte) eventCount;
        // the cumulative loss before each event: the earlier events' losses and each section's
        // attenuation, in thousandths of a dB; an event's coefficient is that of its lead-in fibre
        double cumulative = 0;
        double previousKm = 0;
        int previousLoss = 0;
        for (int i = 0; i < eventCount; i++) {
            SorDeliver.Event event = sorDv.new Event();
            events.getShort();
            long time = events.getInt() & 0xffffffffL;
            event.iAC = events.getShort();
            event.iEL = events.getShort();
            event.iER = events.getInt();
            byte[] code = new byte[6];
            events.get(code);
            events.position(events.position() + 10);
            int regionEnd = events.getInt();
            events.position(events.position() + 8);
            readString(events);
            event.iSLI = (int) Math.round(time * metresPer100ps / sr.fDPS);
            event.iELI = regionEnd > 0 ? (int) Math.round(regionEnd * metresPer100ps / sr.fDPS) : event.iSLI;
            double km = time * metresPer100ps / 1000;
            cumulative += i == 0 ? 0 : previousLoss + event.iAC * (km - previousKm);
            event.iCL = (int) Math.round(cumulative);
            previousKm = km;
            previousLoss = event.iEL;
            event.eType = code[1] == 'E' ? SorDeliver.eKEEnd
                    : event.iSLI == 0 ? SorDeliver.eKEStart
                    : code[0] != '0' ? SorDeliver.eKEReflect
                    : event.iEL < 0 ? SorDeliver.eKEGain : SorDeliver.eKEAttn;
            sr.aKE[i] = event;
        }
    }

    private static ByteBuffer block(ByteBuffer file, Map<String, Integer> offsets, String name, boolean named) throws IOException {
        Integer offset = offsets.get(name);
        if (offset == null) {
            throw new IOException("no " + name + " block");
        }
        ByteBuffer block = file.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        block.position(offset);
        if (named && !name.equals(readString(block))) {
            throw new IOException("block " + name + " not found at " + offset);
        }
        return block;
    }

    private static String readString(ByteBuffer buffer) {
        StringBuilder text = new StringBuilder();
        for (byte b = buffer.get(); b != 0; b = buffer.get()) {
            text.append((char) (b & 0xff));
        }
        return text.toString();
    }

    private static int unsigned(ByteBuffer buffer) {
        return buffer.getShort() & 0xffff;
    }
}
