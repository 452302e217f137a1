/*
 * Runs Main in a separate JVM with a chosen user.name and checks the exact message printed for
 * names that are refused.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * Starts Main as its own process: the user and expiry check refuses unknown and expired users.
 */
public class MainTest {

    private static String start(String userName) throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        String classes = Paths.get(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        // Merging stderr into stdout catches the message on either stream.
        Process process = new ProcessBuilder(java, "-Duser.name=" + userName, "-cp", classes, "Main", "dump.txt", "0")
                .redirectErrorStream(true).start();
        // Reading to end of stream before waitFor keeps the child from blocking on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output.trim();
    }

    @Test
    public void refusesUnknownAndExpiredUsers() throws Exception {
        assertEquals("nobody: Error No: 2ei001jv61e0i27051u.", start("nobody"));
        assertEquals("Error No: 2ei001jv61e0i27051ue.", start("user01"));
    }
}
