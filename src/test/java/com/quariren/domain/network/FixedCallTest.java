package com.quariren.domain.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The fixed reply that a local logout answers with still names a request, for whoever logs or intercepts it. */
public class FixedCallTest {

    @Test
    public void aFixedCallNamesARequestToThisMachine() {
        assertEquals("localhost", new FixedCall<Void>(null).request().url().host());
    }
}
