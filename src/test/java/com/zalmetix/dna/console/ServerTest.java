package com.zalmetix.dna.console;

import inventoryserver.InventoryServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Tests against the stand-in server, started on a free port for each test class. */
public abstract class ServerTest {
    protected static InventoryServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ConsoleDriver.startServer(null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
