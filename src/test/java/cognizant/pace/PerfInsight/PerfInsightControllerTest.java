/*
 * Runs the controller and the collector end to end, in one headless Chromium, against a local page
 * server. start serves the test pages on a port the OS picks and opens the browser once for all
 * tests; stop releases both. Local mode is checked on the processed and analysed document, and raw
 * collection on its once-per-navigation behaviour. Central mode is checked against a BeaconServer
 * started as a child process, and the upload it stores is read back from disk.
 */
package cognizant.pace.PerfInsight;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openqa.selenium.WebDriver;

import com.sun.net.httpserver.HttpServer;

class PerfInsightControllerTest {

    static HttpServer pages;
    static WebDriver driver;
    static String pageUrl;

    @BeforeAll
    static void start() throws Exception {
        // The path is relative, so the tests must run from the project root; the same holds for
        // the stubs and perfinsightdependency paths below.
        Path folder = Paths.get("src/test/resources/pages");
        pages = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        pages.createContext("/", exchange -> {
            // The leading slash is cut off so the request path resolves inside the pages folder. A
            // path that is not a regular file gets a 404 with no body, because -1 tells
            // sendResponseHeaders that there is none.
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            // no-store keeps the browser from caching, so each navigation fetches the page's
            // resources again and produces fresh resource timings.
            exchange.getResponseHeaders().add("Cache-Control", "no-store");
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        pages.start();
        pageUrl = "http://localhost:" + pages.getAddress().getPort() + "/page.html";
        driver = PerfInsightExample.startBrowser();
    }

    @AfterAll
    static void stop() {
        driver.quit();
        pages.stop(0);
    }

    /**
     * Binds port 0 so the OS picks a free port, then closes the socket and returns the port number
     * for a server started later.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static JSONObject resource(JSONArray resources, String suffix) {
        for (int j = 0; j < resources.length(); j++) {
            if (resources.getJSONObject(j).getString("name").endsWith(suffix)) return resources.getJSONObject(j);
        }
        // fail throws, so nothing is returned here; its generic return type only lets the call
        // stand in a return statement.
        return fail("no resource " + suffix);
    }

    @Test
    void localModeAnalysesThePage() {
        driver.get(pageUrl);
        JSONObject doc = new JSONObject(PerfInsightController.collectData("Home", driver, true).toString());
        assertEquals("Home", doc.getString("TransactionName"));
        assertTrue(doc.getDouble("totalPageLoadTime") > 0);
        JSONArray resources = doc.getJSONArray("Resources");
        JSONObject css = resource(resources, "/style.css");
        assertTrue(css.getBoolean("IsStaticResrc"));
        assertTrue(resource(resources, "/logo.svg").getBoolean("IsImage"));
        // The compression rule is expected first, so no domCount recommendation comes before it
        // for this page. Only style.css is listed: the page server sets no content encoding, and
        // logo.svg is an image, which the rule skips.
        JSONObject compression = doc.getJSONArray("Recommendations").getJSONObject(0);
        assertEquals("compression", compression.getString("Rule"));
        assertEquals(new JSONArray().put(css.getString("name")).toString(),
                compression.getJSONArray("Resources").toString());
    }

    @Test
    void rawDataOncePerNavigation() {
        driver.get(pageUrl);
        JSONObject raw = new JSONObject(MetricsCollector.collectPerformanceData("Raw", driver, true).toString());
        assertTrue(raw.getJSONObject("navtime").getLong("navigationStart") > 0);
        assertTrue(raw.getJSONObject("memory").has("usedJSHeapSize"));
        assertTrue(raw.getJSONArray("resources").length() > 0);
        // A second collection without a new navigation yields an empty string.
        assertEquals("", MetricsCollector.collectPerformanceData("Raw", driver, true).toString());
    }

    @Test
    void centralModeUploadsToTheBeacon(@TempDir Path beacon, @TempDir Path props) throws Exception {
        Files.copy(Paths.get("stubs/beacon/Demo-Shop-Browse.json"), beacon.resolve("Demo-Shop-Browse.json"));
        String properties = Files.readString(Paths.get("perfinsightdependency/PerfInsightCollector.properties"));
        int port = freePort();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Starts the stub with the java launcher for a single source file, passing it the port and
        // the temp folder that holds its config file. Its output goes to target/beacon.log.
        Process server = new ProcessBuilder(java, "stubs/BeaconServer.java", String.valueOf(port), beacon.toString())
                .redirectErrorStream(true).redirectOutput(new File("target/beacon.log")).start();
        try {
            // Polls every 100 ms until the stub accepts a connection. After a little over 300
            // tries, about 30 seconds, it gives up and rethrows the last failure.
            for (int i = 0; ; i++) {
                try (Socket socket = new Socket("localhost", port)) {
                    break;
                } catch (java.io.IOException e) {
                    if (i > 300) throw e;
                    Thread.sleep(100);
                }
            }
            Files.writeString(props.resolve("PerfInsightCollector.properties"),
                    properties.replace("beaconUrl=http://localhost:8090", "beaconUrl=http://localhost:" + port));
            ConfigurationLoader.setPropPath(props.toString());
            ConfigurationLoader.reloadConfig();
            driver.get(pageUrl);
            // Central mode returns at once with this message, so the test waits for the upload
            // below.
            assertEquals("The transaction Checkout data collected and will be uploaded asynchronously.",
                    PerfInsightController.collectData("Checkout", driver, false).toString());
            Path stats = beacon.resolve("stats");
            // Waits up to 100 times 100 ms for the first file to appear in stats; the assertions
            // then require exactly one upload.
            for (int i = 0; i < 100 && !(Files.isDirectory(stats) && stats.toFile().list().length > 0); i++) {
                Thread.sleep(100);
            }
            File[] uploads = stats.toFile().listFiles();
            assertEquals(1, uploads.length);
            JSONObject uploaded = new JSONObject(Files.readString(uploads[0].toPath()));
            JSONObject details = uploaded.getJSONObject("details");
            assertEquals("1", details.getString("RunID"));
            assertEquals("Demo", details.getString("ClientName"));
            assertEquals("Checkout", details.getString("transactionName"));
            assertTrue(uploaded.getJSONObject("navtime").getLong("navigationStart") > 0);
            assertTrue(uploaded.getJSONArray("resources").length() > 0);

            // A fresh free port has no server behind it, so the config request fails and
            // collectData returns the message below instead of uploading.
            Files.writeString(props.resolve("PerfInsightCollector.properties"),
                    properties.replace("beaconUrl=http://localhost:8090", "beaconUrl=http://localhost:" + freePort()));
            ConfigurationLoader.reloadConfig();
            assertEquals("No config data available for centralized upoload",
                    PerfInsightController.collectData("Checkout", driver, false).toString());
        } finally {
            // Stops the stub and resets the loader to its default path, then reloads so later
            // tests do not see this test's configuration.
            server.destroy();
            ConfigurationLoader.setPropPath(null);
            ConfigurationLoader.reloadConfig();
        }
    }
}
