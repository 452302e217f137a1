/*
 * Checks ConfigDumpParser end to end: each test writes a dump to a temporary file, runs the parser
 * with System.out captured, and compares the result with expected '#'-separated lines of node, MO
 * name, MO class, attribute and value. Mode 0 is expected to print these lines, while mode 1
 * prints nothing and appends them to one file per node and class.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs ConfigDumpParser on dumps written here. Mode 1 files land in the working directory, which
 * the build sets under target/.
 */
public class ConfigDumpParserTest {

    /**
     * Covers every attribute form at once; the RbsConfiguration block and the trailing summary
     * lines produce no output in either mode, as the expected texts show.
     */
    private static final String DUMP = String.join("\n",
            "MO SubNetwork=ONRM,MeContext=RBS01,ManagedElement=1,Equipment=1",
            "==============================================================",
            "administrativeState 1 (UNLOCKED)",
            "userLabel = Main rack",
            "operationalState = 1 (ENABLED)",
            "positionInfo cab 3 row 2",
            "Struct ipAddress has 2 members",
            " >>> 1.address = 10.1.2.3",
            " >>> 2.mask = 255.255.255.0",
            "reservedBy[2]",
            " >>> 1 = ManagedElement=1,Cell=1",
            " >>> 2 = ManagedElement=1,Cell=2",
            "links[2]",
            " >>> Struct[0] has 2 members",
            " >>> 1.port = 4",
            " >>> 2.speed = 1.5",
            " >>> Struct[1] has 2 members",
            " >>> 1.port = 5",
            " >>> 2.speed = 10",
            "tags[3] = a b c",
            "systConstants 1:5,2:7",
            "",
            "    indented 1 2",
            "MO SubNetwork=ONRM,MeContext=RBS01,ManagedElement=1,RbsConfiguration=1",
            "secret 42",
            "MO SubNetwork=ONRM,MeContext=RBS01,Sector=2",
            "maxPower 20",
            "Proxy Id 42",
            "Total: 3 MOs",
            "Log close: 2026-12-17");

    /**
     * Spaces in values become ':', a parenthesised state becomes its own field, struct members
     * become name.member, and "systConstants 1:5,2:7" splits into the pairs 1#5 and 2#7.
     */
    private static final String EQUIPMENT = String.join("\n",
            "RBS01#Equipment=1#Equipment#administrativeState#1#(UNLOCKED)",
            "RBS01#Equipment=1#Equipment#userLabel#Main:rack",
            "RBS01#Equipment=1#Equipment#operationalState#1#(ENABLED)",
            "RBS01#Equipment=1#Equipment#positionInfo#cab:3:row:2",
            "RBS01#Equipment=1#Equipment#ipAddress.address#10.1.2.3",
            "RBS01#Equipment=1#Equipment#ipAddress.mask#255.255.255.0",
            "RBS01#Equipment=1#Equipment#reservedBy[1]#ManagedElement=1,Cell=1",
            "RBS01#Equipment=1#Equipment#reservedBy[2]#ManagedElement=1,Cell=2",
            "RBS01#Equipment=1#Equipment#links[0].port#4",
            "RBS01#Equipment=1#Equipment#links[0].speed#1.5",
            "RBS01#Equipment=1#Equipment#links[1].port#5",
            "RBS01#Equipment=1#Equipment#links[1].speed#10",
            "RBS01#Equipment=1#Equipment#tags[3]#a:b:c",
            "RBS01#Equipment=1#Equipment#1#5",
            "RBS01#Equipment=1#Equipment#2#7",
            "RBS01#Equipment=1#Equipment#indented#1:2") + "\n";

    /**
     * Sector=2 follows MeContext directly, so it is the whole MO name.
     */
    private static final String SECTOR = "RBS01#Sector=2#Sector#maxPower#20\n";

    @TempDir
    Path dir;

    private String run(String path, int mode) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            new ConfigDumpParser(path, mode).process();
        } finally {
            // Restored in finally so a parse that throws, as in the struct test, leaves System.out
            // intact for later tests.
            System.setOut(console);
        }
        // Normalises line ends so the "\n" expectations match where println writes "\r\n".
        return out.toString().replace("\r\n", "\n");
    }

    private String parse(String dump, int mode) throws Exception {
        Path file = dir.resolve("dump.txt");
        Files.writeString(file, dump);
        return run(file.toString(), mode);
    }

    @Test
    public void printsEveryLineFormInModeZero() throws Exception {
        assertEquals(EQUIPMENT + SECTOR, parse(DUMP, 0));
    }

    @Test
    public void appendsToOneFilePerMoClassInModeOne() throws Exception {
        // Mode 1 writes to these relative paths in the working directory rather than the temp dir,
        // so leftovers from earlier runs are removed first.
        Path equipment = Paths.get("RBS01_EquipmentId");
        Path sector = Paths.get("RBS01_SectorId");
        Files.deleteIfExists(equipment);
        Files.deleteIfExists(sector);

        // A second parse shows that mode 1 appends instead of overwriting, so each file ends up
        // holding its lines twice.
        assertEquals("", parse(DUMP, 1));
        assertEquals("", parse(DUMP, 1));

        assertEquals(EQUIPMENT + EQUIPMENT, Files.readString(equipment));
        assertEquals(SECTOR + SECTOR, Files.readString(sector));
    }

    @Test
    public void skipsLinesOutsideMoBlocksAndFormatsTheRest() throws Exception {
        // The header lines before the first MO line are dropped, "flag" gets an empty value field,
        // and "dn = A=1,B=2" keeps its commas.
        String dump = String.join("\n",
                "Log start 2026-12-17",
                "header before any MO 1",
                "MO A=1,MeContext=N1,ManagedElement=1",
                "dn = A=1,B=2",
                "flag",
                "MO A=1,MeContext=N1,Cell=3,Sector=4",
                "x 1");
        // ManagedElement=1 stays the MO name when nothing follows it; Cell=3,Sector=4 keeps both
        // parts and takes Sector as its class.
        assertEquals(String.join("\n",
                "N1#ManagedElement=1#ManagedElement#dn#A=1,B=2",
                "N1#ManagedElement=1#ManagedElement#flag#",
                "N1#Cell=3,Sector=4#Sector#x#1") + "\n", parse(dump, 0));
    }

    @Test
    public void reportsMissingFileAndParsesNothing() {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream console = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            // The parser is expected to report the missing file on System.err and return normally
            // without printing.
            assertEquals("", run(dir.resolve("missing.txt").toString(), 0));
        } finally {
            System.setErr(console);
        }
        assertTrue(err.toString().contains("FileNotFoundException"));
    }

    @Test
    public void structWithMoreMembersThanLinesThrows() {
        // Three members are announced but only one line follows, so reading past the end surfaces
        // as IndexOutOfBoundsException.
        assertThrows(IndexOutOfBoundsException.class, () -> parse(String.join("\n",
                "MO A=1,MeContext=N1,ManagedElement=1,Equipment=1",
                "Struct s has 3 members",
                " >>> 1.a = 1"), 0));
    }
}
