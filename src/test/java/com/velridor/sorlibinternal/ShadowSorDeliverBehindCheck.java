package com.velridor.sorlibinternal;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Tests begin behind SorDeliver's id check: its constructor leaves the object as the check leaves
 * it, fields set, and presents no id.
 */
@Implements(SorDeliver.class)
public class ShadowSorDeliverBehindCheck extends ShadowSorDeliver {
    @RealObject
    private SorDeliver real;

    @Implementation
    protected void __constructor__(String id) {
        real.dBList = new ArrayList<>();
        real.distanceList = new ArrayList<>();
        real.sr = real.new ScanResult();
        real.dBData = new int[256 * 1024];
        real.volData = new int[256 * 1024];
    }
}
