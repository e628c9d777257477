package com.velridor.sorlibinternal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.OtdrInstrument;

/** SorDeliver.readFile on the SR-4731 reader: a good file, and the ways a file is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSorDeliverBehindCheck.class)
public class SorDeliverTest {

    private static boolean read(byte[] bytes) throws Exception {
        File file = File.createTempFile("trace", ".sor");
        Files.write(file.toPath(), bytes);
        return new SorDeliver("").readFile(file.getPath());
    }

    @Test
    public void readsAGoodFileAndRefusesShortWrongAndUnknownOnes() throws Exception {
        byte[] good = new OtdrInstrument().sorFile();
        SorDeliver deliver = new SorDeliver("");
        File file = File.createTempFile("trace", ".sor");
        Files.write(file.toPath(), good);
        assertTrue(deliver.readFile(file.getPath()));
        assertEquals(2000, deliver.getDBList().size());
        // levels below the top of the trace, the fibre's end reflection, in dB
        assertEquals(0.0, java.util.Collections.max(deliver.getDBList()), 1e-9);
        assertEquals(0.0, deliver.getDBList().get(1600), 0.5);
        assertTrue(deliver.getDBList().get(0) > deliver.getDBList().get(1700) + 20);
        assertEquals(0.5f, deliver.sr.fDPS, 0.001f);
        assertEquals(1310, deliver.sr.iWL);
        assertEquals(1000, deliver.sr.iRD);
        assertEquals(1600, deliver.sr.aKE[3].iSLI);
        assertEquals(SorDeliver.eKEEnd, deliver.sr.aKE[3].eType);
        assertEquals(SorDeliver.eKEReflect, deliver.sr.aKE[2].eType);
        // cumulative losses as the instrument reports them: 0.35 dB/km over 400, 200 and 200 m,
        // then the 0.5 dB splice and the 0.3 dB connector
        assertEquals("[0, 140, 710, 1080]", Arrays.toString(Arrays.stream(deliver.sr.aKE, 0, 4).mapToInt(event -> event.iCL).toArray()));

        assertFalse("short", read(Arrays.copyOf(good, good.length / 2)));
        byte[] wrongBlock = good.clone();
        int dataPts = new String(good, "ISO-8859-1").lastIndexOf("DataPts");
        wrongBlock[dataPts] = 'X';
        assertFalse("wrong block", read(wrongBlock));
        byte[] revision200 = good.clone();
        ByteBuffer.wrap(revision200).order(ByteOrder.LITTLE_ENDIAN).putShort(4, (short) 200);
        assertFalse("map revision 2.00 from an unknown maker", read(revision200));
    }
}
