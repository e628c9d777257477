/*
 * Reads a measurement trace file through a native library and exposes it as Java data. readFile
 * passes this object to the native readSorFile, then reads the sr header and dBData samples it
 * expects to find filled; if the header passes a factory-name or revision check, it converts the
 * samples into the parallel dBList and distanceList. readFile dereferences sr and dBData, which
 * only the string constructor allocates. All types are Serializable, which is what lets clone make
 * a deep copy.
 */
package com.velridor.sorlibinternal;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SorDeliver implements Serializable {
    /**
     * Filled by readFile in step with distanceList, so index i in both lists refers to the same
     * sample; after a successful read both hold iTDN entries.
     */
    public List<Double> dBList = new ArrayList<>();
    public List<Double> distanceList = new ArrayList<>();

    public static final int MAX_EVENT_COUNT = 50;
    public static final int eKEStart = 0;   //起始点 start
    public static final int eKEEnd = 1;   //结束点  end of fiber
    public static final int eKEAttn = 2;   //正常点 attenuation (estimatd)
    public static final int eKEGain = 3;    //放大点 reflective gain estimated
    public static final int eKEReflect = 4;  //反射事件  reflective event
    public static final int eKEMShape = 5;  //m形
    public static final int eKEGhost = 6;   //鬼影 ghost
    public static final int eKENotSure = 7;   //不确定
    public static final int eKEMacroBending = 8;   //宏弯
    public static final int eKEDivides2 = 9;  //二分光器
    public static final int eKEDivides4 = 10;  //四分光器
    public static final int eKEDivides8 = 11;   //八分光器
    public static final int eKEDivides16 = 12;   //十六分光器
    public static final int eKEDivides32 = 13;   //32分分光器
    public static final int eKEDivides64 = 14;  //64分分光器
    public static final int eKEDivides128 = 15;  //128分分光器
    public static final int eKEInjection = 16;   //inj

    public static final int eKEReceiving = 17;   //rcv

    /**
     * Non-static inner class, as are FilterInfo and ScanResult: each instance needs an enclosing
     * SorDeliver, and that reference is serialized along with it.
     */
    public class Event implements Serializable {
        public int eType;
        public int iSLI;
        public int iCL;
        public int iAC;
        public int iELI;
        public int iEL;
        public int iER;
        public int[] Tread_Location = new int[25];
        public int Posi_Tread_Number;

    }

    public class FilterInfo implements Serializable {
        public byte cFilterType;
        public byte cLPType;
        public int iCutoffFre;
        public byte cWaveletBasis;
        public int iDestLevel;
        public double dQ;
        public double dR;
        public int iSpin;
    }

    public class ScanResult implements Serializable {
        public short iSample;
        public int iNPP;
        public int iTDN;
        public int iTemperature;
        public int iSORTime;
        public int iIDN;
        public int iRD;
        public int iEIM;
        public float fDPS;
        public float fBC;
        public int iWL;
        public int iPW;
        public float fLT;
        public float fLTMax;
        public float fRT;
        public float fRTMax;
        public float fTLoss;
        public float fRTLossMax;
        public int iReceiveIndex;
        public int iInjectIndex;
        public float fTORL;
        public float fTORLValue;
        public float fIOR;
        public byte cUD;
        public byte cUT;
        public byte cLC;
        public byte cKEEI;
        public byte cKEN;
        public int iCursorAIndex;
        public int iCursorBIndex;
        public int iBasePower;
        public int iTL;   //破坏点
        public int iNoiseLevel;
        public int Ghost_Event_Number;
        /**
         * Both ghost arrays use a literal 50 rather than MAX_EVENT_COUNT, so they do not follow a
         * change to that constant.
         */
        public int[] aGhost_Event_Start_Index = new int[50];  //鬼影点
        public byte[] aGhost_Type = new byte[50];  //鬼影点
        public int iAT;
        public int iGAC;
        public int iFL;
        public int iPKpow;
        public float fET;
        public FilterInfo mFilterInfo = new FilterInfo();
        public byte[] sFactoryName = new byte[32];
        public byte[] sModuleVersion = new byte[32];
        public byte[] sAlgVersion = new byte[32];
        public int MapRevisionNo;

        public Event[] aKE = new Event[MAX_EVENT_COUNT];
    }

    static {
        // Runs once at class initialisation, before any instance exists, so the native readSorFile
        // can be resolved in this library on its first call.
        System.loadLibrary("sorinternal");
    }

    public SorDeliver() {
        try {
            new SorDeliver("BOSSWEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ScanResult sr;
    public int[] dBData;
    public int[] volData;

    /**
     * Only the exact, case-sensitive id "BOSSWEY" is accepted; any other string throws, and a null
     * id fails in equals. Each sample array gets 256*1024 = 262144 ints.
     */
    public SorDeliver(String bossw) throws Exception {
        if (bossw.equals("BOSSWEY")) {
            sr = new ScanResult();
            dBData = new int[256*1024];
            volData = new int[256*1024];
        } else {
            throw new Exception("id is incorrect");
        }
    }

    /**
     * Masks each byte to 0..255 and writes it as two lowercase hex digits, padding single digits
     * with 0: bytes {10, -1} give "0aff". Null or empty input returns null, not an empty string.
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        if (b == null || b.length <= 0) {
            return null;
        }
        for (int i = 0; i < b.length; i++) {
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    public native static void readSorFile(String fileLoc, SorDeliver sorDv);

    @Override
    public SorDeliver clone() {
        SorDeliver o = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeObject(this);

            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);

            o = (SorDeliver) ois.readObject();

        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Returns the live list, so callers see the next readFile's clear and refill.
     */
    public List<Double> getDBList() {
        return dBList;
    }

    public List<Double> getDistanceList() {
        return distanceList;
    }

    /**
     * True only when the native read completes and the header check passes; any exception, such as
     * a null sr or an iTDN beyond dBData's length, is logged and yields false.
     */
    public boolean readFile(String FileLoc) {
        try {
            readSorFile(FileLoc, this);
            // Converts the 32 name bytes into a 64-character hex string to compare with the
            // accepted values below.
            String sDeviceTemp = toHexString(this.sr.sFactoryName);
            // accepted only for known factory names or map revisions 201..299
            if (sDeviceTemp.equalsIgnoreCase("4855415745492020200000000000000000000000000000000000000000000000")
                    || sDeviceTemp.equalsIgnoreCase("4578666F4E657750726F7072696574617279426C6F636B203031000000000000")
                    || (this.sr.MapRevisionNo > 200 && this.sr.MapRevisionNo <= 299)) {
                // Cleared first so a repeated read replaces the previous trace rather than
                // appending to it. If an exception hits mid-loop, the lists stay partly filled
                // even though false is returned.
                dBList.clear();
                distanceList.clear();
                for (int i = 0; i < (this.sr.iTDN); i++) {
                    // Example: dBData[i] = 12345 becomes 12.345, and with fDPS = 0.5 sample i = 4
                    // lies at distance 2.0.
                    dBList.add(this.dBData[i] / 1000.0);
                    distanceList.add(this.sr.fDPS * (double) i);
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.d("tag_debug", e.toString());
            return false;
        }
    }
}
