/*
 * Tests JdbcDriverRegistry with a tiny java.sql.Driver that is compiled at run time and packed
 * into a jar, which the registry then checks, stores and registers. Before each test, AppSettings
 * is pointed at a config dir inside the JUnit temp dir and reset. After each test, every
 * DriverWrapper that wraps the SYBASE class name is removed from DriverManager, so
 * JdbcDriver.SYBASE.checkAvailable() starts out false in the next test. The first test loads a jar
 * directly, and the second stores it through DriverFileStore and then calls loadStoredDrivers.
 */
package app.veltavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.settings.AppSettings;

class JdbcDriverRegistryTest {

    /**
     * JUnit makes a fresh directory for each test, and the source, classes, jar, config and
     * drivers folders all live under it.
     */
    @TempDir
    Path dir;

    /**
     * A jar holding a minimal JDBC driver under the Sybase driver's class name.
     */
    private Path driverJar() throws Exception {
        // The class only accepts URLs that start with jdbc:jtds:, and connect returns null, so it
        // can be registered but never opens a connection.
        Path src = dir.resolve("src/net/sourceforge/jtds/jdbc/Driver.java");
        Files.createDirectories(src.getParent());
        Files.writeString(src, "package net.sourceforge.jtds.jdbc;\n"
                + "public class Driver implements java.sql.Driver {\n"
                + "public java.sql.Connection connect(String u, java.util.Properties p) { return null; }\n"
                + "public boolean acceptsURL(String u) { return u.startsWith(\"jdbc:jtds:\"); }\n"
                + "public java.sql.DriverPropertyInfo[] getPropertyInfo(String u, java.util.Properties p) { return new java.sql.DriverPropertyInfo[0]; }\n"
                + "public int getMajorVersion() { return 1; }\n"
                + "public int getMinorVersion() { return 0; }\n"
                + "public boolean jdbcCompliant() { return false; }\n"
                + "public java.util.logging.Logger getParentLogger() { return null; }\n}\n");
        Path classes = dir.resolve("classes");
        // The system compiler returns 0 on success, and the three nulls mean the default streams.
        // ToolProvider gives null when the runtime has no compiler.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), src.toString()));
        Path jar = dir.resolve("jtds.jar");
        // The jar holds just this one class entry and has no manifest.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("net/sourceforge/jtds/jdbc/Driver.class"));
            // The cast picks the Files.copy(Path, OutputStream) overload, which leaves the stream
            // open, so closeEntry and the jar's own close still work.
            Files.copy(classes.resolve("net/sourceforge/jtds/jdbc/Driver.class"), (OutputStream) out);
            out.closeEntry();
        }
        return jar;
    }

    @BeforeEach
    void useTempSettings() {
        // The property is set before AppSettings.reset(), in the same order ConfigFixture uses.
        System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, dir.resolve("config").toString());
        AppSettings.reset();
    }

    @AfterEach
    void deregister() throws Exception {
        System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
        AppSettings.reset();
        // Collections.list copies the enumeration first, so deregistering inside the loop does not
        // change what is being walked. Only wrappers of the SYBASE class are removed, and every
        // other driver stays registered.
        for (Driver driver : Collections.list(DriverManager.getDrivers())) {
            if (driver instanceof DriverWrapper && ((DriverWrapper) driver).isWrappedClass(JdbcDriver.SYBASE.getClassName())) {
                DriverManager.deregisterDriver(driver);
            }
        }
    }

    @Test
    void loadsDriverJarIntoVendorFolderAndRegistersIt() throws Exception {
        Path jar = driverJar();
        JdbcDriverRegistry registry = new JdbcDriverRegistry(dir.resolve("drivers"));

        // The jar contains the class named by SYBASE but not the class named by ORACLE_DRIVER, and
        // nothing is registered yet, so SYBASE is still unavailable.
        assertTrue(registry.isValidDriver(jar, JdbcDriver.SYBASE));
        assertFalse(registry.isValidDriver(jar, JdbcDriver.ORACLE_DRIVER));
        assertFalse(JdbcDriver.SYBASE.checkAvailable());

        registry.loadDriver(JdbcDriver.SYBASE, jar);

        assertTrue(JdbcDriver.SYBASE.checkAvailable());
        // Loading also copies the jar into a per-driver folder, here drivers/sybase, and keeps its
        // file name jtds.jar.
        assertEquals(List.of(dir.resolve("drivers/sybase/jtds.jar")), new DriverFileStore(dir.resolve("drivers")).listDriverFiles(JdbcDriver.SYBASE));
    }

    @Test
    void loadsStoredDriversOnStart() throws Exception {
        // The jar is put in the store first, and a new registry then starts from that folder
        // alone.
        new DriverFileStore(dir.resolve("drivers")).replaceDriver(JdbcDriver.SYBASE, driverJar());

        new JdbcDriverRegistry(dir.resolve("drivers")).loadStoredDrivers();

        assertTrue(JdbcDriver.SYBASE.checkAvailable());
    }
}
