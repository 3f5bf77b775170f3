/*
 * Checks that FileServer serves files from the folder it is given and nothing beyond it. A JSON
 * file must come back with its bytes and a JSON content type even when the request has a query
 * string. Requests for an absent file, or for a path climbing out to a file that does exist, must
 * get 404.
 */
package replacement.server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void servesFilesOfTheFolderAndNothingElse() throws Exception {
        File sections = folder.newFolder("sections");
        Files.write(new File(sections, "front.json").toPath(), "{\"a\":1}".getBytes(StandardCharsets.UTF_8));
        // Written outside the served folder, as the target for the traversal check.
        Files.write(folder.newFile("secret.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        FileServer server = new FileServer();
        // Started with port 0; the real port is taken from start's result.
        int port = server.start(sections, 0);
        try {
            // The query part must not be read as part of the file name.
            HttpURLConnection ok = open(port, "/front.json?page=2");
            assertEquals(200, ok.getResponseCode());
            assertEquals("application/json; charset=utf-8", ok.getContentType());
            try (InputStream in = ok.getInputStream()) {
                assertEquals("{\"a\":1}", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            assertEquals(404, open(port, "/missing.json").getResponseCode());
            // secret.txt does exist one level up, so a 404 here shows the path was refused rather
            // than just not found.
            assertEquals(404, open(port, "/../secret.txt").getResponseCode());
        } finally {
            // Stopped even when an assertion fails.
            server.stop();
        }
    }

    private static HttpURLConnection open(int port, String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
    }
}
