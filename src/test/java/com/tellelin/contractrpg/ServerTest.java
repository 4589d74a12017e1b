package com.tellelin.contractrpg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Boots the stand-in server with ContractRPG enabled, in a fresh folder for each test. */
public abstract class ServerTest {

    @TempDir
    protected File carpeta;
    protected StandInServer server;
    protected ContractRPG plugin;

    @BeforeEach
    void arrancar() {
        server = StandInServer.start(carpeta);
        plugin = (ContractRPG) server.load(getClass().getClassLoader());
    }

    @AfterEach
    void parar() {
        server.stop();
        // Nothing may have failed inside a handler or a command.
        assertEquals(List.of(), server.errors());
    }
}
