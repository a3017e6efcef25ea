/*
 * Runs the launcher's update, user list, game list and log upload end to end against an M3WServer
 * started on a temporary root. The tests run in @Order sequence because they share the server, the
 * Framework and the files under MAIN. start() seeds root/www with the built jars and three CSV
 * lists before the server starts. Test 1 signs in on the shared ConnectionManager, which the later
 * downloads rely on. Test 2 rewrites the served CSVs between update calls, and test 4 stops the
 * server.
 */
package m3w.fw;

import static m3w.fw.Launch.MAIN;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import m3wstub.M3WServer;

/**
 * The launcher's update and uploads against the stand-in M3W servers on this machine.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StandInIT {

    /**
     * JUnit creates this directory once for the whole class, so every test sees the files the
     * earlier ones wrote.
     */
    @TempDir
    static Path root;
    /**
     * Set to null once test 4 stops it, so stop() does not stop it a second time.
     */
    static M3WServer server;
    /**
     * One Framework is shared, so the sign-in made in test 1 carries over to the downloads in
     * tests 2 and 3.
     */
    static Framework fw;

    static void write(Path root, String path, String text) throws Exception {
        // Files go under root/www because the server answers a GET with the file at the request
        // path below www, so "users/users.csv" is served as /users/users.csv.
        Path file = root.resolve("www").resolve(path);
        // Needed for "users/", which serve() does not create beforehand.
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes("UTF-8"));
    }

    /** Serves the launcher and FreeCell jars built, frames.csv, games.csv and users.csv from root. */
    static M3WServer serve(Path root) throws Exception {
        Files.createDirectories(root.resolve("www/frames"));
        Files.createDirectories(root.resolve("www/games"));
        Files.copy(new File(MAIN, "m3w-launcher.jar").toPath(), root.resolve("www/frames/m3w-launcher.jar"));
        Files.copy(new File(MAIN, "m3w-FreeCell.jar").toPath(), root.resolve("www/games/FreeCell.jar"));
        // A header row, then one launcher row at revision 1; test 2 raises the revision to 2.
        write(root, "frames/frames.csv", "\"id\",\"revision\",\"svn\",\"url\"\n\"65\",\"1\",\"1\",\"https://launcher.example/frames/m3w-launcher.jar\"\n");
        // Test 2 expects this row to be installed as FreeCell-7-1-100.jar, built from the id,
        // revision and svn columns.
        write(root, "games/games.csv", "\"id\",\"revision\",\"svn\",\"url\"\n\"7\",\"1\",\"100\",\"https://launcher.example/games/FreeCell.jar\"\n");
        write(root, "users/users.csv", "12345\n34567\n");
        M3WServer server = new M3WServer(root);
        // The host key is read from m3w-stub-hostkey next to this keystore, and both servers bind
        // ports 443 and 22 on 127.0.0.1.
        server.start(Paths.get("stubs/m3w-stub.p12"));
        return server;
    }

    @BeforeAll
    static void start() throws Exception {
        Launch.prepare();
        // Removes an installed game, so the first updateGames() in test 2 has to fetch it from the
        // server.
        new File(MAIN, "games/" + Launch.GAME).delete();
        server = serve(root);
        fw = Framework.getFW();
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    @Order(1)
    void downloadsNeedTheSignIn() throws Exception {
        File file = new File(root.toFile(), "users.csv");
        // A new ConnectionManager carries no session cookie, so the server answers 403 and the
        // download fails.
        assertFalse(new ConnectionManager().downloadResource("https://launcher.example/users/users.csv", file));
        ConnectionManager connection = fw.getConnectionManager();
        // The server's login answers with a fresh session cookie, and later GETs need it.
        connection.getSSLCookie();
        assertTrue(connection.canConnect());
        assertTrue(connection.downloadResource("https://launcher.example/users/users.csv", file));
        assertEquals("12345\n34567\n", Launch.read(file));
    }

    @Test
    @Order(2)
    void theUpdateReplacesTheLauncherAndBringsUsersAndGames() throws Exception {
        new Updater().updateLauncher();
        assertArrayEquals(Files.readAllBytes(root.resolve("www/frames/m3w-launcher.jar")),
                Files.readAllBytes(new File(MAIN, "m3w-launcher.jar").toPath()));
        assertTrue(new File(MAIN, "m3w-launcher.bck").isFile());

        fw.getUserManager().updateUserList();
        assertTrue(fw.getUserManager().validateUser("34567", new char[0]));

        GameManager games = fw.getGameManager();
        games.updateGames();
        assertTrue(new File(MAIN, "games/FreeCell-7-1-100.jar").isFile());
        assertEquals("FreeCell", games.getGameData("FreeCell-7-1-100.jar").displayName);

        // At revision 2 the update must replace the revision-1 jar and leave exactly one game.
        write(root, "games/games.csv", "\"id\",\"revision\",\"svn\",\"url\"\n\"7\",\"2\",\"100\",\"https://launcher.example/games/FreeCell.jar\"\n");
        games.updateGames();
        assertFalse(new File(MAIN, "games/FreeCell-7-1-100.jar").exists());
        assertEquals(1, games.listGames().size());
        assertEquals("FreeCell-7-2-100.jar", games.listGames().iterator().next().fileName);

        // gone.jar is not under www, so its GET answers 404, and the installed launcher must keep
        // the bytes from the first update.
        write(root, "frames/frames.csv", "\"id\",\"revision\",\"svn\",\"url\"\n\"65\",\"2\",\"1\",\"https://launcher.example/frames/gone.jar\"\n");
        new Updater().updateLauncher();
        assertArrayEquals(Files.readAllBytes(root.resolve("www/frames/m3w-launcher.jar")),
                Files.readAllBytes(new File(MAIN, "m3w-launcher.jar").toPath()));
        // With the list gone, its GET answers 404.
        Files.delete(root.resolve("www/games/games.csv"));
        games.updateGames();
        assertTrue(new File(MAIN, "games/FreeCell-7-2-100.jar").isFile(), "no list, so nothing is delisted");
    }

    @Test
    @Order(3)
    void gameLogsAreUploadedButTheGuestsAndBadNamesStay() throws Exception {
        // The guest log starts with 00000 and must stay in data/guest, not be uploaded; a name of
        // another form goes to lost+found.
        String player = "12345.FreeCell-7-1-100.1797000000000.m3w";
        String guest = "00000.FreeCell-7-1-100.1797000000001.m3w";
        for (String name : new String[] { player, guest, "bad name.txt" }) {
            Files.write(new File(MAIN, "data/" + name).toPath(), "<m3wgame>\n</m3wgame>\n".getBytes("UTF-8"));
        }
        fw.getDataManager().uploadGameLogs();
        assertEquals("<m3wgame>\n</m3wgame>\n", Launch.read(root.resolve("sftp/gamelogs/" + player).toFile()));
        assertTrue(new File(MAIN, "data/uploaded/" + player).isFile());
        assertTrue(new File(MAIN, "data/guest/" + guest).isFile());
        assertFalse(root.resolve("sftp/gamelogs/" + guest).toFile().exists());
        assertTrue(new File(MAIN, "lost+found/bad name.txt").isFile());
    }

    @Test
    @Order(4)
    void withTheServersGoneTheUpdateStillEnds() throws Exception {
        // The reference is cleared because stop() would otherwise stop this server again.
        server.stop();
        server = null;
        ConnectionManager connection = new ConnectionManager();
        connection.getSSLCookie();
        assertFalse(connection.canConnect());
        File waiting = new File(MAIN, "data/12345.FreeCell-7-1-100.1797000000002.m3w");
        Files.write(waiting.toPath(), "<m3wgame>\n</m3wgame>\n".getBytes("UTF-8"));
        fw.getDataManager().uploadGameLogs();
        // The log could not be uploaded, so it must stay in data.
        assertTrue(waiting.isFile());
    }
}
